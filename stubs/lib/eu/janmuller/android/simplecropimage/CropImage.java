// Stand-in for the simple crop-image library's CropImage activity. It crops the image at extra
// "image-path" to the centred aspectX:aspectY part, scales it to outputX x outputY when "scale"
// is set, writes it back to that path as JPEG and returns RESULT_OK with "image-path". No UI.
package eu.janmuller.android.simplecropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;
import java.io.IOException;

public class CropImage extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent in = getIntent();
		String path = in.getStringExtra("image-path");
		Bitmap src = path == null ? null : BitmapFactory.decodeFile(path);
		if (src == null) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		int w = src.getWidth(), h = src.getHeight();
		int ax = in.getIntExtra("aspectX", 0), ay = in.getIntExtra("aspectY", 0);
		if (ax > 0 && ay > 0) {
			// the largest centred rectangle of that aspect
			if ((long) w * ay > (long) h * ax)
				w = h * ax / ay;
			else
				h = w * ay / ax;
		}
		Bitmap out = Bitmap.createBitmap(src, (src.getWidth() - w) / 2, (src.getHeight() - h) / 2, w, h);
		int ox = in.getIntExtra("outputX", 0), oy = in.getIntExtra("outputY", 0);
		if (in.getBooleanExtra("scale", false) && ox > 0 && oy > 0)
			out = Bitmap.createScaledBitmap(out, ox, oy, true);
		try (FileOutputStream os = new FileOutputStream(path)) {
			out.compress(Bitmap.CompressFormat.JPEG, 90, os);
		} catch (IOException e) {
			setResult(RESULT_CANCELED);
			finish();
			return;
		}
		setResult(RESULT_OK, new Intent().putExtra("image-path", path));
		finish();
	}
}
