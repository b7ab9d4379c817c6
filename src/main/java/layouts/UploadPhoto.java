/*
 * Uploads one image file, shows its preview and then lets the user share the returned link. The
 * path comes from the "path" extra, and the upload starts immediately in onCreate with this
 * activity as both success and failure callback. On success the picture is cached, RESULT_OK is
 * set, and Core's pending upload callback runs once and is cleared. The share link is then stored
 * and the spinner is swapped for the share button. On failure the screen returns RESULT_CANCELED,
 * finishes and shows a toast.
 */
package layouts;

import Requests.ImageUploader;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.io.File;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.ImageStorage;

public class UploadPhoto extends Activity implements IRequestCallback {

	private String pathToImg = "";

	/**
	 * Static, so it is shared by every instance; it is set only by a successful upload.
	 */
	private static String link;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.upload_layout);

		// Core is pointed at this activity before the upload begins.
		Core.getInstance().setContext(this);

		String path = "";

		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		
		t.send(new HitBuilders.AppViewBuilder().build());

		// On a fresh instance pathToImg is still empty, so the path is read from the extras; with
		// no extras both stay empty.
		if (pathToImg.length() > 0)
			path = pathToImg;
		else {

			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				path = extras.getString("path");
				pathToImg = path;
			}

		}

		ImageView iv = (ImageView) findViewById(R.id.previewImgView);
		iv.setImageBitmap(BitmapFactory.decodeFile(path));

		ImageUploader uploader = new ImageUploader();
		uploader.addOnOkCallback(this);
		uploader.addOnFailCallback(this);

		ProgressBar progg = (ProgressBar) findViewById(R.id.progressBar1);
		// The uploader drives the progress bar and reports through onRequestOk or onRequestFail.
		uploader.Upload(this, pathToImg, progg);
		
		Button uploBtn = (Button) findViewById(R.id.share_btn);
		if (uploBtn != null)
			uploBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Sharing happens only after a non-empty link has arrived from the upload.
					if (link.length() > 0) {
						Tracker t = GAnalyticsHelper.getInstance(UploadPhoto.this).getTracker();
						t.send(new HitBuilders.EventBuilder()
						    .setCategory(getResources().getString(R.string.ga_event_category_social_engine))
						    .setAction(getResources().getString(R.string.ga_event_action_click_social))
						    .setLabel(getResources().getString(R.string.ga_event_label_social_share_posted))
						    .build());
						Intent emailIntent = new Intent(
								android.content.Intent.ACTION_SEND);

						emailIntent.setType("text/plain");

						emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
								link);

						emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						// The plain-text link is sent through a system chooser titled with
						// share_title.
						Intent i = Intent.createChooser(emailIntent,
								getString(R.string.share_title));
						if (!i.getClass().equals(ViewPicLayout.class))
							startActivity(i);
					}
				}
			});
	}

	public void onRequestOk(BaseRequestData data) {

		UPicture pic = (UPicture) data;
		if (pic != null) {

			// The cache folder is Core.FOLDER_NAME under external storage; the entry ties the
			// server path to the local file.
			String prePath = Environment.getExternalStorageDirectory()
					+ File.separator + Core.FOLDER_NAME + File.separator;
			ImageStorage.addToCache(prePath, pic.path, pathToImg);

			setResult(Activity.RESULT_OK);
			// The pending callback runs at most once and is then cleared, so a later upload cannot
			// trigger it again.
			if (Core.getInstance().getUploadFCallback() != null)
				Core.getInstance().getUploadFCallback().onCommandDone();
			Core.getInstance().clearUploadFCallback();

			link = pic.link;

			// The spinner is removed and the share button revealed only after the link is known.
			findViewById(R.id.progressBar1).setVisibility(View.GONE);
			findViewById(R.id.share_btn).setVisibility(View.VISIBLE);

		}

	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {

		// The result is set and the screen finished before the failure toast is shown.
		setResult(Activity.RESULT_CANCELED);
		finish();

		Toast.makeText(this, getString(R.string.wrong_auth_serv_error),
				Toast.LENGTH_SHORT).show();

	}

	@Override
	public void onNewItems(BaseRequestData data) {

	}

}
