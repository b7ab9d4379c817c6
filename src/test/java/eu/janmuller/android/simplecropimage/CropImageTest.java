/*
 * Runs CropImage as an activity on a generated picture and checks the file it writes back. image()
 * writes a 300x200 JPEG with red 50 px strips at both sides. crop() starts the activity with a 1:1
 * aspect and a 100x100 output size, and expects it to finish at once with RESULT_OK and the same
 * path. It then decodes the file at that path, because the result overwrites the input.
 */
package eu.janmuller.android.simplecropimage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class CropImageTest {

	// 300x200 image: red 50 px strips at both sides, green between them
	private static String image() throws Exception {
		int[] px = new int[300 * 200];
		for (int i = 0; i < px.length; i++)
			px[i] = i % 300 < 50 || i % 300 >= 250 ? Color.RED : Color.GREEN;
		Bitmap b = Bitmap.createBitmap(px, 300, 200, Bitmap.Config.ARGB_8888);
		File f = File.createTempFile("crop", ".jpg");
		f.deleteOnExit();
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 100, os);
		}
		return f.getPath();
	}

	private static Bitmap crop(String path, boolean scale) {
		Intent intent = new Intent().putExtra("image-path", path).putExtra("scale", scale)
				.putExtra("aspectX", 1).putExtra("aspectY", 1)
				.putExtra("outputX", 100).putExtra("outputY", 100);
		// create() alone is enough here. The isFinishing check below shows the activity has
		// already cropped and finished during creation.
		Activity a = Robolectric.buildActivity(CropImage.class, intent).create().get();
		ShadowActivity s = shadowOf(a);
		assertTrue(a.isFinishing());
		assertEquals(Activity.RESULT_OK, s.getResultCode());
		assertEquals(path, s.getResultIntent().getStringExtra("image-path"));
		return BitmapFactory.decodeFile(path);
	}

	@Test
	public void cropsCentreToAspectAndWritesBackToInputPath() throws Exception {
		Bitmap out = crop(image(), false);
		// Without scale, the crop is the largest centred square: 200x200, spanning columns 50 to
		// 249, which is exactly the green middle. Columns 5, 100 and 194 must all be green, so no
		// part of a red strip was kept.
		assertEquals(200, out.getWidth());
		assertEquals(200, out.getHeight());
		for (int x : new int[] { 5, 100, 194 }) {
			int px = out.getPixel(x, 100);
			assertTrue(Color.green(px) > 200 && Color.red(px) < 60);
		}
	}

	@Test
	public void scalesToOutputSizeWhenScaleIsSet() throws Exception {
		Bitmap out = crop(image(), true);
		// With scale set, the square is resized to outputX by outputY.
		assertEquals(100, out.getWidth());
		assertEquals(100, out.getHeight());
	}
}
