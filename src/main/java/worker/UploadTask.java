/*
 * Sends one local file as a multipart POST to the fixed upload endpoint on a background thread.
 * Along with the file it sends the session token and Core.IMAGE_TYPE as the "type" field. Bytes
 * reported by the body are turned into a 0 to 100 value for an optional progress bar. When the
 * task ends, a non-null reply reaches every ok listener, while a null reply sends a "no_response"
 * VolleyError to every error listener.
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

public class UploadTask extends AsyncTask<String, Integer, String> {
	
	/**
	 * Both lists are walked in registration order on the UI thread once the upload ends. Listeners
	 * added after that point are never called.
	 */
	private ArrayList<Response.Listener<String>> onResponseOk = new ArrayList<Response.Listener<String>>();
	private ArrayList<Response.ErrorListener> onResponseError = new ArrayList<Response.ErrorListener>();
	private ProgressBar progressBar;
	
	int lastPercent = 0;
	private long totalSize = 0;
	
	/**
	 * A non-null bar is set to a 0 to 100 range and cleared, matching the percentages published
	 * below.
	 */
	public  UploadTask(Context context, int type, ProgressBar progress) {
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
		// Only the first argument is used, as the path of the file to upload.
		String path = url[0];
		HttpClient httpClient = new DefaultHttpClient();
		HttpContext httpContext = new BasicHttpContext();
		HttpPost httpPost = new HttpPost("https://gallery-host.example/xml/upload.php");
		
		String serverResponse = null;
		try {
			// For example, with totalSize 4000 and trans 1000, the callback publishes (1000 /
			// 4000) * 100 = 25.
			CustomMultiPartEntity multipartContent = new CustomMultiPartEntity(new ProgressListener() {
				
				@Override
				public void transferred(long trans) {
					// Report progress as a percentage of the whole request body
				publishProgress((int) (((trans / (float)totalSize) * 100)));
				}
			});
			
			multipartContent.addPart("token", new StringBody(Core.getSid()));
			multipartContent.addPart("type", new StringBody(String.valueOf(Core.IMAGE_TYPE)));
			
			multipartContent.addPart("uploaded_file", new FileBody(new File(path)));
			
			// Taken once every part is added and before execute, because the progress callbacks
			// fire during sending and divide by this length.
			totalSize = multipartContent.getContentLength();
			
			httpPost.setEntity(multipartContent);
			HttpResponse response = httpClient.execute(httpPost, httpContext);
			serverResponse = EntityUtils.toString(response.getEntity());
			
		} catch (Exception e) {
			// On any exception serverResponse stays null, so onPostExecute takes the error path.
			System.out.println(e);
		}
		// Reached on success and after a caught exception alike, so the client's connections are
		// closed in both cases.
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
