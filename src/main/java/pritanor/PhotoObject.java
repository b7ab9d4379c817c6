/*
 * Holds one photo as a movable drawable and keeps a copy of it as a JPEG file in a Temp folder
 * under the app's external storage folder, with the file's name kept in cacheName. saveBitmap has
 * to run first, because applyEffect and clearEffect do nothing while cacheName is null. Both of
 * them rebuild bmp by decoding that file on a background task, so an effect always starts from the
 * saved image, not from an earlier processed one. Thumbnails come from the cached file when there
 * is one and otherwise from the live bitmap. Recycle frees both bitmaps and deletes the file.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;
import interfaces.ITouchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import photofram.es.R;

public class PhotoObject extends BaseDrawable
{

	private Bitmap bmp;
	private Bitmap thumb;


	/**
	 * Removes a cached file in the background. A missing file is skipped, and the result is 0 in
	 * every case.
	 */
	public class DeleteBitmapThread extends AsyncTask<String, Integer, Integer>
	{

		private String name;

		public DeleteBitmapThread(String name)
		{
			this.name = name;
		}

		@Override
		protected Integer doInBackground(String... url)
		{
			String ppath = Environment.getExternalStorageDirectory()
					+ File.separator + contex.getString(R.string.folder_name)
					+ File.separator + "Temp" + File.separator;
			File file = new File(ppath + name);
			if (file.exists())
			{
				file.delete();
			}
			return 0;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Integer... args)
		{
		}

		@Override
		protected void onPostExecute(Integer res)
		{
		}

	}

	/**
	 * Decodes a cached file off the UI thread and passes the result to the callback.
	 * BitmapFactory.decodeFile yields null when the file is missing or unreadable, and that null
	 * is passed on.
	 */
	public class RestoreBitmapThread extends AsyncTask<String, Integer, Bitmap>
	{

		private String name;
		private IEffectCallBack callBack;
		private ProgressBar progress;

		public RestoreBitmapThread(ProgressBar progress, String name,
				IEffectCallBack cb)
		{
			this.name = name;
			this.callBack = cb;
			this.progress = progress;
			// The bar is shown at its maximum at once, since no progress is published while
			// decoding.
			if (progress != null)
			{
				progress.setVisibility(View.VISIBLE);
				progress.setMax(100);
				progress.setProgress(100);
			}
		}

		@Override
		protected Bitmap doInBackground(String... url)
		{
			return BitmapFactory.decodeFile(Environment
					.getExternalStorageDirectory()
					+ File.separator
					+ contex.getString(R.string.folder_name)
					+ File.separator + "Temp" + File.separator + name);
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Integer... args)
		{

		}

		@Override
		protected void onPostExecute(Bitmap res)
		{
			// Runs on the UI thread after decoding, so the progress bar and the callback are
			// touched from that thread.
			PhotoObject.this.cacheName = name;
			if (progress != null)
			{
				progress.setVisibility(View.INVISIBLE);
			}
			if (callBack != null)
			{
				callBack.onApply(res);
			}
		}

	}


	/**
	 * Writes a bitmap as a JPEG at quality 100 into the Temp folder. It reports 0 to the callback
	 * on success and 1 on an IO failure.
	 */
	public class SaveBitmapThread extends AsyncTask<String, Integer, Integer>
	{

		private Bitmap bitmap;
		private String name;
		private ITouchCallBack callBack;
		private ProgressBar progress;

		public SaveBitmapThread(Bitmap bmp, ProgressBar progress, String name,
				ITouchCallBack cb)
		{
			this.bitmap = bmp;
			this.name = name;
			this.callBack = cb;
			this.progress = progress;
			if (progress != null)
			{
				progress.setVisibility(View.VISIBLE);
			}
		}

		@Override
		protected Integer doInBackground(String... url)
		{

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// Compression runs off the UI thread, and the whole encoded image is held in memory
			// before it is written.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bytes);

			String ppath = Environment.getExternalStorageDirectory()
					+ File.separator + contex.getString(R.string.folder_name)
					+ File.separator + "Temp" + File.separator;

			File dir = new File(ppath);
			// mkdirs creates the app folder and Temp when they are missing. Its result is not
			// checked, so a failure shows up as the IOException below.
			dir.mkdirs();

			try
			{
				// Keep cached images out of the media gallery
				File nomedia = new File(ppath + ".nomedia");
				if (!nomedia.exists())
					nomedia.createNewFile();
				File f = new File(ppath + name);
				f.createNewFile();
				FileOutputStream fo;
				fo = new FileOutputStream(f);
				try
				{
					fo.write(bytes.toByteArray());
				}
				finally
				{
					fo.close();
				}
			}
			catch (IOException e)
			{
				e.printStackTrace();
				// Result 1 tells the callback the write failed; onPostExecute then sets no
				// cacheName, so the next saveBitmap writes again.
				return 1;
			}

			return 0;
		}

		@Override
		protected void onPreExecute()
		{
		}

		@Override
		protected void onProgressUpdate(Integer... args)
		{
		}

		@Override
		protected void onPostExecute(Integer res)
		{
			// cacheName is set only once the file is fully written, so applyEffect and clearEffect
			// begin restoring only after the file exists.
			if (res == 0)
				PhotoObject.this.cacheName = name;
			if (progress != null)
			{
				progress.setVisibility(View.INVISIBLE);
			}
			if (callBack != null)
			{
				callBack.onTouch(res);
			}
		}

	}

	@Override
	public void flip()
	{
		Matrix m = new Matrix();
		m.preScale(-1, 1);
		// preScale(-1, 1) mirrors the image across its vertical axis, and createBitmap with that
		// matrix produces the flipped copy.
		Bitmap newBmp = Bitmap.createBitmap(bmp, 0, 0, bmp.getWidth(),
				bmp.getHeight(), m, false);
		bmp.recycle();
		bmp = Bitmap.createBitmap(newBmp);
		newBmp.recycle();
		// The thumbnail and the cached file both still show the unflipped image, so they are
		// dropped. With cacheName null, the next saveBitmap writes the flipped image, and effects
		// cannot be applied until it does.
		if (thumb != null)
		{
			thumb.recycle();
			thumb = null;
		}
		cacheName = null;
	}

	@Override
	public Bitmap getBitmap()
	{
		return bmp;
	}


	public PhotoObject(int imageID, Context context, float frScale)
	{
		super(context, BaseDrawable.DrawableType.FRAME_PIC, frScale);
		bmp = loadFromRes(imageID, context);

		// The bounding rectangle is the scaled image centred on its own middle. For an 800x600
		// image at scale 0.5, focus is (400, 300) and the rectangle runs from (200, 150) to (600,
		// 450).
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width / 2;
		focusY = height / 2;
		float scaledImageCenterX = (width * scale) / 2;
		float scaledImageCenterY = (height * scale) / 2;
		bundleRect.set(focusX - scaledImageCenterX,
				focusY - scaledImageCenterY, focusX + scaledImageCenterX,
				focusY + scaledImageCenterY);
	}



	public PhotoObject(Bitmap bitm, Context context, float frScale)
	{
		super(context, BaseDrawable.DrawableType.FRAME_PIC, frScale);
		// The given bitmap is stored as is and is recycled together with this object.
		bmp = bitm;
		height = bmp.getHeight();
		width = bmp.getWidth();
		focusX = width / 2;
		focusY = height / 2;
		float scaledImageCenterX = (width * scale) / 2;
		float scaledImageCenterY = (height * scale) / 2;
		bundleRect.set(focusX - scaledImageCenterX,
				focusY - scaledImageCenterY, focusX + scaledImageCenterX,
				focusY + scaledImageCenterY);

	}


	@Override
	public Bitmap getPreview(int size)
	{
		// The thumbnail is built once and reused, so later calls ignore size until flip clears it.
		if (thumb == null)
		{
			if (cacheName != null)
			{
				Bitmap bmp = BitmapFactory.decodeFile(Environment
						.getExternalStorageDirectory()
						+ File.separator
						+ contex.getString(R.string.folder_name)
						+ File.separator + "Temp" + File.separator + cacheName);
				thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(thumb);
				// Scaling by the larger ratio fills the square and crops the overflow. For size
				// 100 and a 400x200 image the ratios are 0.25 and 0.5, so the image is scaled to
				// 200x100 and shifted by (50 - 200*0.5, 50 - 100*0.5) = (-50, 0), which cuts 50
				// pixels off each side.
				float ResizeXValue = (float) size / bmp.getWidth();
				float ResizeYValue = (float) size / bmp.getHeight();
				float scale = Math.max(ResizeXValue, ResizeYValue);
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(
						size / 2 - bmp.getWidth() / 2 * scale,
						size / 2 - bmp.getHeight() / 2 * scale);
				Paint paint = new Paint();
				// Black fills the square first, so any area the scaled image leaves uncovered
				// stays opaque.
				canvas.drawColor(0xFF000000);
				canvas.drawBitmap(bmp, matrix, paint);

			}
			else
			{
				thumb = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(thumb);
				float ResizeXValue = (float) size / this.bmp.getWidth();
				float ResizeYValue = (float) size / this.bmp.getHeight();
				float scale = Math.max(ResizeXValue, ResizeYValue);
				Matrix matrix = new Matrix();
				matrix.setScale(scale, scale);
				matrix.postTranslate(
						size / 2 - this.bmp.getWidth() / 2 * scale,
						size / 2 - this.bmp.getHeight() / 2 * scale);
				Paint paint = new Paint();
				canvas.drawColor(0xFF000000);
				canvas.drawBitmap(this.bmp, matrix, paint);
			}
		}

		return thumb;
	}

	@Override
	public void Recycle()
	{
		super.Recycle();
		// The cached file is deleted after the bitmaps are freed. The deletion runs in the
		// background and may finish after this method returns.
		bmp.recycle();
		if (thumb != null)
			thumb.recycle();
		deleteCachedBitmap();

	}

	@Override
	public boolean onTouch(MotionEvent event, float initPosX, float initPosY,
			boolean lockFineRect)
	{
		return super.onTouch(event, initPosX, initPosY, lockFineRect);
	}

	@Override
	public void Draw(Canvas canv)
	{
		// CLEAR mode erases everything already drawn on this canvas before the photo is drawn with
		// the current matrix.
		canv.drawColor(Color.TRANSPARENT,PorterDuff.Mode.CLEAR);
		canv.drawBitmap(bmp, mtrx, mainPaint);
	}

	@Override
	public void applyEffect(final ProgressBar progress, final int effectID,
			final ITouchCallBack callback)
	{
		// Without a cached file nothing runs and the callback is never called.
		if (cacheName != null)
		{
		// Effects are applied to the original image restored from the cache
		RestoreBitmapThread thread = new RestoreBitmapThread(progress,
				cacheName, new IEffectCallBack()
				{

					@Override
					public void onApply(final Bitmap bmp)
					{
						// bmp is replaced by the restored original before the effect runs, so it
						// shows the unprocessed image until the effect finishes.
						PhotoObject.this.bmp = bmp;
						PhotoObject.this.effectID=effectID;
						// ACT_EFFECT_NONE skips processing and leaves just the restored original.
						if(PhotoObject.this.effectID!=EffectInfo.ACT_EFFECT_NONE){
							EffectManager.getInstance(contex).useEffectInBackground(
									progress, bmp, effectID, new IEffectCallBack()
									{
										@Override
										public void onApply(final Bitmap bmp)
										{
											PhotoObject.this.bmp = bmp;
											callback.onTouch(0);
										}
									});
						}
						else
							callback.onTouch(0);
					}
				});

			// From Honeycomb on, execute runs tasks one at a time on a shared serial queue. The
			// thread pool lets this task run alongside others.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				thread.execute("");
		}

	}

	@Override
	public void clearEffect(final ProgressBar progress,
			final ITouchCallBack callback)
	{
		if (cacheName != null)
		{

			RestoreBitmapThread thread = new RestoreBitmapThread(progress,
					cacheName, new IEffectCallBack()
					{

						@Override
						public void onApply(final Bitmap bmp)
						{
							// Replacing bmp with the decoded cache file drops any effect applied
							// since the save.
							PhotoObject.this.bmp = bmp;
							callback.onTouch(0);
						}
					});

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				thread.execute("");
		}
	}

	public void saveBitmap(ProgressBar progress, ITouchCallBack cb)
	{
		// Once a cached file exists the image is not written again, and the callback gets 0 at
		// once on the calling thread.
		if (cacheName == null)
		{

			// The name is ca followed by the current time in milliseconds, so each save gets its
			// own file.
			SaveBitmapThread thread = new SaveBitmapThread(bmp, progress, "ca"
					+ String.valueOf(System.currentTimeMillis()), cb);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				thread.execute("");

		}
		else
			cb.onTouch(0);

	}

	private void deleteCachedBitmap()
	{
		// cacheName is left unchanged here, and the file is removed later on a background task.
		if (cacheName != null)
		{
			DeleteBitmapThread thread = new DeleteBitmapThread(cacheName);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
				thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
			else
				thread.execute("");

		}
	}

}
