/*
 * Entry point for putting a remote image into an ImageView. setPicture decodes the file at once
 * when ImageStorage's cache list already holds the URL; otherwise it starts an ImageStorage task
 * that downloads it. setPictureNoCashe always starts a task and has it skip the cache lookup.
 * Either way, an unfinished task for the same view is cancelled first.
 */
package tools;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.widget.ImageView;
import android.widget.ProgressBar;

import java.util.HashMap;

/**
 * Starts at most one loader per ImageView, keyed by the view's hashCode, and cancels an older
 * unfinished loader for the same view. A loader leaves the map when it ends.
 */
public class ImageHelper
{
    /**
     * Entries are removed by ImageStorage itself in onPostExecute and onCancelled, by value, since
     * the task does not know its key.
     */
    static HashMap<Integer, ImageStorage> workers = new HashMap<Integer, ImageStorage>();
    
    public static ImageHelper getInstance()
    {
    	return SingletonHolder.instance;
    }
    
    private static class SingletonHolder
    {
         private final static ImageHelper instance = new ImageHelper();
    }
    
    private ImageHelper()
    {    
    }

    public void setPicture(ImageView iv, String path, ProgressBar progress, Context contex)
    {
        // Makes sure the cache folder has been scanned before getFileName below consults the list.
        ImageStorage.Init(contex);
        if(workers.containsKey(iv.hashCode()))
        {
            if(workers.get(iv.hashCode()).getStatus() != AsyncTask.Status.FINISHED)
            {
                iv.setAnimation(null);
                workers.get(iv.hashCode()).cancel(true);
            }
        }
        // Clears the old picture, so a reused view does not keep showing it until the cached file
        // is decoded or the task shows its placeholder.
        iv.setImageBitmap(null);
        String fpath = ImageStorage.getFileName(path, contex);
        if(fpath != null)
        {
            // A cache hit is decoded on the calling thread, and no task is started or stored.
            iv.setImageDrawable(new BitmapDrawable(contex.getResources(), BitmapFactory.decodeFile(fpath)));
        }
        else
        {
            // execute returns the task itself; it is stored under the view's hash, replacing any
            // earlier entry for that view.
            workers.put(iv.hashCode(), (ImageStorage) new ImageStorage(contex, iv, progress, true).execute(new String[]{path}));
        }
    }

    public void setPictureNoCashe(ImageView iv, String path, ProgressBar progress, Context contex)
    {
        ImageStorage.Init(contex);
        if(workers.containsKey(iv.hashCode()))
        {
            if(workers.get(iv.hashCode()).getStatus() != AsyncTask.Status.FINISHED)
            {
                iv.setAnimation(null);
                workers.get(iv.hashCode()).cancel(true);
            }
        }
        // Passing false makes doInBackground ignore the cache list and download whenever the
        // device is online.
        workers.put(iv.hashCode(), (ImageStorage) new ImageStorage(contex, iv, progress, false).execute(new String[]{path}));
    }
}
