/*
 * Uploads one local file together with the session token as a multipart POST to the fixed
 * upload_ava endpoint, on a background thread. Progress from the request body becomes a percentage
 * for an optional progress bar. When the task ends, the server's reply goes to every ok listener,
 * or a "no_response" error goes to every error listener.
 */
package worker;

import android.content.Context;
import android.os.AsyncTask;
import android.widget.ProgressBar;

import com.android.volley.Response;
import com.android.volley.VolleyError;

import core.Core;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;
import org.apache.http.util.EntityUtils;

public class UploadATask extends AsyncTask<String, Integer, String> {
	
	/**
	 * Read on the UI thread in onPostExecute and called in registration order, so listeners must
	 * be added before the task finishes.
	 */
	private ArrayList<Response.Listener<String>> onResponseOk = new ArrayList<Response.Listener<String>>();
	private ArrayList<Response.ErrorListener> onResponseError = new ArrayList<Response.ErrorListener>();
	private ProgressBar progressBar;
	
	int lastPercent = 0;
	private long totalSize = 0;
	
	
	/**
	 * A non-null bar is reset to 0 out of 100 here, so the percentages published later map
	 * directly onto it.
	 */
	public  UploadATask(Context context, int type, ProgressBar progress) {
		progressBar = progress;
		if (progressBar != null) {
			progressBar.setMax(100);
			progressBar.setProgress(0);
		}
	}
	
	public void addOkCallback(Response.Listener<String> listener) {
		onResponseOk.add(listener);
	}
	
	public void addErrorCallback(Response.ErrorListener listener) {
		onResponseError.add(listener);
	}
	
	private void riseResponseOk(String answer) {

		for(int i = 0; i < onResponseOk.size(); i++)
			onResponseOk.get(i).onResponse(answer);
	}
	
	private void riseResponseError(String answer) {

		for(int i = 0; i < onResponseError.size(); i++)
			onResponseError.get(i).onErrorResponse(new VolleyError(answer));
	}

	
	@Override
	protected void onCancelled() {
		
	}

	@Override
	protected String doInBackground(String... url) {
		// Only the first argument is read, as the path of the file to send.
		String path = url[0];
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost("https://gallery-host.example/xml/upload_ava.php");
		
		String serverResponse = null;
		try {
			// With totalSize 2048 and trans 512, the callback publishes (512 / 2048) * 100 = 25.
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new ProgressListener() {
				
				@Override
				public void transferred(long trans) {
					// Report progress as a percentage of the whole request body
				publishProgress((int) (((trans / (float)totalSize) * 100)));
				}
			});
			
			multipartContent.addPart("token", new StringBody(Core.getSid()));
			multipartContent.addPart("uploaded_file", new FileBody(new File(path)));
			
			// Set after all parts are added and before execute, because the progress callbacks
			// fire while the body is sent and divide by this size.
			totalSize = multipartContent.getContentLength();
			
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
			
		} catch (Exception e) {
			// Any failure leaves serverResponse null, which onPostExecute reports as an error.
			System.out.println(e);
		}
		// Runs after both success and failure, because the catch does not return.
		httpClient.getConnectionManager().shutdown();
		
		return serverResponse;
	}
	
	@Override
	protected void onProgressUpdate(Integer... progress) {
		if (progressBar != null)
		progressBar.setProgress(progress[0]);
	}

	@Override
	protected void onPreExecute() {
		
	}
	
	@Override
    protected void onPostExecute(String res) {
		if (res == null) {
			riseResponseError("no_response");
		}
		else {
			riseResponseOk(res);
		}
    }

}
