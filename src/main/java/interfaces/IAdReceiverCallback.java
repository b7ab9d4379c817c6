/*
 * Callback receiving the list of AdvInfo entries once ad data arrives.
 */
package interfaces;

import java.util.ArrayList;

import tools.AdvInfo;

public interface IAdReceiverCallback {
	 public void onAdInfoReceived(ArrayList<AdvInfo> ad);
}
