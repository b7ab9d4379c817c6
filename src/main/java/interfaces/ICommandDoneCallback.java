/*
 * Argument-free callback; AbuseLayout uses it to continue after opening a session.
 */
package interfaces;

public interface ICommandDoneCallback {
	public void onCommandDone();
}
