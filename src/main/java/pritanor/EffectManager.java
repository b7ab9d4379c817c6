/*
 * Lists the available colour effects and applies them to bitmaps off the UI thread. Both
 * createPreview and useEffectInBackground start an EffectThread. Its doInBackground either returns
 * the source bitmap or renders it through a ColorMatrix into a new bitmap, then passes the result
 * to a callback on the UI thread. The singleton keeps the last context given to getInstance, and
 * createPreview's callback reads resources through it.
 */
package pritanor;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Build;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

import java.util.ArrayList;

import photofram.es.R;

public class EffectManager {

	private Context contex;

	private static class SingletonHolder {
		private static final EffectManager instance = new EffectManager();
	}

	/**
	 * Each call replaces the stored context, so later work uses whichever context was passed most
	 * recently.
	 */
	public static EffectManager getInstance(Context cont) {
		SingletonHolder.instance.setContext(cont);
		return SingletonHolder.instance;
	}

	public void setContext(Context cont) {
		contex = cont;
	}

	/**
	 * Builds a new list on each call, in the order written here, starting with ACT_EFFECT_NONE.
	 */
	public ArrayList<EffectInfo> getEffectsList() {
		ArrayList<EffectInfo> array = new ArrayList<EffectInfo>();
		array.add(new EffectInfo(R.string.none_eff_txt,EffectInfo.ACT_EFFECT_NONE));
		array.add(new EffectInfo(R.string.vaola_eff_txt,EffectInfo.ACT_EFFECT_VAOLA));
		array.add(new EffectInfo(R.string.sepia_eff_txt,EffectInfo.ACT_EFFECT_SEPIA));
		array.add(new EffectInfo(R.string.niera_eff_txt,EffectInfo.ACT_EFFECT_NIERA));
		array.add(new EffectInfo(R.string.grayscale_eff_txt,EffectInfo.ACT_EFFECT_GRAYSCALE));
		array.add(new EffectInfo(R.string.dioma_eff_txt,EffectInfo.ACT_EFFECT_DIOMA));
		array.add(new EffectInfo(R.string.reloo_eff_txt,EffectInfo.ACT_EFFECT_RELOO));
		array.add(new EffectInfo(R.string.melli_eff_txt,EffectInfo.ACT_EFFECT_MELLI));
		array.add(new EffectInfo(R.string.vombe_eff_txt,EffectInfo.ACT_EFFECT_VOMBE));
		array.add(new EffectInfo(R.string.degao_eff_txt,EffectInfo.ACT_EFFECT_DEGAO));
		array.add(new EffectInfo(R.string.lutto_eff_txt,EffectInfo.ACT_EFFECT_LUTTO));
		
		return array;
	}

	/**
	 * Takes drawable.getPreview(size), copies it to a mutable ARGB_8888 bitmap and runs the effect
	 * without a progress bar. The callback then sets the result as the button's top compound
	 * drawable, shows the button and slides it up from 100 pixels below over 200 ms; fillAfter
	 * keeps it at its end position.
	 */
	public void createPreview(final Button btn, BaseDrawable drawable,int size,int effectID) {

		EffectThread thread = new EffectThread(null, drawable.getPreview(size)
				.copy(Bitmap.Config.ARGB_8888, true),
				effectID, new IEffectCallBack() {
					@Override
					public void onApply(Bitmap bmp) {

						btn.setCompoundDrawablesWithIntrinsicBounds(
								null,
								new BitmapDrawable(contex.getResources(),
										bmp), null, null);
						btn.setVisibility(View.VISIBLE);

						Animation animation = new TranslateAnimation(0, 0,
								100, 0);
						animation.setDuration(200);
						animation.setFillAfter(true);
						
						btn.setAnimation(animation);
					}
				});
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "" });
		else
			thread.execute(new String[] { "" });
	}
	
	/**
	 * The callback receives src itself for ACT_EFFECT_NONE or an unknown ID, and a new bitmap for
	 * any matrix effect; src is not drawn into either way.
	 */
	public void useEffectInBackground(final ProgressBar progress, Bitmap src,
			int effID, final IEffectCallBack callback) {
		EffectThread thread = new EffectThread(progress, src, effID, callback);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,
					new String[] { "" });
		else
			thread.execute(new String[] { "" });
	}

	public class EffectThread extends
			AsyncTask<String, Integer, Bitmap> {
		private Bitmap srcBmp;
		private IEffectCallBack callBack;
		private ProgressBar progress;
		private int effectID;

		/**
		 * Unlike the loaders in DrawableManager, this bar starts at 0, so onProgressUpdate can
		 * move it.
		 */
		public EffectThread(ProgressBar progress, Bitmap src, int effID,
				IEffectCallBack cb) {
			super();
			srcBmp = src;
			effectID = effID;
			callBack = cb;
			this.progress = progress;
			if (progress != null) {
				progress.setVisibility(ProgressBar.VISIBLE);
				progress.setMax(100);
				progress.setProgress(0);
			}
		}

		/**
		 * Each case fills a 4 by 5 row-major ColorMatrix. Each row gives the red, green, blue or
		 * alpha output as weights of the input channels plus an offset on the 0 to 255 scale;
		 * grayscale uses setSaturation(0) instead. An ID without a case returns null before any
		 * bitmap is made.
		 */
		public Bitmap applyMatrixEffect(Bitmap src, int effID) {
			
			ColorMatrix cm = new ColorMatrix();
			
			switch (effID) {

			case EffectInfo.ACT_EFFECT_GRAYSCALE:
				cm.setSaturation(0);
				break;
			case EffectInfo.ACT_EFFECT_SEPIA:
				float sepMat[] = new float[25];
				sepMat[0] = 0.393f;
				sepMat[1] = 0.769f;
				sepMat[2] = 0.189f;
				sepMat[3] = 0;
				sepMat[4] = 0;
				sepMat[5] = 0.349f;
				sepMat[6] = 0.686f;
				sepMat[7] = 0.168f;
				sepMat[8] = 0;
				sepMat[9] = 0;
				sepMat[10] = 0.272f;
				sepMat[11] = 0.534f;
				sepMat[12] = 0.131f;
				sepMat[13] = 0;
				sepMat[14] = 0;
				sepMat[15] = 0;
				sepMat[16] = 0;
				sepMat[17] = 0;
				sepMat[18] = 1;
				sepMat[19] = 0;
				sepMat[20] = 0;
				sepMat[21] = 0;
				sepMat[22] = 0;
				sepMat[23] = 0;
				sepMat[24] = 1;
				cm.set(sepMat);
				break;
			case EffectInfo.ACT_EFFECT_LUTTO:
				cm.set(new float[] {1,0,0,0.1f,0,
						0,1,0,0,25.6f,
						1.2f,0,1,0,-76.8f,
						0,0,0,1,256});
				break;
			case EffectInfo.ACT_EFFECT_DEGAO:
				cm.set(new float[] {1.1f,-0.1f,-0.1f,0.1f,51.2f,
						0.1f,1,0,0,25.6f,
						1.2f,0.5f,1,-0.3f,-76.8f,
						-0.7f,1.6f,1,1.5f,-307.2f});
				break;
			case EffectInfo.ACT_EFFECT_VOMBE:
				cm.set(new float[] {0.5f,0.1f,0.3f,0.1f,51.2f,
						-0.2f,1.3f,-0.2f,0,25.6f,
						0.1f,0.5f,1,-0.3f,-76.8f,
						-0.6f,0.6f,1,1.5f,-307.2f});
				break;
			case EffectInfo.ACT_EFFECT_MELLI:
				cm.set(new float[] {1,0,0.5f,0,0,
						0.1f,1,0,0,25.6f,
						0.8f,0,1.6f,0,-153.6f,
						-0.7f,0.7f,0,1.5f,0});
				break;
			case EffectInfo.ACT_EFFECT_RELOO:
				cm.set(new float[] {1.5f,0.2f,-0.1f,0,25.6f,
						0,1,0,0,76.8f,
						-0.2f,0,1,0,179.2f,
						0,2.7f,2.6f,1,0});
				break;
			case EffectInfo.ACT_EFFECT_DIOMA:
				cm.set(new float[] {1.5f,0.2f,-0.1f,0,25.6f,
						0,1.2f,0,0,25.6f,
						-0.2f,-0.2f,1.2f,-0.5f,179.2f,
						-0.1f,3,1.8f,-1f,0});
				break;
			case EffectInfo.ACT_EFFECT_VAOLA:
				cm.set(new float[] {0.9f,0.2f,0,0,25.6f,
						0.1f,1.2f,0,0,25.6f,
						-0.2f,-0.2f,1.2f,-0.5f,179.2f,
						-0.1f,1.6f,1.1f,2.3f,0});
				break;
			case EffectInfo.ACT_EFFECT_NIERA:
				cm.set(new float[] {0.9f,0.2f,0,0,25.6f,
						0.5f,0.5f,0,0,25.6f,
						-0.1f,-0.7f,1.5f,-0.5f,179.2f,
						-0.1f,1.6f,1.1f,2.3f,0});
				break;
			default:
				return null;

			}
			ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(cm);
			// The output is ARGB_8888, so it keeps the alpha channel the matrix produces.
			Bitmap result = Bitmap.createBitmap(src.getWidth(),
					src.getHeight(), Bitmap.Config.ARGB_8888);

			// Drawing src through the filtered paint onto a blank bitmap of the same size leaves
			// src unchanged and yields a separate result.
			Canvas c = new Canvas(result);
			Paint paint = new Paint();
			paint.setColorFilter(colorFilter);
			c.drawBitmap(src, 0, 0, paint);
			
			return result;

		}

		/**
		 * Only IDs that have a matrix case reach applyMatrixEffect, so its null default is not
		 * reached from here; ACT_EFFECT_NONE and unknown IDs pass srcBmp through as is.
		 */
		protected Bitmap doInBackground(String... url) {
			Bitmap output;
			
			switch (effectID) {
			case EffectInfo.ACT_EFFECT_NONE:
				output = srcBmp;
				break;
			case EffectInfo.ACT_EFFECT_GRAYSCALE:
			case EffectInfo.ACT_EFFECT_SEPIA:
			case EffectInfo.ACT_EFFECT_LUTTO:
			case EffectInfo.ACT_EFFECT_DEGAO:
			case EffectInfo.ACT_EFFECT_VOMBE:
			case EffectInfo.ACT_EFFECT_MELLI:
			case EffectInfo.ACT_EFFECT_RELOO:
			case EffectInfo.ACT_EFFECT_DIOMA:
			case EffectInfo.ACT_EFFECT_VAOLA:
			case EffectInfo.ACT_EFFECT_NIERA:
					
				output = applyMatrixEffect(srcBmp, effectID);
				break;

			default:
				output = srcBmp;
				break;
			}

			return output;
		}

		protected void onPreExecute() {
		}

		/**
		 * Expects two values, done and total: 3 of 4 gives (3 / 4) × 100 = 75 percent.
		 */
		protected void onProgressUpdate(Integer... args) {

			int perc = (int) (((float) args[0] / (float) args[1]) * 100);
			if (progress != null) {
				progress.setMax(100);
				progress.setProgress(perc);
			}

		}

		/**
		 * The callback runs before the bar is hidden, the reverse of the order in
		 * DrawableManager's loaders.
		 */
		protected void onPostExecute(Bitmap res) {
			if (callBack != null) {
				callBack.onApply(res);
			}
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
		}
	}

}
