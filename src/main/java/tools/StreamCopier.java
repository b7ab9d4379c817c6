/*
 * Copies an input stream to an output stream on a background thread while a cancellable progress
 * dialog is shown, then closes both streams and reports success through the callback. The dialog
 * built in the constructor is shown in onPreExecute. A cancel from the dialog calls cancel(true),
 * after which AsyncTask runs onCancelled instead of onPostExecute, so each of those paths
 * dismisses the dialog and closes the streams itself. recreateDialog and setCallBack let a new
 * context and callback take over a copy already under way.
 */
package tools;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;

import interfaces.ICommandDoneCallback;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import photofram.es.core.R;

public class StreamCopier extends AsyncTask<String, Integer, Boolean> {
	/**
	 * Cleared on cancel or end so recreateDialog does not show a new dialog for a copy that is over.
	 */
	private volatile boolean running = true;
	private InputStream minput;
	private OutputStream moutput;
	private ICommandDoneCallback callBack;
	private ProgressDialog mDownloadProgressDialog;
	private Context context;

	
	public StreamCopier(Context cont, InputStream input, OutputStream output, ICommandDoneCallback cb ) {
		context = cont;
		minput = input;
		moutput = output;
		callBack = cb; 
		
		// If hideDialog runs before execute, the null check in onPreExecute leaves the copy with
		// no dialog shown.
		mDownloadProgressDialog = new ProgressDialog(context);
		mDownloadProgressDialog.setMessage(context.getString(R.string.loading));
        mDownloadProgressDialog.setIndeterminate(true);
        mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        mDownloadProgressDialog.setCancelable(true);
        mDownloadProgressDialog.setCanceledOnTouchOutside(false);
        mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface arg0) {
                	StreamCopier.this.cancel(true);
                	running = false;
                }
        });
	}

	public void setCallBack(ICommandDoneCallback cb) {
		callBack = cb;
	}
	
	/**
	 * Always stores the new context, but builds and shows a dialog only while running is set; this
	 * one is a horizontal bar with a maximum of 100, not the first spinner.
	 */
	public void recreateDialog(Context cnt) {
        context = cnt;
        if(running) {
            mDownloadProgressDialog = new ProgressDialog(cnt);
            mDownloadProgressDialog.setMessage(cnt.getString(R.string.loading));
            mDownloadProgressDialog.setIndeterminate(false);
            mDownloadProgressDialog.setMax(100);
            mDownloadProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mDownloadProgressDialog.setCancelable(true);
            mDownloadProgressDialog.setCanceledOnTouchOutside(false);
            mDownloadProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            	@Override
				public void onCancel(DialogInterface arg0) {
					StreamCopier.this.cancel(true);
					running = false;
				}
            });
            mDownloadProgressDialog.show();
        }
	}
	
	/**
	 * Dismisses the dialog without cancelling the copy; running stays set, so a later
	 * recreateDialog shows a new one.
	 */
	public void hideDialog() {
		if(mDownloadProgressDialog != null) {
       		mDownloadProgressDialog.dismiss();
       		mDownloadProgressDialog = null;
       	}
	}
	
	@Override
	protected void onCancelled() {
		running = false;
		if(mDownloadProgressDialog != null) {
       		mDownloadProgressDialog.dismiss();
       		mDownloadProgressDialog = null;
       	}
		try {
			minput.close();
			moutput.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
	
	@Override
	protected Boolean doInBackground(String... url) {
   	 	// Copies in 1024-byte chunks until read returns -1; the url arguments are not used.
   	 	byte[] buffer = new byte[1024];
	    int bytesRead;
	    try {
			while((bytesRead = minput.read(buffer)) != -1)
			{
			  moutput.write(buffer, 0, bytesRead);
			}
		} catch (IOException e) {
			// Any read or write error ends the copy with false, which makes onPostExecute skip the
			// callback.
			return false;
		}		
		return true;
  }
	
  @Override
  protected void onPreExecute() {
	  if(mDownloadProgressDialog != null) {
       		mDownloadProgressDialog.show();
       		mDownloadProgressDialog.setProgress(0);
       }	   	
  }

  @Override
  protected void onPostExecute(Boolean res) {
	  running = false;
	  if(mDownloadProgressDialog != null) {
       		mDownloadProgressDialog.dismiss();
       		mDownloadProgressDialog = null;
       }
	  // Both streams are closed here on completion; after cancel onCancelled closes them.
	  try {
		minput.close();
		moutput.close();
	  } catch (IOException e) {
			e.printStackTrace();
	  }
   	  // The callback fires only on a true result, so a failed copy still closes the streams and
   	  // dismisses the dialog but reports nothing.
   	  if((res) && (callBack != null)) {
   		  callBack.onCommandDone();
   	  }
   	

  }

	
}
