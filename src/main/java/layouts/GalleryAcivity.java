/*
 * Shows the app's saved image files in a grid and opens the tapped file in an external image
 * viewer through ACTION_VIEW. When the viewer returns, the adapter reloads and redraws so the grid
 * matches the current files.
 */
package layouts;

import Adapters.GalleryAdapter;

import DataHelpers.GalleryHelper;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.io.File;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class GalleryAcivity extends Activity implements AdapterView.OnItemClickListener {
	private static final String TAG = "photoframes-hd-GalleryAcivity";
	private GridView gallery;
	private GalleryAdapter ada;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.gallery);
		
		Tracker t = GAnalyticsHelper.getInstance(GalleryAcivity.this).getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		gallery = (GridView) findViewById(R.id.gridview);
		ada = new GalleryAdapter(this);
		gallery.setAdapter(ada);
		gallery.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
		// Files are listed in reverse order
		int selected = GalleryHelper.getInstance(this).getFilesCount()
				- (position) - 1;
		// With 5 files, grid position 0 opens file 4.
		File inf = GalleryHelper.getInstance(this).getFile(selected);
		Intent intent = new Intent();
		intent.setAction(android.content.Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(inf), "image/*");
		
	    // onActivityResult reacts to any return without checking this request code.
	    startActivityForResult(intent, 963);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads regardless of request or result code, so changes made while the viewer was open
		// appear in the grid.
		ada.Refresh();
		ada.notifyDataSetChanged();
	}

}
