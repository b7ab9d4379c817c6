package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.view.View;
import android.widget.ProgressBar;

import interfaces.IEffectCallBack;

/**
 * Тред для фоновой загрузки ресурса для вывода на экран. 
 * 
*/
public class ResourceLoaderThread extends AsyncTask<String, Integer, Bitmap> {
	private int resID;
	private Context context;
	private ProgressBar progress;
	private float ssize;
	private IEffectCallBack callBack;
	
	/**
	 * Конструктор треда
	 * @param cnt - Контекст
	 * @param progress - индикатор прогресса
	 * @param res - ссылка на ресурс
	 * @param ssize - желаемый максимальный размер изображения
	 * @param cb - колбек для возрата результата загрузки
	 */
	public ResourceLoaderThread(Context cnt, ProgressBar progress, int res, float ssize, IEffectCallBack cb) {
		resID = res;
		context = cnt;
		callBack = cb;
		this.ssize = ssize;
		this.progress = progress;
		// Runs on the constructing thread, so construct on the UI thread when a progress bar is
		// given.
		if(progress != null) {
			progress.setVisibility(View.VISIBLE);
			progress.setMax(100);
			progress.setProgress(100);
		}
	}
	
	// Действия перед загрузкой
	@Override
	protected void onPreExecute() {
	}
	
	// Выполение загрузки в фоновом потоке
	@Override
	protected Bitmap doInBackground(String... url) {
        // Rounds the wanted size up to a power of two, minimum 2, then adds one and caps at 1025;
        // ssize 300 gives 512 then 513.
        float baseSize = 2;
        while(baseSize < ssize) {
        	baseSize *= 2;
        }
        if(baseSize > 1024) {
        	baseSize = 1025;
        } else
        	baseSize++;

        // Достанем размеры изображения из ресурсов
        BitmapFactory.Options o = new BitmapFactory.Options();
        // Reads only the bounds so the size check costs no pixel memory.
        o.inJustDecodeBounds = true;
        BitmapFactory.decodeResource(context.getResources(), resID, o);
        
        // Подбираем степень двойки для уменьшения изображения
        int IMAGE_MAX_SIZE = (int)baseSize;
        int scale = 1;
        if (o.outHeight > IMAGE_MAX_SIZE || o.outWidth > IMAGE_MAX_SIZE) {
            // Takes the power of two nearest to the ratio on a log scale, so it may round down and
            // leave the image somewhat larger than the limit; a 2000 px side over 513 gives ratio
            // 3.9, log2 about 1.96, scale 4.
            scale = (int)Math.pow(2, (int) Math.round(Math.log(IMAGE_MAX_SIZE / 
               (double) Math.max(o.outHeight, o.outWidth)) / Math.log(0.5)));
        }
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        // Decodes on the background thread; the result may be null if the resource cannot be
        // decoded, and is passed to the callback as is.
        return BitmapFactory.decodeResource(context.getResources(), resID, o2);
	}
	
	// Действия во время загрузки
	@Override
	protected void onProgressUpdate(Integer... progress) {
	}

	// Действия после загрузки
	@Override
	protected void onPostExecute(Bitmap res) {
		if(progress != null) {
			progress.setVisibility(View.INVISIBLE);
		}
		if(callBack != null) {
			callBack.onApply(res);
		}
	}
}
