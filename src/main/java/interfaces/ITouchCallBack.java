/*
 * Callback reporting a touch as an integer type code.
 */
package interfaces;

public interface ITouchCallBack {
	public void onTouch(int type);
}
