/*
 * Checks CustomMultiPartEntity's progress reports while it writes a text part and a file part. The
 * listener must receive a strictly rising running byte count. The last count must equal both the
 * bytes actually written and getContentLength().
 */
package worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CustomMultiPartEntityTest {

	// UploadTask turns these counts into a percentage of getContentLength()
	@Test
	public void reportsRunningByteCountUpToContentLength() throws Exception {
		File f = File.createTempFile("upload", ".jpg");
		FileOutputStream fo = new FileOutputStream(f);
		// 20000 zero bytes make the file part big enough that the entity reports progress more
		// than twice.
		fo.write(new byte[20000]);
		fo.close();
		final ArrayList<Long> seen = new ArrayList<Long>();
		CustomMultiPartEntity e = new CustomMultiPartEntity(new ProgressListener() {
			public void transferred(long trans) { seen.add(trans); }
		});
		e.addPart("token", new StringBody("abc"));
		e.addPart("uploaded_file", new FileBody(f));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		e.writeTo(out);

		// The counts must rise strictly, and the last one must match the output size. That size
		// must equal getContentLength(), so a percentage computed from these counts ends at
		// exactly 100.
		assertTrue(seen.size() > 2);
		for (int i = 1; i < seen.size(); i++)
			assertTrue(seen.get(i) > seen.get(i - 1));
		assertEquals(out.size(), (long) seen.get(seen.size() - 1));
		assertEquals(e.getContentLength(), out.size());
	}
}
