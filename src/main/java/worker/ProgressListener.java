/*
 * Callback that the upload tasks hand to their multipart body to receive a running transferred
 * count.
 */
package worker;

public interface ProgressListener {

	void transferred(long trans);
}
