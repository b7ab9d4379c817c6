/*
 * Checks ImageLoader under Robolectric with native graphics. Two requests for one cell keep only
 * the later one, the decode is subsampled to the cell's width, and a bitmap that a caller has
 * recycled is not shown again on the next request.
 */
package Adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics garbles subsampled decodes
public class ImageLoaderTest {

	/**
	 * Polls up to 200 times at 10 ms each, draining the main looper each time so the posted
	 * setImageBitmap runs, and fails after about two seconds.
	 */
	private static Bitmap shown(ImageView v) throws InterruptedException {
		for (int i = 0; i < 200; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			if (v.getDrawable() instanceof BitmapDrawable)
				return ((BitmapDrawable) v.getDrawable()).getBitmap();
		}
		throw new AssertionError("no image shown");
	}

	// grid cells are recycled and the sticker list recycles its bitmaps in clear()
	@Test
	public void lastRequestWinsScaledToCellAndNeverRecycled() throws Exception {
		Activity a = Robolectric.buildActivity(Activity.class).setup().get();
		ImageLoader loader = new ImageLoader(a);
		ImageView cell = new ImageView(a);
		cell.setLayoutParams(new ViewGroup.LayoutParams(24, 24));

		loader.DisplayImage("stickers/0/s1.png", a, cell);
		// This request replaces the first one in the loader's map, so s1 is dropped either before
		// it is decoded or before it is set.
		loader.DisplayImage("stickers/0/s2.png", a, cell);
		Bitmap b = shown(cell);
		// The loop doubles the scale while the next halving still leaves at least 24: 48 and 24
		// pass and 12 fails.
		assertEquals(24, b.getWidth()); // 96 px asset subsampled by 4
		assertEquals(0xFFD81B60, b.getPixel(12, 12)); // s2's colour, not s1's

		// The view is cleared after recycling, so the next shown() waits for a newly decoded
		// bitmap instead of returning the recycled one.
		b.recycle();
		cell.setImageDrawable(null);
		loader.DisplayImage("stickers/0/s2.png", a, cell);
		assertFalse(shown(cell).isRecycled());
	}
}
