/*
 * Keeps one shared registry of canvas items keyed by ID, tracks the selected one, and loads
 * bitmaps off the UI thread for new items. Callers add items with pushObject and find them with
 * getObject or getSelectedObj, and setSelectedID also has UIController prepare its buttons for the
 * chosen item. Each loader is an AsyncTask that decodes a file, an asset or a content Uri in
 * doInBackground. On the UI thread it then hides the progress bar and passes the bitmap to a
 * callback; createSticker and loadPhotoObj first wrap that bitmap in a DrawableObject or
 * PhotoObject.
 */
package pritanor;

import LanreRa.stickerInfo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.widget.ProgressBar;

import interfaces.IDrawableCreationCallBack;
import interfaces.IEffectCallBack;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

public class DrawableManager {

	/**
	 * Sentinel for no selection; it equals the starting value of SELECTED_OBJECT, so a new manager
	 * begins with nothing selected.
	 */
	public static int NO_SELECTION = -1;
	public int SELECTED_OBJECT = -1;
	/**
	 * Whether the press in progress began with nothing selected: a canvas then selects the item
	 * pressed before handing it the press, and that item's handles were not shown yet.
	 */
	public boolean pressBeganUnselected = false;
	/**
	 * Holds one entry per ID, so pushing an item whose ID is already present replaces the old
	 * item.
	 */
	private HashMap<Integer, BaseDrawable> objs;

	/**
	 * Holder idiom: the JVM builds the instance only when getInstance first touches this class,
	 * and class initialisation makes that happen once.
	 */
	private static class SingletonHolder {
		private static final DrawableManager instance = new DrawableManager();
	}

	private DrawableManager() {
		objs=new HashMap<Integer, BaseDrawable>();
	}

	public static DrawableManager getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * The ID is stored without checking that it exists; for an unknown ID or NO_SELECTION,
	 * getObject yields null and UIController receives that null.
	 */
	public void setSelectedID(int ID) {
		SELECTED_OBJECT = ID;
		UIController.getInstance().prepareButtons(getObject(SELECTED_OBJECT));
	}

	public int getSelectedID() {
		return SELECTED_OBJECT;
	}

	public void pushObject(BaseDrawable obj) {
		objs.put(obj.ID, obj);
	}

	/**
	 * Returns null when no item is registered under the selected ID, for example while
	 * SELECTED_OBJECT is NO_SELECTION.
	 */
	public BaseDrawable getSelectedObj() {
		return objs.containsKey(SELECTED_OBJECT)?objs.get(SELECTED_OBJECT):null;
	}
	
	public BaseDrawable getObject(int ID) {
		return objs.containsKey(ID)?objs.get(ID):null;
	}
	
	/**
	 * Removing an ID that is not present leaves the map unchanged.
	 */
	public void remObj(int ID){
		if (objs.containsKey(ID))
			objs.remove(ID);
	}

	/**
	 * Decodes the asset at info.path in the background; the callback gets a new DrawableObject
	 * only when decoding produced a bitmap, so a missing or unreadable asset leads to no callback.
	 */
	public void createSticker(Context cont, ProgressBar progress,stickerInfo info,
			IDrawableCreationCallBack cb,float frScale) {
		LoadStickerThread thread = new LoadStickerThread(cont, progress, info.path,
				new IEffectCallBack() {
					@Override
					public void onApply(Bitmap bmp) {
						if (cb != null && bmp != null) {
							cb.onCreate(new DrawableObject(bmp,cont,frScale));
						}
					}
				});
		// From Honeycomb on, plain execute runs tasks one after another, so the thread pool
		// executor is used to let several loads run at once; older platforms have only execute.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "" });
		else
			thread.execute(new String[] { "" });
	}
	
	/**
	 * Unlike createSticker, this hands the decoded bitmap straight to cb, including null when the
	 * file can't be opened or decoded.
	 */
	public void loadFrame(ProgressBar progress, String path,final IEffectCallBack cb) {
		LoadFrameThread thread = new LoadFrameThread(progress, path,cb);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "" });
		else
			thread.execute(new String[] { "" });
	}
	
	
	/**
	 * ssize is passed to LoadPhotoThread, which uses it to pick a downsampling factor; as with
	 * stickers, a null bitmap produces no callback.
	 */
	public void loadPhotoObj(Context cont, ProgressBar progress,Uri muri,float ssize,
			IDrawableCreationCallBack cb, float frScale) {
		LoadPhotoThread thread = new LoadPhotoThread(cont, progress, muri,ssize,
				new IEffectCallBack() {
					@Override
					public void onApply(Bitmap bmp) {
						if (cb != null && bmp != null) {
							cb.onCreate(new PhotoObject(bmp,cont,frScale));
						}
					}
				});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "" });
		else
			thread.execute(new String[] { "" });
	}
	
	public class LoadFrameThread extends
	AsyncTask<String, Integer, Bitmap> {
		private String name;
		private IEffectCallBack callBack;
		private ProgressBar progress;

		public LoadFrameThread(ProgressBar progress, String name,
				IEffectCallBack cb) {
			super();
			this.name = name;
			this.callBack = cb;
			this.progress = progress;
			// The bar is shown full, at 100 of 100, while the task runs, and onPostExecute hides
			// it.
			if (progress != null) {
				progress.setVisibility(ProgressBar.VISIBLE);
				progress.setMax(100);
				progress.setProgress(100);
			}
		}

		protected Bitmap doInBackground(String... url) {
			Bitmap bitmap = null;
			FileInputStream fis;
			try {
				fis = new FileInputStream(name);
				bitmap = BitmapFactory.decodeStream(fis);
				fis.close();
			} catch (IOException e) {
			}

			return bitmap;
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... args) {
		}

		protected void onPostExecute(Bitmap res) {
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
			if (callBack != null) {
				callBack.onApply(res);
			}
		}
	}
	
	public class LoadPhotoThread extends
			AsyncTask<String, Integer, Bitmap> {
		private Uri muri;
		private Context context;
		private IEffectCallBack callBack;
		private ProgressBar progress;
		private float ssize;

		public LoadPhotoThread(Context cnt, ProgressBar progress, Uri uri,float size,
				IEffectCallBack cb) {
			super();
			muri = uri;
			context = cnt;
			this.callBack = cb;
			this.ssize=size;
			this.progress = progress;
			if (progress != null) {
				progress.setVisibility(ProgressBar.VISIBLE);
				progress.setMax(100);
				progress.setProgress(100);
			}
		}

		/**
		 * Picks a size limit from ssize, reads only the image bounds, then decodes again with a
		 * power-of-two sample factor.
		 */
		protected Bitmap doInBackground(String... url) {
			Bitmap b = null;
			// base becomes the smallest power of two not below ssize, plus one, capped at 1025:
			// ssize 300 gives 512 then 513, ssize 1500 gives 2048 then 1025, and ssize 2 or less
			// gives 3.
			float base = 2;
			while (base < ssize)
				base *= 2;
			if (base > 1024)
				base = 1025;
			else base++;
			try {
				InputStream is = context.getContentResolver().openInputStream(
						muri);
				BitmapFactory.Options o = new BitmapFactory.Options();
				// A bounds-only decode fills outWidth and outHeight without allocating pixels; it
				// consumes the stream, so a second stream is opened for the real decode.
				o.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, o);
				is.close();

				final int IMAGE_MAX_SIZE = (int) base;
				
				int scale = 1;
				// scale is 2 to the power of the rounded number of halvings that bring the longer
				// side down to the limit. Example: a 2000 by 1500 image with limit 513 gives
				// log(513/2000)/log(0.5) ≈ 1.96, which rounds to 2, so scale is 4 and the bitmap
				// is 500 by 375. Rounding can leave the result above the limit. An image within
				// the limit keeps scale 1.
				if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
					scale = (int) Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE
					/ ((double) Math.max(o.outHeight, o.outWidth))) / Math.log(0.5)));
					
				}
				// Decode with inSampleSize
				BitmapFactory.Options o2 = new BitmapFactory.Options();
				o2.inSampleSize = scale;
				
				is = context.getContentResolver().openInputStream(muri);
				b = BitmapFactory.decodeStream(is, null, o2);
				is.close();

			} catch (IOException e) {
			}

			return b;
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... args) {
		}

		protected void onPostExecute(Bitmap res) {
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
			if (callBack != null) {
				callBack.onApply(res);
			}
		}
	}

	/**
	 * Decodes an asset by name; because the class is static, it can be created without a
	 * DrawableManager instance.
	 */
	public static class LoadFromResThread extends
			AsyncTask<String, Integer, Bitmap> {
		private String name;
		private Context context;
		private IEffectCallBack callBack;
		private ProgressBar progress;

		public LoadFromResThread(Context cnt, ProgressBar progress,
				String name, IEffectCallBack cb) {
			super();
			this.name = name;
			context = cnt;
			this.callBack = cb;
			this.progress = progress;
			if (progress != null) {
				progress.setVisibility(ProgressBar.VISIBLE);
				progress.setMax(100);
				progress.setProgress(100);
			}
		}

		protected Bitmap doInBackground(String... url) {
			Bitmap bitmap = null;
			InputStream is;
			try {
				is = context.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
			}

			return bitmap;
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... args) {
		}

		protected void onPostExecute(Bitmap res) {
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
			if (callBack != null) {
				callBack.onApply(res);
			}
		}
	}

	/**
	 * Decodes the asset named by the sticker path, for createSticker.
	 */
	public class LoadStickerThread extends
			AsyncTask<String, Integer, Bitmap> {
		private String name;
		private Context context;
		private IEffectCallBack callBack;
		private ProgressBar progress;

		public LoadStickerThread(Context cnt, ProgressBar progress,
				String name, IEffectCallBack cb) {
			super();
			this.name = name;
			context = cnt;
			this.callBack = cb;
			this.progress = progress;
			if (progress != null) {
				progress.setVisibility(ProgressBar.VISIBLE);
				progress.setMax(100);
				progress.setProgress(100);
			}
		}

		protected Bitmap doInBackground(String... url) {
			Bitmap bitmap = null;
			InputStream is;
			try {
				is = context.getAssets().open(name);
				bitmap = BitmapFactory.decodeStream(is);
				is.close();
			} catch (IOException e) {
			}

			return bitmap;
		}

		protected void onPreExecute() {
		}

		protected void onProgressUpdate(Integer... args) {
		}

		protected void onPostExecute(Bitmap res) {
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
			if (callBack != null) {
				callBack.onApply(res);
			}
		}
	}
}
