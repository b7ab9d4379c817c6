/*
 * Shows one user's profile header and a paged list of that user's pictures. The user id comes from
 * the "id" extra and feeds both the header fields from UserStorage and a RequestPicByOwnerPaged
 * request. The pictures adapter shares that request's data. PagedAdapter ties the request,
 * adapter, list and loading footer together. Tapping a picture stores it in SharedBuffer and opens
 * LookLayout with the buffer id. A banner ad loads unless ads are hidden, and its pause, resume
 * and destroy follow the activity lifecycle.
 */
package layouts;

import Requests.RequestPicByOwnerPaged;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import java.util.ArrayList;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.PagedAdapter;
import tools.SharedBuffer;
import tools.UserStorage;

import ui.PicturesXLInListAdapter;

public class UserPics extends Activity implements IRequestCallback {

	private ListView listView;
	private RelativeLayout userHeader;
	private LinearLayout userFooter;
	private PicturesXLInListAdapter picsAdapter;
	
	private RequestPicByOwnerPaged reqPics;
	
	private PagedAdapter uploadedController;
		
	private AdView avUserPic;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_pics);

		Core.getInstance().setContext(this);
		
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName("User Pics Activity");
		// The second call replaces the first, so hits carry the class name.
		t.setScreenName(getClass().getName());
		
		t.send(new HitBuilders.AppViewBuilder().build());
		
		avUserPic = (AdView) findViewById(R.id.adViewUserPics);

		// With ads hidden the banner is removed and no ad request is made.
		if (Core.getInstance().isAdsHidden())
			avUserPic.setVisibility(View.GONE);
		else {
			AdRequest adRequest = new AdRequest.Builder().build();
			avUserPic.loadAd(adRequest);
		}
		
		Bundle extras = getIntent().getExtras();
		// Without extras the id stays 0; Bundle.getInt also returns 0 when "id" is absent.
		int userID = 0;
		if (extras != null) {
			userID = extras.getInt("id");	
		}

		listView = (ListView) findViewById(R.id.listView1);
		LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent; it is attached only through addHeaderView.
		userHeader = (RelativeLayout) layoutInflater.inflate(R.layout.user_row_layout, null);
		
		// The USER_FIELD_* codes pick which user field fills each header view.
		UserStorage.getInstance().fillUserField(userID,UserStorage.USER_FIELD_IMG,
				userHeader.findViewById(R.id.usrPic),this);
		
		UserStorage.getInstance().fillUserField(userID,UserStorage.USER_FIELD_NAME,
				userHeader.findViewById(R.id.user_name),this);
		
		UserStorage.getInstance().fillUserField(userID,UserStorage.USER_FIELD_LIKES,
				userHeader.findViewById(R.id.textLikesCnt),this);
		
		UserStorage.getInstance().fillUserField(userID,UserStorage.USER_FIELD_UPLOADS,
				userHeader.findViewById(R.id.textUploadsCnt),this);
		
		
		// Added before the list is handed to PagedAdapter; older Android versions require headers
		// before an adapter is set.
		listView.addHeaderView(userHeader);
							

		userFooter = (LinearLayout) layoutInflater.inflate(
				R.layout.loading, null);

		reqPics  = new RequestPicByOwnerPaged();
		ArrayList<RequestParam> params = new ArrayList<RequestParam>();
		// The request is limited to pictures owned by this user id.
		params.add(new RequestParam("uid", userID));
		reqPics.Init(params);
		reqPics.addOnOkCallback(this);
		
		picsAdapter = new PicturesXLInListAdapter(
				this, R.layout.picture_row_xl, reqPics.getData(),
				new IObjectCallback() {
					@Override
					public void onDone(Object id) {

						UPicture cur_element = (UPicture) id;
						Intent intent = new Intent(UserPics.this,
								LookLayout.class);
						// The picture travels through SharedBuffer, and only the returned buffer
						// id goes into the intent.
						intent.putExtra("bufID",SharedBuffer.getInstance().push(cur_element));
						// Request code 300; results are ignored because onActivityResult is empty.
						startActivityForResult(intent,
								300);
					}
				});
		
		// Kept in a field so the paging controller stays referenced for the activity's life.
		uploadedController = new PagedAdapter(reqPics,picsAdapter,listView,userFooter); 
		

	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		

	}

	@Override
	public void onRequestOk(BaseRequestData data) {

		switch (data.requestType) {

		default:
			break;

		}

	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {

	}

	@Override
	public void onNewItems(BaseRequestData data) {

	}

	@Override
	public void onPause() {

		// The ad is paused before the activity pauses and resumed after it resumes.
		avUserPic.pause();

		super.onPause();
	}

	@Override
	public void onResume() {

		super.onResume();

		avUserPic.resume();
	}

	@Override
	public void onDestroy() {

		// Releases the banner before the activity is destroyed.
		avUserPic.destroy();

		super.onDestroy();
	}
}
