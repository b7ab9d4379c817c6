/*
 * Keeps a list of content server base URLs read from resources and picks the one to use. On the
 * first context it loads the servers, takes the saved favourite index as the current choice and
 * starts one background download per server. Each download times a fetch of speedtest.file. Once
 * every server has reported, the fastest successful one becomes the favourite, is saved in
 * settings and is sent as an analytics event. getServer returns the current choice, which can
 * change when all timings have arrived.
 */
package DataHelpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import photofram.es.R;

import tools.GAnalyticsHelper;
import tools.SettingsHolder;

public class ContentHelper
{
    private Context contex;
    private ArrayList<String> servers = new ArrayList<String>();
    /**
     * Download time in ms per server index; a failed test stores 999999999, and the choice is made
     * once there is one entry per server.
     */
    private HashMap<Integer, Long> times = new HashMap<Integer, Long>();
    private String favServer;

    private static class SingletonHolder {

        private final static ContentHelper instance = new ContentHelper();
    }

    /**
     * Every call replaces the stored context; the server list is loaded only on the first call.
     */
    public static ContentHelper getInstance(Context cont)
    {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public String getServer()
    {
        return favServer;
    }

    private ContentHelper()
    {
    }

    // time a test download from every server to pick the fastest one
    private void speedTest()
    {
        for (int i = 0; i < servers.size(); ++i)
        {
            new Downloader(contex, i).execute("");

        }
    }

    public void setContext(Context cont)
    {
        contex = cont;
        // Runs only while the list is empty, so the servers are read and the speed test is started
        // once for this singleton.
        if (servers.size() == 0)
        {
            int srvCont = this.contex.getResources().getInteger(R.integer.servers_cnt);
            for (int i = 0; i < srvCont; ++i)
            {
                // Server i comes from the string resource named url_path_i: url_path_0,
                // url_path_1, and so on up to servers_cnt - 1.
                servers.add(this.contex.getResources().getString(this.contex.getResources().getIdentifier("url_path_"+String.valueOf(i),"string",this.contex.getPackageName())));
            }
            int favI = SettingsHolder.getInstance(cont).getInt("favServer", 0);
            // A saved index outside the list falls back to the first server; a saved 0 gives the
            // same result.
            if (favI > 0 && favI < servers.size()) favServer = servers.get(favI);
            else favServer = servers.get(0);
            speedTest();
        }
    }

    public class Downloader extends AsyncTask<String, Integer, Long>
    {
        URL urlToTest;
        int sNum;
        Context contex;

        public Downloader(Context cont, int servNum)
        {
            contex = cont;
            sNum = servNum;
            try
            {
                // The test file name is appended directly, so each server string must end with a
                // path separator.
                urlToTest = new URL(servers.get(servNum)+"speedtest.file");
            } catch (MalformedURLException e) {}
        }

        @Override
        protected void onPreExecute() {}

        private boolean isOnline()
        {
            ConnectivityManager cm = (ConnectivityManager)contex.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            return activeNetwork != null && activeNetwork.isConnectedOrConnecting();
        }

        @Override
        protected Long doInBackground(String... url)
        {
            // Default result for an offline or failed test. It equals the starting minimum in
            // onPostExecute, so such a server is never chosen.
            Long timeToRet = 999999999l;
            if (isOnline())
            {
                try
                {
                    GregorianCalendar startTime =  new GregorianCalendar();
                    URLConnection conexion = urlToTest.openConnection();
                    conexion.connect();
                    int lenghtOfFile = conexion.getContentLength();
                    InputStream input = new BufferedInputStream(conexion.getInputStream());
                    try
                    {
                        byte data[] = new byte[1024];
                        long total = 0;
                        int count;
                        while ((count = input.read(data)) != -1)
                        {
                            total += count;
                        }
                        GregorianCalendar finishTime =  new GregorianCalendar();
                        // The time counts only when the bytes read match the reported length.
                        // getContentLength returns -1 when the length is unknown, so that download
                        // is also treated as failed.
                        if (total == lenghtOfFile)
                        {
                            timeToRet = finishTime.getTimeInMillis()-startTime.getTimeInMillis();
                        }
                    }
                    finally
                    {
                        input.close();
                    }
                }
                catch (IOException e) {}
            }

            return timeToRet;
        }

        protected void onProgressUpdate(Integer... args) {}

        @Override
        protected void onPostExecute(Long res)
        {
            // onPostExecute runs on the main thread, so all tasks add their results to the map on
            // one thread.
            times.put(sNum, res);
            if (times.size() == servers.size())
            {
                // Example: times {0: 420, 1: 310, 2: 999999999} picks index 1. If every test
                // failed, no value is below the start, minID stays -1 and the current server is
                // kept.
                Long minTime = 999999999l;
                int minID = -1;
                Iterator it = times.entrySet().iterator();
                while (it.hasNext())
                {
                    Map.Entry pairs = (Map.Entry<Integer, Long>)it.next();
                    if (((Long)pairs.getValue()) < minTime)
                    {
                        minTime = (Long)pairs.getValue();
                        minID = (Integer)pairs.getKey();
                    }
                }
                if (minID != -1)
                {
                    favServer = servers.get(minID);

                    Tracker t = GAnalyticsHelper.getInstance(contex).getTracker();

                    t.send(new HitBuilders.EventBuilder()
                            .setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
                            .setAction(contex.getResources().getString(R.string.ga_event_action_user_choose_server))
                            .setLabel(favServer)
                            .build());

                    // The index is saved so the next start begins from this server before its own
                    // speed test finishes.
                    SettingsHolder.getInstance(contex).putInt("favServer", minID);
                }
            }
        }
    }
}
