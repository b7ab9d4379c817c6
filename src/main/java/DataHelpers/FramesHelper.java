/*
 * Holds the frame catalogue, a framestab read by Java deserialization from the frames.ser asset
 * and grouped by frame type. initInstance loads it on a background task and then notifies the
 * caller on the main thread. getInstance(Context) loads it on the calling thread if it is still
 * empty, while the no-argument getInstance returns null until a context has been set. The lookups
 * return 0 or null for an unknown type instead of throwing.
 */
package DataHelpers;

import LanreRa.frameInfo;
import LanreRa.framestab;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;

import interfaces.ICommandDoneCallback;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.util.Comparator;

public class FramesHelper
{
    private Context contex;
    private framestab framesMap = new framestab();


    private FramesHelper()
    {
    }

    private static class SingletonHolder
    {
        private final static FramesHelper instance = new FramesHelper();
    }

    public static FramesHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public static void initInstance(Context cont, ICommandDoneCallback callback)
    {
        BGFramesWorker worker = new BGFramesWorker(cont, callback);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
        {
            // On API 11 and later the task runs on the thread pool executor, so it does not wait
            // behind other tasks queued with execute().
            worker.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
        }
        else worker.execute("");
    }

    public static FramesHelper getInstance()
    {
        return SingletonHolder.instance.contex != null ? SingletonHolder.instance : null;
    }

    public int getFramesTypesCount()
    {
        return framesMap.frames.size();
    }

    public int getFramesCount(int type)
    {
        int ret = 0;
        // A missing type or a null entry counts as zero frames.
        if (framesMap.frames.containsKey(type) && framesMap.frames.get(type) != null)
            ret = framesMap.frames.get(type).size();
        return ret;
    }

    public frameInfo getFrame(int type, int id)
    {
        frameInfo ret = null;
        if (framesMap.frames.containsKey(type) && framesMap.frames.get(type) != null)
            ret = framesMap.frames.get(type).get(id);
        return ret;
    }

    public String getTypeName(int type)
    {

        String resName = "frame_"+String.valueOf(type)+"_type";
        // getIdentifier returns 0 when no string such as frame_2_type exists for type 2; getString
        // then throws and the N/A default is kept.
        int resID = this.contex.getResources().getIdentifier(resName , "string", this.contex.getPackageName());

        String s = "N/A";
        try {s = contex.getResources().getString(resID);} catch (Exception e){}

        return s;
    }

    public void setContext(Context cont)
    {
        contex = cont;
        // Loads only while the catalogue is empty. If reading fails, the stack trace is printed
        // and framesMap keeps its previous object.
        if (framesMap.frames.size() == 0)
        {
            try
            {
                InputStream file = contex.getAssets().open("frames.ser");
                InputStream buffer = new BufferedInputStream(file);
                ObjectInput input = new ObjectInputStream(buffer);
                try
                {
                    framesMap = (framestab)input.readObject();
                }
                finally
                {
                    input.close();
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    public static class BGFramesWorker extends AsyncTask<String, Integer, Boolean>
    {
        private Context cont;
        ICommandDoneCallback callBack;

        public BGFramesWorker(Context contex, ICommandDoneCallback callb)
        {
            cont = contex;
            callBack = callb;
        }

        protected Boolean doInBackground(String... params)
        {
            // Runs setContext off the main thread, so the asset read and deserialization do not
            // block the UI.
            SingletonHolder.instance.setContext(cont);
            return true;
        }

        protected void onPostExecute(Boolean res)
        {
            // Called after the load whether or not it succeeded, since setContext catches its own
            // exceptions.
            if (callBack != null) callBack.onCommandDone();
        }
    }

    public class CustomComparator implements Comparator<frameInfo>
    {
        @Override
        public int compare(frameInfo o1, frameInfo o2)
        {
            // Orders frames by the digits in their names, read as one number: frame3 (3) sorts
            // before frame12 (12), unlike string order. A name without digits makes parseInt throw
            // NumberFormatException.
            String st1 = o1.name.replaceAll("[^\\d]", "");
            int i1 = Integer.parseInt(st1);
            String st2 = o2.name.replaceAll("[^\\d]", "");
            int i2 = Integer.parseInt(st2);

            return i1 - i2;
        }
    }
}
