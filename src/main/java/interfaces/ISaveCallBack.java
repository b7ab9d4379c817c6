/*
 * Callback handed the path of a completed save operation.
 */
package interfaces;

public interface ISaveCallBack {
	public void onSave(String path);
}
