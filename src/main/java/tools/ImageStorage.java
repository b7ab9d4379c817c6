/*
 * Downloads an image URL into <storage>/<Core.FOLDER_NAME>/Downloads/Cache/, naming each file
 * after the MD5 hex of its URL, and shows the result in an ImageView. The static side keeps a set
 * of cached file names: Init fills it once from the folder, and isExist, getFileName, addToCache
 * and PushFIleToList query or extend it. A task runs onPreExecute (placeholder, saved view state),
 * then doInBackground (cache read or download), then onPostExecute or onCancelled, both of which
 * restore the view and drop the task from ImageHelper.workers; a cancelled, unfinished download
 * has its file deleted.
 */
package tools;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import core.Core;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;

import photofram.es.core.R;

public class ImageStorage extends AsyncTask<String, Integer, Bitmap>
{
    /**
     * Both views are held weakly, so each callback re-reads them and skips the work when one is
     * gone.
     */
    private WeakReference<ProgressBar> progressBar;
    private WeakReference<ImageView> bmImage;
    private String folderName;
    /**
     * Holds cache file names (URL hashes). It is shared by all tasks; the static methods that
     * use it hold the class lock.
     */
    private static HashSet<String> file_list = new HashSet<String>();
    private Context contex;
    /**
     * Written on the background thread before the download starts and read in onCancelled on the
     * main thread, hence volatile.
     */
    private volatile String filePath;
    /**
     * Set only when the byte count matched the Content-Length, so onCancelled does not delete a
     * complete file.
     */
    private boolean correctFinish = false;
    /**
     * Set before the scan, so a scan that fails with an IOException is not retried.
     */
    private static boolean bInited = false;
    /**
     * Saved in onPreExecute, which switches the view to FIT_CENTER for the placeholder, and
     * restored when the task ends.
     */
    private ImageView.ScaleType scaleType = ImageView.ScaleType.CENTER;
    /**
     * When false, doInBackground ignores the cache list.
     */
    private boolean userChache = true;
    
    /**
     * The view's own background, saved in onPreExecute and put back when the task ends.
     */
    Drawable backgroung;
    int bgColor;
    
    /**
     * The name is the MD5 hex of a URL, not a path; this method holds the same class lock as the
     * other synchronized static methods.
     */
    public static synchronized void PushFIleToList(String name)
    {
        file_list.add(name);
    }
    
    /**
     * Calls Init, so creating any task also triggers the one-time cache scan.
     */
    public ImageStorage(Context cont, ImageView bmImage, ProgressBar progress, boolean useCache)
    {
        contex = cont;
        this.bmImage = new WeakReference<ImageView>(bmImage);
        this.progressBar = new WeakReference<ProgressBar>(progress);
        userChache = useCache;
        
		folderName = Core.FOLDER_NAME;
        Init(contex);
    }
    
    /**
     * Creates the Cache folder with a .nomedia marker, which tells the Android media scanner to
     * skip it, then records every file name there, the marker included.
     */
    public static synchronized void Init(Context cont)
    {
        if(!bInited)
        {
            bInited = true;
            
            try
            {
                File path = new File(Environment.getExternalStorageDirectory() + File.separator + Core.FOLDER_NAME + File.separator + "Downloads" + File.separator + "Cache" + File.separator);
                path.mkdirs();
                File nomedia = new File(path, ".nomedia");
                if(!nomedia.exists())
                    nomedia.createNewFile();
                
                File fifi[] = path.listFiles();
                if(fifi!=null)
                {
                    for(int i=0; i<fifi.length; i++)
                    {
                        file_list.add(fifi[i].getName());
                    }
                }
            } catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }
    
    /**
     * (b & 0xff) + 0x100 always has three hex digits, and substring(1) keeps the last two, so byte
     * 0x0a gives 266, then "10a", then "0a"; the result is 32 lowercase characters, or "" if MD5
     * is unavailable. str.getBytes() uses the platform default charset.
     */
    private static String md5Calc(String str)
    {
        try
        {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(str.getBytes());

            byte byteData[] = md.digest();

            StringBuffer sb = new StringBuffer();
            for (int i = 0; i < byteData.length; i++)
            {
                sb.append(Integer.toString((byteData[i] & 0xff) + 0x100, 16).substring(1));
            }

            return sb.toString();
        } catch (NoSuchAlgorithmException e)
        {
            e.printStackTrace();
        }
        return "";
    }
    
    /**
     * Checks the in-memory list only, not whether the file is still on disk.
     */
    private static synchronized boolean isExist(String url)
    {
        if(file_list.contains(md5Calc(url)))
        {
            return true;
        }
        return false;
    }
    
    /**
     * Returns the absolute cache path when the URL's hash is listed, otherwise null; the file
     * itself is not checked.
     */
    public static synchronized String getFileName(String url, Context cont)
    {
        if(file_list.contains(md5Calc(url)))
        {
            return Environment.getExternalStorageDirectory() + File.separator + Core.FOLDER_NAME + File.separator + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(url);
        }
        return null;
    }
    
    /**
     * Moves an existing file into prePath/Downloads/Cache/<md5 of url> and lists that name;
     * prePath must end with a separator because "Downloads" is appended directly.
     */
    public static void addToCache(String prePath, String url, String path)
    {
        File fiSrc = new File(path);
        File dstFolder = new File(prePath + "Downloads" + File.separator + "Cache" + File.separator);
        dstFolder.mkdirs();
        File fiDst = new File(prePath + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(url));
        fiSrc.renameTo(fiDst);
        ImageStorage.PushFIleToList(md5Calc(url));
    }
    
    /**
     * True only when there is an active network that is both available and connected.
     */
    public boolean isOnline()
    {
        ConnectivityManager cm = (ConnectivityManager) contex.getSystemService(Context.CONNECTIVITY_SERVICE); 
        NetworkInfo ni = cm.getActiveNetworkInfo(); 
        if (ni != null && ni.isAvailable() && ni.isConnected())
            return true;
        else
            return false;
    }

    /**
     * Three cases: a listed URL with caching on is decoded from disk; otherwise, when offline, the
     * result is null; otherwise the URL is streamed into the cache file. Exceptions are printed,
     * and the result is then null.
     */
    @Override
    protected Bitmap doInBackground(String... url)
    {
        Bitmap                      bitmap = null;
        String                      path = null;
        File                        file = null;
        OutputStream                output = null;
        InputStream                 input = null;
        URLConnection               conexion = null;
        URL                         url1 = null;
        byte[]                      data = null;  
        int                         lenghtOfFile = 0;
        long                        total = 0;
        int                         count = 0;
        
        
        if(isExist(url[0]) && userChache)
        {
            path = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator  + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(url[0]);
            bitmap = BitmapFactory.decodeFile(path);
        }
        else if(!isOnline())
        {
            return null;
        }
        else
        {
            try
            {
                url1 = new URL(url[0]);
                conexion = url1.openConnection();
                conexion.connect();
                // getContentLength returns -1 when the server sends no length; total can then
                // never equal it, so the file is neither listed nor decoded.
                lenghtOfFile = conexion.getContentLength();
                input = new BufferedInputStream(conexion.getInputStream());

                path = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + "Downloads" + File.separator + "Cache" + File.separator;
                new File(path).mkdirs();

                file = new File(path, md5Calc(url[0]));
                // Set before writing begins, so onCancelled can find and delete a partial file.
                filePath = path + File.separator + md5Calc(url[0]);
                output = new FileOutputStream(file);

                data = new byte[1024];
                total = 0;
                while ((count = input.read(data)) != -1)
                {
                    // Cancellation is checked once per 1024-byte chunk, and breaking out leaves a
                    // short file that fails the length check below.
                    if(isCancelled())
                    {
                        break;
                    }
                    total += count;
                    // Sends bytes so far and total bytes; onProgressUpdate converts both to KiB.
                    publishProgress((int)total, lenghtOfFile);
                    output.write(data, 0, count);
                }
                output.flush();
                output.close();
                
                // Only a download whose byte count equals the Content-Length is listed and
                // decoded, e.g. 5000 of 5000 bytes.
                if(total == lenghtOfFile)
                {
                    correctFinish = true;
                    ImageStorage.PushFIleToList(md5Calc(url[0]));
                    input.close();
                    path = Environment.getExternalStorageDirectory() + File.separator + folderName + File.separator + "Downloads" + File.separator + "Cache" + File.separator + md5Calc(url[0]);
                    bitmap = BitmapFactory.decodeFile(path);
                }
            }
            catch (Exception e1)
            {
                e1.printStackTrace();
            }
            finally
            {
                try
                {
                    if(input != null)
                        input.close();
                    if(output != null)
                        output.close();
                } catch (IOException e2)
                {
                    e2.printStackTrace();
                }
            }
        }

        return bitmap;
    }
    
    @Override
    protected void onPreExecute()
    {
        // Runs on the main thread before the download; the stub image is shown while the view uses
        // FIT_CENTER, and the progress bar starts at 0 of 100.
        if(bmImage != null)
        {
            ImageView iv = bmImage.get();
            if (iv != null)
            {
                backgroung = iv.getBackground();
                iv.setBackgroundDrawable(null);
                iv.setImageResource(R.drawable.super_stub);
                scaleType = iv.getScaleType();
                iv.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
        }
        
        if(progressBar != null)
        {
            ProgressBar pb = progressBar.get();
            if (pb != null)
            {
                pb.setMax(100);
                pb.setVisibility(View.VISIBLE);
                pb.setProgress(0);
            }
        }
    }

    @Override
    protected void onProgressUpdate(Integer... args)
    {
        if(progressBar != null)
        {
            ProgressBar pb = progressBar.get();
            if (pb != null)
            {
                // Both values are whole KiB: 5000 of 10240 bytes gives max 10 and progress 4,
                // since 4.88 is truncated.
                pb.setMax((int)(args[1]/1024.0f));
                pb.setProgress((int)(args[0]/1024.0f));
            }
        }
    }

    @Override
    protected void onPostExecute(Bitmap res)
    {
        // Removing through values() drops the map entry whose value is this task, so the view's
        // key need not be known.
        ImageHelper.workers.values().remove(this);
        if(progressBar != null)
        {
            ProgressBar pb = progressBar.get();
            if (pb != null)
            {
                pb.setVisibility(View.INVISIBLE);
            }
        }
        
        if(bmImage != null)
        {
            ImageView iv = bmImage.get();
            if (iv != null)
            {
                // A null result leaves the placeholder image in place, but scale type and
                // background are still restored.
                if(res != null)
                    iv.setImageDrawable(new BitmapDrawable(contex.getResources(), res));
                iv.setScaleType(scaleType);
                iv.setBackgroundDrawable(backgroung);
            }
        }
    }
    
    /**
     * AsyncTask calls this instead of onPostExecute once the task has been cancelled; the
     * placeholder image is left in the view.
     */
    @Override
    protected void onCancelled ()
    {
        ImageHelper.workers.values().remove(this);
        // Both conditions together mean a download had started but was not confirmed complete, so
        // its file is deleted.
        if(!correctFinish && filePath != null)
        {
            File fifi = new File(filePath);
            if(fifi.exists())
                fifi.delete();
        }
        
        if(progressBar != null)
        {
            ProgressBar pb = progressBar.get();
            if (pb != null)
            {
                pb.setVisibility(View.INVISIBLE);
            }
        }
        
        if(bmImage != null)
        {
            ImageView iv = bmImage.get();
            if (iv != null)
            {
                iv.setScaleType(scaleType);
                iv.setBackgroundDrawable(backgroung);
            }
        }
    }

}
