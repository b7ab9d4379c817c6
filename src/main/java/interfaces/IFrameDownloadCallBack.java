/*
 * Callback handed the frameInfo once its download has finished.
 */
package interfaces;

import LanreRa.frameInfo;

public interface IFrameDownloadCallBack {
	public void onDownload(frameInfo info);
}
