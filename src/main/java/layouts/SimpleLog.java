/*
 * Lists the pictures named in a notification id list held by GCMContainer. The "act" extra picks
 * likes (1) or comments (2), and the matching id list is sent through RequestPicByIDS. The reply
 * of requestType 24 fills the list adapter. Tapping a picture opens it, drops its id from
 * GCMContainer, broadcasts an update and removes the row. The header's clear button empties the
 * whole list, broadcasts and closes the screen.
 */
package layouts;

import Requests.RequestPicByIDS;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;
import core.GCMContainer;

import data.ErrorResponse;
import data.PhotonArray;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.IObjectCallback;
import interfaces.IRequestCallback;

import photofram.es.core.R;

import tools.GAnalyticsHelper;
import tools.SharedBuffer;

import ui.PicturesXLInListAdapter;

public class SimpleLog extends Activity implements IRequestCallback {

	private ListView listView;
	private PicturesXLInListAdapter picsAdapter;
	private RelativeLayout userHeader;
	/**
	 * Stays 0 when there are no extras; for any value other than 1 or 2, no request is sent, the
	 * clear button gets no listener and the list shows only the header.
	 */
	private int action=0;
	private AdView avUserPic;
	
	
    @Override
    public void onCreate(Bundle savedInstanceState) 
    {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.user_pics);  
        
        Core.getInstance().setContext(this);
        
        //GAnalitics record
        Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
        t.setScreenName(this.getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

        //Admob
        avUserPic = (AdView) findViewById(R.id.adViewUserPics);
    	if (Core.getInstance().isAdsHidden())
        	avUserPic.setVisibility(View.GONE);
        else{
        	AdRequest adRequest = new AdRequest.Builder().build();
            avUserPic.loadAd(adRequest);
        }
        
        action = 0;
        
        Bundle extras = getIntent().getExtras();
        if (extras != null)  
        	action = extras.getInt("act");
        
        listView = (ListView) findViewById(R.id.listView1);
        LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; it holds the title and the clear button and is added to the
        // list at the end of onCreate.
        userHeader = (RelativeLayout) layoutInflater.inflate(R.layout.simple_text, null);
        TextView headTxt = (TextView)userHeader.findViewById(R.id.text);
        Button clearBtn = (Button)userHeader.findViewById(R.id.clear_list_btn);
                
        RequestPicByIDS req = new RequestPicByIDS();
        req.addOnOkCallback(this);
        req.addOnFailCallback(this);
        
        switch(action)
        {
        case 1: //Likes
        {
        	// The request is sent before the header is attached; the rows only appear once the
        	// type 24 reply sets the adapter.
        	req.Request(SimpleLog.this, GCMContainer.getInstance().getLikesList());	
        	headTxt.setText("New Likes");
        	clearBtn.setOnClickListener(new View.OnClickListener()
            {
				@Override
					public void onClick(View v)
					{
					GCMContainer.getInstance().clearLikes();
					// The broadcast goes out after the list is cleared, so any receiver for this
					// action sees the emptied state.
					Intent gcmIntent = new Intent("photofram.es.GCM");
					sendBroadcast(gcmIntent);
					finish();
					}
            });
        } break;    
        case 2: //Comments
        {
        	req.Request(SimpleLog.this, GCMContainer.getInstance().getCmntsList());
        	headTxt.setText("New comments");
        	clearBtn.setOnClickListener(new View.OnClickListener()
            {
				@Override
					public void onClick(View v)
					{
					GCMContainer.getInstance().clearCmnts();
					Intent gcmIntent = new Intent("photofram.es.GCM");
					sendBroadcast(gcmIntent);
					finish();
					}
            });
        } break;       
        }
		listView.addHeaderView(userHeader);
    }
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{		
       
    }

	@Override
	public void onNewItems(BaseRequestData data) {
		
	}

	@Override
	public void onRequestOk(BaseRequestData data) {		
		switch (data.requestType) {   
	    	case Core.REQUEST_PIC_BY_ID:
	    		// arr.array holds the pictures returned for the requested ids.
	    		PhotonArray<UPicture> arr=(PhotonArray<UPicture>)data;
	    		picsAdapter = new PicturesXLInListAdapter(this, R.layout.picture_row_xl, 
	    				arr.array, new IObjectCallback(){
					public void onDone(Object id) {
						// The adapter hands back the tapped UPicture itself.
						UPicture cur_element= (UPicture) id;
						switch(action)
						{
						case 1: //Likes
						{
							Intent intent = new Intent(SimpleLog.this, LookLayout.class);
							// The picture is stored in SharedBuffer and only the returned int id
							// travels in the intent; LookLayout reads the picture back by "bufID".
							intent.putExtra("bufID", SharedBuffer.getInstance().push(cur_element));
							startActivityForResult(intent, 300);
							
							// The long id is cast to int before it is removed from the
							// notification list.
							GCMContainer.getInstance().remLike((int)cur_element.id);
							Intent gcmIntent = new Intent("photofram.es.GCM");
							sendBroadcast(gcmIntent);
						} break;    
						case 2: //Comments
						{
							Intent intent = new Intent(SimpleLog.this, CommentsActivity.class);
							intent.putExtra("bufID", SharedBuffer.getInstance().push(cur_element));
							// Asks the comments screen to scroll to its end.
							intent.putExtra("scroll_to_end", true);
							startActivityForResult(intent, 388);
							
							GCMContainer.getInstance().remCmnt((int)cur_element.id);
							Intent gcmIntent = new Intent("photofram.es.GCM");
							sendBroadcast(gcmIntent);
						} break;       
						}
						// The row is removed right after the target screen starts, so coming back
						// shows only the remaining pictures.
						picsAdapter.del_Item(cur_element.id);
				}});
	    		listView.setAdapter(picsAdapter);
	    	break;
	    } 
	}

	@Override
	public void onRequestFail(ErrorResponse badAnsw) 
	{
	}
	
	@Override
 	public void onPause() 
 	{
 	 	avUserPic.pause();
 	 	super.onPause();
 	}
	
	@Override
 	public void onResume() 
 	{
 	 	super.onResume();
 	 	avUserPic.resume();
 	}
	
	@Override
 	public void onDestroy() 
 	{
 	 	avUserPic.destroy();
 	 	super.onDestroy();
 	}
}
