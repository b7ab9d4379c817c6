/*
 * Singleton that downloads frame files from the ContentHelper server into external storage while
 * showing a cancelable progress dialog. DownloadFrame creates a DownloadFile AsyncTask with the
 * stored context and a wrapper callback that clears the downloader reference after notifying the
 * caller. dismissDialog drops the task's dialog without stopping it, and restoreDialog binds a new
 * context, dialog and callback to the held task. The task writes to
 * <folder_name>/Downloads/<frameType>/<name> and reports progress in KB. It deletes the partial
 * file when cancelled, and on success sends an analytics timing hit before calling back.
 */
package tools;

import DataHelpers.ContentHelper;

import LanreRa.frameInfo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import interfaces.IFrameDownloadCallBack;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import photofram.es.R;

public class DownloadManager {

    private Context contex;
    /**
     * The task most recently started by DownloadFrame. It goes back to null only when its wrapper
     * callback fires with a non-null caller callback.
     */
    private DownloadFile downloader = null;

    private DownloadManager() {
    }

    public class DownloadFile extends AsyncTask<String, Integer, Boolean> {

        private Context context;
        private ProgressDialog mDownloadProgressDialog;
        private IFrameDownloadCallBack callBack;
        private frameInfo frame;
        /**
         * Volatile because it is cleared on the UI thread (cancel listener, onCancelled,
         * onPostExecute) and read by the copy loop on the background thread. Once it is false, the
         * loop stops and recreateDialog shows nothing.
         */
        private volatile boolean running = true;
        private String path = null;
        /**
         * Taken at construction, so the timing hit also covers the time before the task starts
         * executing.
         */
        private long startTime;

        public DownloadFile(Context cont, frameInfo info, IFrameDownloadCallBack cb) {

            this.context = cont;
            this.callBack = cb;
            this.frame = info;
            this.startTime = System.currentTimeMillis();


            // Built as server prefix + frameType + separator + name, e.g. frameType 3 and name
            // a.png give prefix + "3/a.png".
            this.path = ContentHelper.getInstance(cont).getServer() + String.valueOf(info.frameType) + File.separator + info.name;

            mDownloadProgressDialog = new ProgressDialog(cont);
            mDownloadProgressDialog.setMessage(cont.getString(R.string.downloading));
            mDownloadProgressDialog.setIndeterminate(false);
            mDownloadProgressDialog.setMax(100);
            mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDownloadProgressDialog.setCancelable(true);
            mDownloadProgressDialog.setCanceledOnTouchOutside(false);

            // Cancelling the dialog cancels the task with interruption and clears running, so the
            // copy loop exits at its next check.
            mDownloadProgressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener(){

                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadFile.this.cancel(true);
                    running = false;
                }
            });
        }

        /**
         * True only when an active network exists and is both available and connected.
         */
        public boolean isOnline() {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo ni = cm.getActiveNetworkInfo();
            if (ni != null && ni.isAvailable() && ni.isConnected()) {
                return true;
            } else {
                return false;
            }
        }

        public void setCallBack(IFrameDownloadCallBack cb) {
            this.callBack = cb;
        }

        /**
         * The context is always replaced. If the task has finished or been cancelled, no dialog is
         * created, and a new dialog starts at zero until the next progress update.
         */
        public void recreateDialog(Context cnt) {
            this.context = cnt;
            if (running == false) {
                return;
            }

            mDownloadProgressDialog = new ProgressDialog(cnt);
            mDownloadProgressDialog.setMessage(cnt.getString(R.string.downloading));
            mDownloadProgressDialog.setIndeterminate(false);
            mDownloadProgressDialog.setMax(100);
            mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDownloadProgressDialog.setCancelable(true);
            mDownloadProgressDialog.setCanceledOnTouchOutside(false);

            mDownloadProgressDialog.setOnCancelListener(new ProgressDialog.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    DownloadFile.this.cancel(true);
                    running = false;
                }
            });

            mDownloadProgressDialog.show();
        }

        /**
         * Nulling the field makes later progress updates and onPostExecute skip the dialog.
         */
        public void hideDialog() {
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;
            }
        }

        @Override
        protected void onCancelled() {
            running = false;
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;
            }
        }

        /**
         * Connection, storage and stream errors propagate as exceptions; doInBackground turns them
         * into false.
         */
        private boolean TryDownload() throws Exception {
            URL url = new URL(path);
            URLConnection conexion = url.openConnection();
            conexion.connect();
            // this will be useful so that you can show a tipical 0-100% progress bar
            int lenghtOfFile = conexion.getContentLength();

            // download the file
            InputStream input = new BufferedInputStream(conexion.getInputStream());
            try {
                File path = new File(Environment.getExternalStorageDirectory() + File.separator + context.getString(R.string.folder_name) +
                        File.separator + "Downloads" + File.separator + String.valueOf(frame.frameType) + File.separator);

                // mkdirs result is ignored; it returns false when the folders already exist.
                path.mkdirs();

                // An empty .nomedia file keeps the Android media scanner from indexing the
                // downloaded images.
                File nomedia = new File(path, ".nomedia");
                if (!nomedia.exists()) {
                    nomedia.createNewFile();
                }

                File file = new File(path, frame.name);

                OutputStream output = new FileOutputStream(file);
                try {
                    byte data[] = new byte[1024];

                    long total = 0;
                    int count;
                    // The read happens before running is checked, so cancellation discards at most
                    // the one 1024-byte chunk just read. Progress is published before each chunk
                    // is written.
                    while ((count = input.read(data)) != -1 && running) {
                        total += count;
                        // publishing the progress....
                        publishProgress((int) (total), lenghtOfFile);
                        output.write(data, 0, count);
                    }

                    // flushing output
                    output.flush();
                } finally {
                    // closing streams
                    output.close();
                }

                // A download stopped by cancellation leaves no partial file behind.
                if(!running && file.exists()){
                    file.delete();
                }

            } finally {
                input.close();
            }

            // False if cancelled during the copy, true once the stream ended with running still
            // set.
            return running;
        }

        @Override
        protected Boolean doInBackground(String... url) {
            Boolean b = false;
            // Offline returns false without trying a connection, which leads to the net_error
            // toast.
            if (isOnline() == false) {
                return false;
            }
            try {
                b = TryDownload();
            } catch (Exception ex) {
                b = false;
            }

            return b;
        }

        @Override
        protected void onPreExecute() {
            // Runs on the UI thread before doInBackground, so the dialog is visible from the
            // start.
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.show();
                mDownloadProgressDialog.setProgress(0);
            }
        }

        @Override
        protected void onProgressUpdate(Integer... args) {
            if (mDownloadProgressDialog != null) {
                // Both values are in KB, e.g. 2,560,000 bytes gives max 2500, and 512,000 bytes
                // read gives progress 500. An unknown length (-1) gives max 0.
                mDownloadProgressDialog.setMax((int) (args[1] / 1024.0f));
                mDownloadProgressDialog.setProgress((int)(args[0] / 1024.0f));
            }
        }

        @Override
        protected void onPostExecute(Boolean res) {
            // Clearing running here makes a later recreateDialog skip showing a dialog for
            // finished work.
            running = false;
            if (mDownloadProgressDialog != null) {
                mDownloadProgressDialog.dismiss();
                mDownloadProgressDialog = null;
            }
            // On success the timing value is the milliseconds since this task was constructed.
            if (res) {
                Tracker t = GAnalyticsHelper.getInstance(context).getTracker();
                t.send(new HitBuilders.TimingBuilder()
                        .setCategory(context.getResources().getString(R.string.ga_event_category_frame_engine))
                        .setValue(System.currentTimeMillis() - startTime)
                        .setVariable(context.getResources().getString(R.string.ga_event_var_download_time))
                        .setLabel(context.getResources().getString(R.string.ga_event_label_download_time)).build());

                if (callBack != null) {
                    callBack.onDownload(frame);
                }
            } else
                Toast.makeText(context, contex.getString(R.string.net_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Each call replaces the stored context that new tasks use.
     */
    public static DownloadManager getInstance(Context cont) {
        SingletonHolder.instance.setContext(cont);
        return SingletonHolder.instance;
    }

    public static DownloadManager getInstance() {
        return (SingletonHolder.instance.contex == null) ? null : SingletonHolder.instance;
    }

    public void setContext(Context cont) {
        contex = cont;
    }

    /**
     * Each call starts a new task and replaces the held reference. The wrapper clears it only when
     * cb is non-null.
     */
    public void DownloadFrame(frameInfo info, final IFrameDownloadCallBack cb) {
        downloader = new DownloadFile(contex, info, new IFrameDownloadCallBack() {

            @Override
            public void onDownload(frameInfo inf) {
                if (cb != null) {
                    cb.onDownload(inf);
                    downloader = null;
                }
            }
        });

        // The argument is ignored; the URL was already built from the frame in the constructor.
        downloader.execute("");
    }

    /**
     * Only hides the dialog; the download keeps running and still calls back.
     */
    public void dismissDialog() {
        if (downloader != null)
            downloader.hideDialog();
    }

    /**
     * Rebinds the manager and the held task to the new context and swaps in a new wrapper
     * callback. With no task held, only the stored context changes.
     */
    public void restoreDialog(Context cont, final IFrameDownloadCallBack cb) {
        this.contex = cont;
        if (downloader != null) {
            downloader.recreateDialog(contex);
            downloader.setCallBack(new IFrameDownloadCallBack() {
                @Override
                public void onDownload(frameInfo inf) {
                    if (cb != null) {
                        cb.onDownload(inf);
                        downloader = null;
                    }
                }
            });
        }

    }

    /**
     * The instance is created on the first getInstance call, when SingletonHolder is first
     * touched.
     */
    private static class SingletonHolder {
        private static final    DownloadManager   instance    = new DownloadManager();
    }
}
