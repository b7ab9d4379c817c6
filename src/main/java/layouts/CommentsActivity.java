/*
 * Shows one picture taken from SharedBuffer by the "bufID" extra, with its author image, age and
 * like count, and loads its comments so the user can post and delete them. Every request reports
 * back to onRequestOk or onRequestFail, which branch on the request type. deletedCmnt and sentText
 * carry a comment id and a text from the sending of a request to the handling of its reply.
 * picsAdapter exists only once the list has arrived.
 */
package layouts;

import Requests.RequestAddComment;
import Requests.RequestComments;
import Requests.RequestRemComment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;
import data.PComment;
import data.PhotonArray;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IIDCallback;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import photofram.es.core.R;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

import ui.CommentsAdapter;

public class CommentsActivity extends Activity implements IRequestCallback {

	private RequestComments reqPics;
	private UPicture picture;
	private int bufID;

	private ListView listView;

	private CommentsAdapter picsAdapter;
	private boolean scrollToEnd = false;
	private AdView avComment;
	/**
	 * Id of the comment whose delete request is pending; -1 means none is pending.
	 */
	private int deletedCmnt = -1;
	/**
	 * Text of the last posted comment, kept so that a failed send can restore it.
	 */
	private String sentText = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.comments_layout);

		// Core is given this activity as its context before any request below is made.
		Core.getInstance().setContext(CommentsActivity.this);

		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());
		
		avComment = (AdView) findViewById(R.id.adViewComment);
        if(Core.getInstance().isAdsHidden()) {
            avComment.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            avComment.loadAd(adRequest);
        }

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// -1 stands for an absent bufID. picture then stays null, and the check below closes
			// the activity.
			if (extras.getInt("bufID", -1) != -1) {
				bufID = extras.getInt("bufID");
				picture = (UPicture) SharedBuffer.getInstance().get(bufID);
			}
			scrollToEnd = extras.getBoolean("scroll_to_end", false);
		}
		
		// avComment is already set up at this point, so the lifecycle methods still have it after
		// this early finish.
		if(picture==null || picture.path==null) {
			finish();
			return;
		}

		ImageView imgPic = (ImageView) findViewById(R.id.imgPic);

		ImageHelper.getInstance().setPicture(imgPic, picture.path, null, this);

		imgPic.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CommentsActivity.this, LookLayout.class);
				// Passes the same buffer key, so LookLayout opens this same picture.
				intent.putExtra("bufID", bufID);
				startActivityForResult(intent, 300);
			}
		});

		ImageView usrPic = (ImageView) findViewById(R.id.usrPic);

		UserStorage.getInstance().fillUserField(picture.uid, UserStorage.USER_FIELD_IMG, usrPic, this);
		
		usrPic.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The user's own picture leads to the profile screen, and anyone else's to that
				// user's picture list. Comment authors are routed the same way below.
				if(picture.uid!= Core.getPid()){
					Intent intent = new Intent(CommentsActivity.this, UserPics.class);
					intent.putExtra("id", picture.uid);
					startActivityForResult(intent, 333);
				} else {
					Intent intent = new Intent(CommentsActivity.this, UserProfile.class);
					intent.putExtra("id", Core.getPid());
					startActivityForResult(intent, 200);
				}
			}
		});

		TextView timeTxt = (TextView) findViewById(R.id.time_text);

		timeTxt.setText(FormatTool.getTimeElapsed(CommentsActivity.this, picture.time));
		
		TextView likesTxt = (TextView) findViewById(R.id.textLikesCnt);
		likesTxt.setText(String.valueOf(picture.likes));

		listView = (ListView) findViewById(R.id.listView1);

		Button postBtn = (Button) findViewById(R.id.cmnt_btn);
		postBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Get the edit text value and send it to the api
				EditText txtx = (EditText) findViewById(R.id.editText1);
				// Empty text sends nothing. The field is cleared right after sending, before any
				// reply arrives; a failed send puts the text back.
				if (txtx.getText().toString().length() > 0) {
					sentText = txtx.getText().toString();
					RequestAddComment req = new RequestAddComment();
					req.addOnOkCallback(CommentsActivity.this);
					req.addOnFailCallback(CommentsActivity.this);
					req.Request(CommentsActivity.this, picture.id, txtx.getText().toString());
					txtx.setText("");
				}
			}
		});

		reqPics = new RequestComments();
		reqPics.addOnOkCallback(this);
		reqPics.addOnFailCallback(this);

		reqPics.Request(this, picture.id);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
	}

	@Override
	public void onRequestOk(BaseRequestData data) {
		switch (data.requestType) {
		case Core.REQUEST_PAGEDCOMMENT:
			// Every list reply builds a new adapter, so a reload replaces the list on screen. The
			// adapter gets the picture owner's uid and two callbacks: one asks to delete a
			// comment, the other opens its author.
			picsAdapter = new CommentsAdapter(this, R.layout.comment_row_layout, ((PhotonArray) data).array, picture.uid, new IIDCallback() {
				
				@Override
				public void onDone(final int id) {
					// The confirm stores the id in a field, and case 20 reads it back from this
					// same field.
					new AlertDialog.Builder(CommentsActivity.this).setIcon(android.R.drawable.ic_dialog_alert).setTitle(getResources().getString(R.string.deleting_cmnt_title)).setMessage(getResources().getString(R.string.deleting_cmnt_desc)).setPositiveButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
					    @Override
					    public void onClick(DialogInterface dialog, int which) {
					    	deletedCmnt = id;
					    	if(deletedCmnt!=-1){
					    		RequestRemComment req = new RequestRemComment();
								req.addOnOkCallback(CommentsActivity.this);
								req.addOnFailCallback(CommentsActivity.this);
								req.Request(CommentsActivity.this, deletedCmnt);
					    	}
					    }
					}).setNegativeButton(getResources().getString(R.string.no), null).show();
				}
			}, new IObjectCallback() {
				
				@Override
				public void onDone(Object id) {
					PComment cmnt = (PComment)id;
					if(cmnt.uid!= Core.getPid()){
						Intent intent = new Intent(CommentsActivity.this, UserPics.class);
						intent.putExtra("id", cmnt.uid);
						startActivityForResult(intent, 333);
					} else {
						Intent intent = new Intent(CommentsActivity.this, UserProfile.class);
						intent.putExtra("id", Core.getPid());
						startActivityForResult(intent, 200);
					}
				}
			});
			listView.setAdapter(picsAdapter);
			// With scroll_to_end set, the list keeps jumping to its last row as rows are added.
			if (scrollToEnd)
				listView.setTranscriptMode(ListView.TRANSCRIPT_MODE_ALWAYS_SCROLL);
			picsAdapter.notifyDataSetChanged();
			break;
		case Core.REQUEST_DEL_CMNT:
			// The row with the pending id is removed. deletedCmnt goes back to -1 only after a
			// successful delete reply.
			if (deletedCmnt != -1) {
				picsAdapter.del_Item(deletedCmnt);
				deletedCmnt = -1;
			}
			break;
		case Core.REQUEST_ADD_CMNT:
			// The reply to an add request is itself the new comment.
			PComment cmnt = (PComment)data;
			// Case 21 uses picsAdapter, which is only created by case 19; without it the list is
			// asked for again, and comes with the new comment.
			if (picsAdapter == null) {
				reqPics.Request(this, picture.id);
				break;
			}
			picsAdapter.add_Item(cmnt);
			// Moves the list to its first row after any header.
			listView.setSelectionAfterHeaderView();
			break;
		}
	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		int requestType = badAnsw.requestType;
		// The same toast is shown for every failed request type.
		Toast.makeText(this, getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
		EditText txtx = (EditText) findViewById(R.id.editText1);
		// Text is put back only when the field is still empty, so anything typed since sending is
		// kept.
		if (requestType == Core.REQUEST_ADD_CMNT && txtx.length() == 0)
			txtx.setText(sentText);
	}

	@Override
	public void onNewItems(BaseRequestData data) {
		
	}
	
	@Override
	public void onPause() {
		avComment.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		avComment.resume();
	}
	
	@Override
	public void onDestroy() {
		avComment.destroy();
		super.onDestroy();
	}
}
