/*
 * Wraps the stream that the multipart body is written to, so that every byte adds to a running
 * total, which is passed to the listener after each write.
 */
package worker;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.entity.mime.MultipartEntity;

/**
 * Multipart request body that reports the running count of bytes written to its ProgressListener.
 */
public class CustomMultiPartEntity extends MultipartEntity {

	private final ProgressListener listener;

	public CustomMultiPartEntity(ProgressListener listener) {
		super();
		this.listener = listener;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		// Overriding the array write sends the whole block in one call instead of
		// FilterOutputStream's byte-by-byte default. The total is cumulative: writes of 4096 and
		// then 100 bytes report 4096 and then 4196.
		super.writeTo(new FilterOutputStream(outstream) {
			private long transferred = 0;

			@Override
			public void write(byte[] b, int off, int len) throws IOException {
				out.write(b, off, len);
				transferred += len;
				listener.transferred(transferred);
			}

			@Override
			public void write(int b) throws IOException {
				out.write(b);
				transferred++;
				listener.transferred(transferred);
			}
		});
	}
}
