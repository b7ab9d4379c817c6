package Adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Shows asset images (sticker paths, frame thumbs) in list and grid cells. Each image is decoded
 * on a background thread, subsampled to the cell size, and set only if it is still the last one
 * asked for that view. Nothing is cached, so a bitmap a caller has recycled is never handed out
 * again.
 */
public class ImageLoader {

	protected final Context context;
	private final Map<ImageView, String> requests = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

	public ImageLoader(Context context) {
		this.context = context.getApplicationContext();
	}

	public void DisplayImage(final String path, final Activity activity, final ImageView view) {
		requests.put(view, path);
		view.setImageDrawable(null);
		final int size = cellSize(view);
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				if (!path.equals(requests.get(view)))
					return;
				final Bitmap bmp = decode(path, size);
				activity.runOnUiThread(new Runnable() {
					public void run() {
						if (path.equals(requests.get(view)))
							view.setImageBitmap(bmp);
					}
				});
			}
		});
	}

	protected InputStream open(String path) throws IOException {
		return context.getAssets().open(path);
	}

	private int cellSize(ImageView view) {
		ViewGroup.LayoutParams lp = view.getLayoutParams();
		if (lp != null && lp.width > 0)
			return lp.width;
		if (view.getWidth() > 0)
			return view.getWidth();
		return context.getResources().getDisplayMetrics().widthPixels / 3;
	}

	/** Largest power-of-two subsampling that keeps both sides at least the cell size. */
	private Bitmap decode(String path, int size) {
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			InputStream in = open(path);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int scale = 1;
			while (opts.outWidth / (scale * 2) >= size && opts.outHeight / (scale * 2) >= size)
				scale *= 2;
			opts = new BitmapFactory.Options();
			opts.inSampleSize = scale;
			in = open(path);
			try {
				return BitmapFactory.decodeStream(in, null, opts);
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
