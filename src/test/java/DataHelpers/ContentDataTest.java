/*
 * Checks the bundled content lists against real files. For the app's frame type, each frame's hash
 * must match the file the server would send, and its slots and thumbnail must be usable. For
 * stickers, every image must decode, and each category must have at least six free ones.
 */
package DataHelpers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import LanreRa.frameInfo;
import LanreRa.rect;
import LanreRa.stickerInfo;

import android.content.Context;
import android.graphics.BitmapFactory;

import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import photofram.es.R;
import tools.FileChecker;

// frames.ser and stickers.ser against the served frame files and the bundled sticker images
@RunWith(RobolectricTestRunner.class)
public class ContentDataTest {

	@Test
	public void framesOfAppTypeMatchServedFiles() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		int type = c.getResources().getInteger(R.integer.app_type);
		FramesHelper fh = FramesHelper.getInstance(c);
		// At least three frames are required, so the loop below always has something to check.
		assertTrue(fh.getFramesCount(type) >= 3);
		for (int i = 0; i < fh.getFramesCount(type); i++) {
			frameInfo f = fh.getFrame(type, i);
			// DownloadManager: <url_path_0><frameType>/<name>, served from stubs/server-data by URL path
			String url = c.getString(R.string.url_path_0) + f.frameType + "/" + f.name;
			byte[] served = Files.readAllBytes(Paths.get("stubs/server-data" + url.substring(url.indexOf('/', 7))));
			assertEquals(f.md5, FileChecker.getHash(served));
			assertTrue(f.name.endsWith(".png") && !f.wholes.isEmpty());
			for (rect r : f.wholes)
				assertTrue(r.right - r.left >= 20 && r.bottom - r.top >= 20);
			assertNotNull(BitmapFactory.decodeStream(c.getAssets().open(f.thumb)));
		}
	}

	@Test
	public void everyStickerCategoryHasSixFreeBundledStickers() throws Exception {
		Context c = RuntimeEnvironment.getApplication();
		StickersHelper sh = StickersHelper.getInstance(c);
		assertTrue(sh.getStickTypesCount() > 0);
		for (int t = 0; t < sh.getStickTypesCount(); t++) {
			int free = 0;
			for (int i = 0; i < sh.getStickersCount(t); i++) {
				stickerInfo s = sh.getSticker(t, i);
				// A sticker with paid equal to 0 counts as free.
				if (s.paid == 0)
					free++;
				// open throws for a missing asset, and decodeStream returns null for data it
				// cannot decode, so both failures stop the test.
				assertNotNull(BitmapFactory.decodeStream(c.getAssets().open(s.path)));
			}
			assertTrue(free >= 6);
		}
	}
}
