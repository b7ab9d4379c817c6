/*
 * Callback reporting a touch together with a CVarContainer payload.
 */
package interfaces;

import tools.CVarContainer;

public interface ITouchObjCallBack {
	public void onTouch(CVarContainer var);
}
