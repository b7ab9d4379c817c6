/*
 * Lazily created singleton that decodes images from the app's assets into ImageViews.
 * getInstance(Context) stores the context that loadImage uses to reach the AssetManager, so it
 * must run before any load. getInstance() returns null until some context has been set.
 * PhotosQueue keeps a stack of LoadingWork entries and can remove those bound to a given view.
 */
package tools;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Stack;

public class AssetLoader {

    private Context contex;
    PhotosQueue photosQueue = new PhotosQueue();

    private AssetLoader() {
    }

    public class LoadingWork{
        public ImageView iv = null;
        int minSize = -1;
        String path;
    }

    class PhotosQueue {
        private Stack<LoadingWork> photosToLoad = new Stack<LoadingWork>();

        /**
         * Removes every queued entry whose view is this exact object, compared by reference. It
         * uses the iterator's remove so the stack can change during iteration.
         */
        public void Clean(ImageView image){
            Iterator<LoadingWork> iter = photosToLoad.iterator();

            while (iter.hasNext()) {
                ImageView img = iter.next().iv;
                if (img == image) {
                    iter.remove();
                }
            }
        }
    }

    /**
     * Each call replaces the stored context, so the latest caller's context is used by every later
     * load.
     */
    public static AssetLoader getInstance(Context cont) {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public static AssetLoader getInstance() {
        return (SingletonHolder.instance.contex == null) ? null : SingletonHolder.instance;
    }

    public void setContext(Context cont) {
        contex = cont;
    }

    public void loadImage(ImageView iv, String path){

        // Decodes on the calling thread. If the asset cannot be opened, the view is cleared rather
        // than keeping an old image.
        AssetManager assets = contex.getAssets();

        Bitmap bitmap = null;

        try {
            InputStream istr = assets.open(path);
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            iv.setImageBitmap(null);
            return;
        }
        iv.setImageBitmap(bitmap);
    }
    public void loadImage(ImageView iv, String path, int minSize){
    }

    /**
     * The instance is created when SingletonHolder is first touched, which happens on the first
     * getInstance call.
     */
    private static class SingletonHolder {
        private static final    AssetLoader instance    = new AssetLoader();
    }
}
