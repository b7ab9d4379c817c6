/*
 * Listener for request outcomes: success, failure, and newly found items.
 */
package interfaces;

import data.ErrorResponse;

public interface IRequestCallback {
	public void onRequestOk(BaseRequestData data);
    public void onRequestFail(ErrorResponse answ);
    public void onNewItems(BaseRequestData data);
}
