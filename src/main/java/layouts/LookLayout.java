/*
 * Shows one picture full screen, with its author, its age, its like count and its comment count.
 * The picture arrives through SharedBuffer under the integer "bufID" extra, and the screen closes
 * at once if no picture with a path is found. onCreate wires up the panels and starts two server
 * requests. Their replies come back through onRequestOk, which switches on requestType to fill in
 * the counts, swap the spinners back to icons and re-enable the panels. Like and unlike requests
 * use the same callback and end in a new like-count request, so the like panel is always rebuilt
 * from the server's latest reply.
 */
package layouts;

import Requests.RequestAddLike;
import Requests.RequestCommentsCount;
import Requests.RequestLikesCount;
import Requests.RequestRemLike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PLike;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import photofram.es.core.R;

import quickaction.ActionItemCO;
import quickaction.QuickActionCO;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

public class LookLayout extends Activity implements IRequestCallback {
	private UPicture picture;
	/**
	 * Set in the like-count reply rather than in onCreate, because the heart icon is hidden behind
	 * its spinner until then.
	 */
	private ImageView heartBtn;
	private ImageView cmntBtn;
	private RelativeLayout likesPanel;
	private RelativeLayout cmntPanel;
	private RelativeLayout authorPanel;
	private Button shareBtn;
	private Button menuBtn;
	private Button wrapBtn;
	/**
	 * Kept so the comments screen can be given the same buffer id and read the same picture
	 * object.
	 */
	private int bufID;
	private AdView avLook;

	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
        setContentView(R.layout.look_layout);
        
        //GAnalitics record
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

        //Admob
        avLook= (AdView) this.findViewById(R.id.adViewLook);
    	if (Core.getInstance().isAdsHidden())
        	avLook.setVisibility(View.GONE);
        else{
        	AdRequest adRequest = new AdRequest.Builder().build();
            avLook.loadAd(adRequest);
        }

        //Button leave activity
        wrapBtn=(Button) findViewById(R.id.wrap_btn);
        wrapBtn.setOnClickListener(new OnClickListener()
        {      	
			@Override
			public void onClick(View v)
			{
				finish();
			}
        });
        
		//Hide the picture progress bar until loading starts
		findViewById(R.id.progressBar1).setVisibility(View.INVISIBLE);

		//Retrive input params
        Bundle extras = getIntent().getExtras();     
        if (extras != null){  
            // -1 marks a missing extra; a real id is read a second time and used to fetch the
            // picture from the shared buffer.
            if (extras.getInt("bufID", -1)!=-1){
            	bufID = extras.getInt("bufID");     
            	picture = (UPicture)SharedBuffer.getInstance().get(bufID);
            }
        } 
        // Every later step reads fields of picture, so without a picture or a path the activity
        // finishes before touching any of them.
        if (picture == null || picture.path == null) {
        	finish();
        	return;
        }
        
		//Load bitmap
		ImageViewTouch iv=(ImageViewTouch) findViewById(R.id.previewImgView);
		ProgressBar progress=(ProgressBar)findViewById(R.id.progressBar1);
		ImageHelper.getInstance().setPicture(iv, picture.path,progress, this);
				
		//Animation preparation
		TranslateAnimation animFromAbove = new TranslateAnimation(0 ,0 ,-100 ,0); 
		animFromAbove.setDuration(500); 
		animFromAbove.setFillAfter(true); 
		
		TranslateAnimation animFromBelow = new TranslateAnimation(0 ,0 ,100 ,0); 
		animFromBelow.setDuration(500); 
		animFromBelow.setFillAfter(true);
		
		wrapBtn.setAnimation(animFromBelow);
		
		//Autor ava & name & time elapsed
		ImageView authFace =(ImageView)   findViewById(R.id.imageFace);
		TextView  authNeme =(TextView)    findViewById(R.id.textAuthorName);
		TextView  textTimeEl = (TextView) findViewById(R.id.textTimeElapsed);
		// The author's face goes into the image view and the name into the text view, both looked
		// up by picture.uid.
		UserStorage.getInstance().fillUserField(picture.uid, UserStorage.USER_FIELD_IMG, authFace, this);
		UserStorage.getInstance().fillUserField(picture.uid, UserStorage.USER_FIELD_NAME, authNeme, this);
		textTimeEl.setText(FormatTool.getTimeElapsed(this, picture.time));
		
		//Share btn listener
		shareBtn=(Button) findViewById(R.id.share_btn);
		shareBtn.setAnimation(animFromAbove);
		shareBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {    
				Tracker t = GAnalyticsHelper.getInstance(LookLayout.this).getTracker();
        		t.send(new HitBuilders.EventBuilder()
        		.setCategory(getResources().getString(R.string.ga_event_category_social_engine))
        		.setAction(getResources().getString(R.string.ga_event_action_click_social))
        		.setLabel(getResources().getString(R.string.ga_event_label_social_share_common))
        		.build());
                // Only picture.link is sent, as plain text, and the system chooser lets the user
                // pick the app that receives it.
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);  
                emailIntent.setType("text/plain");  
                emailIntent.putExtra(android.content.Intent.EXTRA_TEXT , picture.link);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
                Intent i = Intent.createChooser(emailIntent, getString(R.string.share_title));  
                if(!i.getClass().equals(LookLayout.class)){  
                	startActivity(i);
                }
            }
          });
		
		//Like panel
        likesPanel = (RelativeLayout)findViewById(R.id.likePanel);
		likesPanel.setAnimation(animFromBelow);
		
		//Menu button
		menuBtn=(Button) findViewById(R.id.menu_btn);
		menuBtn.setAnimation(animFromAbove);	
		menuBtn.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {    
				ShowMenu(v);
            }
          });
		
		//Comments panel
		cmntPanel = (RelativeLayout)findViewById(R.id.cmntPanel);
		cmntPanel.setAnimation(animFromBelow);
		cmntPanel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {    
				Intent intent = new Intent(LookLayout.this, CommentsActivity.class);
				intent.putExtra("bufID", bufID);
				// 388 is the only request code that onActivityResult reacts to; when the comments
				// screen closes, the comment count is read again.
				startActivityForResult(intent, 388);    
            }
          });
		
		//Author panel
		authorPanel = (RelativeLayout)findViewById(R.id.authorPanel);
		authorPanel.setAnimation(animFromAbove);
		authorPanel.setOnClickListener(new View.OnClickListener(){
			public void onClick(View v) {    
				Intent intent = new Intent(LookLayout.this, UserPics.class);
				intent.putExtra("id", picture.uid);
				// The result for code 333 falls into the ignored default branch of
				// onActivityResult.
				startActivityForResult(intent, 333);    
            }
          });
		
		//Refresh photo info
		RefreshLikesInfo();
		RefreshCmntInfo();
    }
	
	//Show report menu
	private void ShowMenu(View anchor){
		final int REPORT = 1;
		final ActionItemCO addRepBtn=new ActionItemCO(REPORT, getString(R.string.report_abuse), 
				getResources().getDrawable(R.drawable.report_btn_img));
		addRepBtn.setSticky(true);
		final QuickActionCO quickAction = new QuickActionCO(this, 1);
		quickAction.addActionItem(addRepBtn);
		quickAction.setOnActionItemClickListener(new QuickActionCO.OnActionItemClickListener() {        
		    public void onItemClick(QuickActionCO source, int pos, int actionId) 
		    {   
		        // Switches on the item position rather than actionId; the report item is the only
		        // one, so it sits at position 0 and opens the abuse screen for picture.id.
		        switch (pos) 
		        {
			        case 0:
				        	Intent intent = new Intent(LookLayout.this, AbuseLayout.class);
				        	intent.putExtra("picID", picture.id);
							startActivityForResult(intent, 700);
			            break;
		        }

		        source.dismiss();
		    }
		});
		quickAction.setOnDismissListener(new QuickActionCO.OnDismissListener() {        
		    public void onDismiss() 
		    {

		    }
		});
		quickAction.show(anchor);
	}
	
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
	    // Only the comments screen's return triggers a refresh; results from the author and abuse
	    // screens are ignored.
	    switch(requestCode) {
        	case 388:
        		RefreshCmntInfo();
                break;
            default:
                break;
        }
	}
	
	@Override
 	public void onPause() 
 	{
 	 	avLook.pause();
 	 	super.onPause();
 	}
	
	@Override
 	public void onResume() 
 	{
 	 	super.onResume();
 	 	avLook.resume();
 	}
	
	@Override
 	public void onDestroy() 
 	{
 	 	avLook.destroy();
 	 	super.onDestroy();
 	}
    
	@Override
	public void onNewItems(BaseRequestData data) {
	}

	@Override
	public void onRequestOk(BaseRequestData data) 
	{
		// Types 7 and 8 only start a new like-count request. Type 9 carries a PLike with the count
		// and whether the current user likes the picture. Type 22 carries a CVarContainer whose
		// "cnt" value is the comment count.
		switch (data.requestType) {
			case Core.REQUEST_DO_LIKE:
				RefreshLikesInfo();
				break;
			case Core.REQUEST_UN_LIKE:
				RefreshLikesInfo();
				break;
			case Core.REQUEST_LIKE_INFO: {
				PLike like=(PLike) data;
				TextView liCount = (TextView) findViewById(R.id.textLikesCnt);
				liCount.setText(String.valueOf(like.likersCnt));
				// Enters from 100 px above, which undoes the 100 px downward slide started in
				// RefreshLikesInfo, so the new count drops back into place.
				Animation animation = new TranslateAnimation
						(0, 0, -100, 0); 
				animation.setDuration(500); 
				animation.setFillAfter(true); 
				liCount.setAnimation(animation);
				heartBtn=(ImageView)findViewById(R.id.imageHeart); //need cause now visible it's progress bar
				ProgressBar heartProgress=(ProgressBar)findViewById(R.id.imageHeartProgress);
				heartBtn.setVisibility(View.VISIBLE);
				heartProgress.setVisibility(View.INVISIBLE);
				// The panel was disabled while the request ran; each reply also replaces the click
				// listener, so the panel's action always matches the latest like state.
				likesPanel.setEnabled(true);
				if (Core.getInstance().isSigned())
				{
					// like.my true shows the filled heart and a click removes the like; otherwise
					// a click adds one. Either way the spinner shows until the reply triggers a
					// new count request that comes back into this branch.
					if (like.my)
					{
						heartBtn.setImageResource(R.drawable.heart);
						likesPanel.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {   
								if (picture.id!=0L){
									startRotateHeart();
									likesPanel.setEnabled(false);
									RequestRemLike reqLike = new RequestRemLike();
									reqLike.addOnOkCallback(LookLayout.this);
									reqLike.addOnFailCallback(LookLayout.this);
									reqLike.Request(picture.id);
								}
			       			}
			       		});
					}
					else
					{
						heartBtn.setImageResource(R.drawable.heart_1);		
						likesPanel.setOnClickListener(new View.OnClickListener(){
							public void onClick(View v) {   
								if (picture.id!=0L){
								startRotateHeart();
								likesPanel.setEnabled(false);
								RequestAddLike reqLike = new RequestAddLike();
								reqLike.addOnOkCallback(LookLayout.this);
								reqLike.addOnFailCallback(LookLayout.this);
								reqLike.Request(picture.id);
								}
							}
						});
					}
				}
				else
				{
					// When the user is not signed in, a click opens a session; once it completes,
					// the likes are read again so the heart reflects the signed-in user, and a
					// toast confirms the login.
					heartBtn.setImageResource(R.drawable.heart_1);
					likesPanel.setOnClickListener(new View.OnClickListener(){
						public void onClick(View v) {  
							Core.getInstance().openSession(new ICommandDoneCallback(){
								
								@Override
								public void onCommandDone() {
									RefreshLikesInfo();
									Toast.makeText(LookLayout.this, 
											"Login successful", Toast.LENGTH_SHORT)
											.show();										
								}
							});		
						}
					});
				}
			break;
		}
		case Core.REQUEST_CMNT_COUNT:{
			CVarContainer cv = (CVarContainer) data;
			TextView coCount = (TextView) findViewById(R.id.textCmntCnt);
			// A reply without "cnt" shows 0.
			coCount.setText(String.valueOf(cv.getInt("cnt", 0)));
			Animation cmntAnim = new TranslateAnimation
					(0, 0, -100, 0); 
			cmntAnim.setDuration(500); 
			cmntAnim.setFillAfter(true); 
			coCount.setAnimation(cmntAnim);
			// Looked up again here because the spinner, not the icon, is currently visible.
			cmntBtn = (ImageView) findViewById(R.id.imageCmnt); //need cause now visible it's progress bar
			ProgressBar cmntProgress = (ProgressBar) findViewById(R.id.imageCmntProgress);
			cmntBtn.setVisibility(View.VISIBLE);
			cmntProgress.setVisibility(View.INVISIBLE);
			cmntPanel.setEnabled(true);
			break;
		}
		}
	}
	
	/**
	 * Slides the count 100 px down and keeps it there, shows the spinner and disables the panel,
	 * so a second click is impossible until the type 9 reply, or a failure, re-enables it.
	 */
	private void RefreshLikesInfo(){
		if (picture.id!=0L){
			startRotateHeart();
			TextView tv=(TextView) findViewById(R.id.textLikesCnt);
			likesPanel.setEnabled(false);
			Animation animation = new TranslateAnimation
					(0, 0, 0, 100); 
			animation.setDuration(500); 
			animation.setFillAfter(true); 
			tv.setAnimation(animation);
			RequestLikesCount reqLikesInfo = new RequestLikesCount();
			reqLikesInfo.addOnOkCallback(LookLayout.this);
			reqLikesInfo.addOnFailCallback(LookLayout.this);
			reqLikesInfo.Request(picture.id);
		}
	}
	
	/**
	 * Mirrors RefreshLikesInfo for comments; the type 22 reply reverses each of these steps.
	 */
	private void RefreshCmntInfo(){
		if (picture.id!=0L){
			startRotateCmnt();
			TextView tv=(TextView) findViewById(R.id.textCmntCnt);
			cmntPanel.setEnabled(false);
			Animation animation = new TranslateAnimation
					(0, 0, 0, 100); 
			animation.setDuration(500); 
			animation.setFillAfter(true); 
			tv.setAnimation(animation);
			RequestCommentsCount reqCmntInfo = new RequestCommentsCount();
			reqCmntInfo.addOnOkCallback(LookLayout.this);
			reqCmntInfo.addOnFailCallback(LookLayout.this);
			reqCmntInfo.Request(picture.id);
		}
	}
	
	/**
	 * Hides the icon and shows the spinner in its place; onRequestOk or onRequestFail swaps them
	 * back.
	 */
	private void startRotateCmnt(){
		ImageView iv=(ImageView) findViewById(R.id.imageCmnt); 
		ProgressBar progress=(ProgressBar) findViewById(R.id.imageCmntProgress);
		iv.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}
	private void startRotateHeart(){
		ImageView iv=(ImageView) findViewById(R.id.imageHeart); 
		ProgressBar progress=(ProgressBar) findViewById(R.id.imageHeartProgress);
		iv.setVisibility(View.INVISIBLE);
		progress.setVisibility(View.VISIBLE);
	}
	
	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		// Shows the server's error code and message as a short toast.
		Toast.makeText(this, badAnsw.code + " " + badAnsw.msg, Toast.LENGTH_SHORT).show();
		// The failed request's icon comes back in place of its spinner, and its panel takes taps again.
		if (badAnsw.requestType == Core.REQUEST_CMNT_COUNT) {
			findViewById(R.id.imageCmnt).setVisibility(View.VISIBLE);
			findViewById(R.id.imageCmntProgress).setVisibility(View.INVISIBLE);
			cmntPanel.setEnabled(true);
		} else {
			findViewById(R.id.imageHeart).setVisibility(View.VISIBLE);
			findViewById(R.id.imageHeartProgress).setVisibility(View.INVISIBLE);
			likesPanel.setEnabled(true);
			// Without a like count the like state is unknown, so a tap asks for the count again.
			if (badAnsw.requestType == Core.REQUEST_LIKE_INFO)
				likesPanel.setOnClickListener(new View.OnClickListener(){
					public void onClick(View v) {
						RefreshLikesInfo();
					}
				});
		}
	}
}
