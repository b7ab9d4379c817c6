/*
 * Applies image effects to one drawable looked up in DrawableManager by the "DRID" extra,
 * finishing with result -2 if that id is missing or unknown. The object is first saved through
 * PhotoObject.saveBitmap. Only when that callback reports 0 does the toolbox appear, the confirm
 * and undo buttons become enabled and fillPreviews build one preview button per effect; any other
 * value ends with result -3. All buttons share onClick, which tells them apart by their Integer
 * tag: the two negative command tags finish (undo after clearing the effect), and any other tag is
 * an effect id passed to applyEffect. The back key clears the effect before finishing, like undo.
 */
package layouts;

import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.LinePageIndicator;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.EffectInfo;
import pritanor.EffectManager;
import pritanor.PhotoObject;
import pritanor.SamplePagerAdapter;

import interfaces.ITouchCallBack;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class EffectsActivity extends Activity implements View.OnClickListener {
	/**
	 * Tags for the confirm and undo buttons; onClick reads every other tag as an effect id, so no
	 * effect id may equal -104 or -103.
	 */
	private static final int UI_SERVICE_COMMAND_OK=-104;
	private static final int UI_SERVICE_COMMAND_UNDO=-103;

    private RelativeLayout topPanel;
    private ImageViewTouch imgView;
    
    private RelativeLayout progressPanel;
    private ProgressBar progressBar;
    private ProgressBar rotateProgressBar;
    
    private RelativeLayout toolBox;
    /**
     * Both move the view 100 px vertically over 200 ms and keep the end position through
     * setFillAfter: show slides down from 100 px above, hide slides up out of place.
     */
    private Animation horizShowAnimation, horizHideAnimation;
    private AdView avEffect;
    
    /**
     * Chooses the layout in fillPreviews: paged rows when portrait, one scrolling list otherwise;
     * read once in onCreate.
     */
    private boolean isPortrait=true;

    private boolean isChanged=false;
    
    /**
     * Set to the tag of the last effect button pressed.
     */
    private int curEffect=EffectInfo.ACT_EFFECT_NONE;
	private LayoutInflater inflator;
    
    /**
     * Source and target of every effect; the preview view is refreshed from its bitmap after each
     * applied effect.
     */
    private BaseDrawable curObject;
    
    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.effect_activity);
		
		   Tracker t = GAnalyticsHelper.getInstance(this).getTracker();

		    // Set screen name.
		    t.setScreenName(getClass().getName());

		    // Send a screen view.
		    t.send(new HitBuilders.AppViewBuilder().build());
		
		avEffect = (AdView) findViewById(R.id.adViewEffect);
		if (GoodsHelper.getInstance(this).isAdsRemoved()){
			avEffect.setVisibility(View.GONE);
		}else{
			AdRequest adRequest = new AdRequest.Builder().build();
			avEffect.loadAd(adRequest);
		}
		
		imgView= (ImageViewTouch) findViewById(R.id.previewImgView);
		topPanel=(RelativeLayout)findViewById(R.id.topPanel);
		progressPanel=(RelativeLayout)findViewById(R.id.progressPanel);
		progressBar=(ProgressBar)findViewById(R.id.progressBar2);
		rotateProgressBar=(ProgressBar)findViewById(R.id.progressBar1);
		toolBox=(RelativeLayout)findViewById(R.id.toolbox);
		
		horizHideAnimation=new TranslateAnimation(0,0,0,-100);
		horizHideAnimation.setDuration(200);
		horizHideAnimation.setFillAfter(true);
		horizShowAnimation=new TranslateAnimation(0,0,-100,0);
		horizShowAnimation.setDuration(200);
		horizShowAnimation.setFillAfter(true);
		
		// -1 means no id was passed; result code -2 reports both this case and an id the manager
		// does not know.
		int drawableId = getIntent().getExtras().getInt("DRID", -1);
		if (drawableId==-1){
			this.setResult(-2);
			this.finish();
			return;
		}
		
		curObject=DrawableManager.getInstance().getObject(drawableId);
		if (curObject==null){
			this.setResult(-2);
			this.finish();
			return;
		}
		imgView.setImageBitmap(curObject.getBitmap());
		
		isPortrait = getResources().getConfiguration().orientation==android.content.res.Configuration.ORIENTATION_PORTRAIT;
		inflator=LayoutInflater.from(this);
		
		ImageButton undoBtn=(ImageButton)findViewById(R.id.undo_btn);
		undoBtn.setTag(UI_SERVICE_COMMAND_UNDO);
		undoBtn.setOnClickListener(this);
		// Both commands stay disabled until saveBitmap reports success, so neither button can be
		// pressed before the save finishes.
		undoBtn.setEnabled(false);
		
		ImageButton confBtn=(ImageButton)findViewById(R.id.confirm_btn);
		confBtn.setTag(UI_SERVICE_COMMAND_OK);
		confBtn.setOnClickListener(this);
		confBtn.setEnabled(false);
		
		// Kept hidden until the save callback fills it and reveals it with a slide up from 100 px
		// below.
		toolBox.setVisibility(View.INVISIBLE);
		
		((PhotoObject)curObject).saveBitmap(rotateProgressBar, new ITouchCallBack() {
			
			@Override
			public void onTouch(int ID) {
				// ID 0 from saveBitmap counts as success; any other value finishes with result -3
				// without showing the tools.
				if (ID==0){
					toolBox.setVisibility(View.VISIBLE);
					TranslateAnimation ani=new TranslateAnimation(0,0,100,0);
					ani.setDuration(200);
					ani.setFillAfter(true);
					toolBox.setAnimation(ani);
					findViewById(R.id.confirm_btn).setEnabled(true);
					findViewById(R.id.undo_btn).setEnabled(true);
					fillPreviews();
				}else{
					EffectsActivity.this.setResult(-3);
					EffectsActivity.this.finish();
				}
			}
		});
	}
	
	private void fillPreviews(){
		// Cleared first so a repeated call does not stack a second set of buttons.
		toolBox.removeAllViews();
        float scale = getResources().getDisplayMetrics().density;
        // Sizes are density-based: with density 2.0 a button is (int)(70*2+0.5)=140 px square with
        // a 4 px margin on each side, and icons are (int)(55*2)=110 px.
        int pixels = (int) (70 * scale + 0.5f);
        int margin=(int) (2 * scale + 0.5f);
		android.widget.LinearLayout.LayoutParams button_Params=new android.widget.LinearLayout.LayoutParams(pixels,pixels);
		button_Params.leftMargin=margin;
		button_Params.topMargin=margin;
		button_Params.rightMargin=margin;
		button_Params.bottomMargin=margin;
		
		int iconSize=(int) (55 * scale);
		
		ArrayList<EffectInfo> btns=EffectManager.getInstance(this).getEffectsList();
		
		if (isPortrait){
			List<View> pages= new ArrayList<View>();
			RelativeLayout mainCont=new RelativeLayout(this);
			RelativeLayout.LayoutParams ret_params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT,android.view.ViewGroup.LayoutParams.MATCH_PARENT);
			mainCont.setLayoutParams(ret_params);
			LinearLayout curPanel=new LinearLayout(this);
			RelativeLayout.LayoutParams panel_Params=new RelativeLayout.LayoutParams(android.view.ViewGroup.LayoutParams.WRAP_CONTENT,android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
			panel_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			curPanel.setLayoutParams(panel_Params);
			
			mainCont.addView(curPanel);
            // Each button takes pixels+2*margin; on a 1080 px wide screen with 148 px slots the
            // loop stops at 7, since 8*148=1184 is not below 1080, and the count never drops below
            // 1.
            int width = getResources().getDisplayMetrics().widthPixels;
            // number of buttons that fit on one page
            int buttonQuantifer=1;
            while ((margin*2+pixels)*(buttonQuantifer+1)<width) buttonQuantifer++;
			for (int i=0; i<btns.size(); i++){
                // A new page starts at every multiple of the per-page count except 0; the last
                // page is added after the loop, so even an empty effect list yields one empty
                // page.
                if ((i%buttonQuantifer==0)&&(i>0)){
					pages.add(mainCont);
					mainCont=new RelativeLayout(this);
					// The same LayoutParams objects are reused for every page and panel.
					mainCont.setLayoutParams(ret_params);
					curPanel=new LinearLayout(this);
					curPanel.setLayoutParams(panel_Params);
					mainCont.addView(curPanel);
				}
				Button newButton= (Button)inflator.inflate(R.layout.tool_button, null);
				newButton.setLayoutParams(button_Params);
				newButton.setVisibility(View.INVISIBLE);
				// The preview is rendered from the current object at iconSize for this button's
				// effect, and the effect id becomes the tag that onClick dispatches on.
				EffectManager.getInstance(this).createPreview(newButton, curObject, iconSize, btns.get(i).effect_id);
				newButton.setText(getText(btns.get(i).text_id));
				newButton.setTag(btns.get(i).effect_id);
				newButton.setOnClickListener(this);
				curPanel.addView(newButton);
			}
			pages.add(mainCont);

			SamplePagerAdapter adapter = new SamplePagerAdapter(pages);
			RelativeLayout rel=(RelativeLayout)inflator.inflate(R.layout.effect_pager, null);
			ViewPager viewPager = (ViewPager)rel.findViewById(R.id.pager); 
			viewPager.setAdapter(adapter);
			// The indicator is bound to the pager, and both start on the first page.
			viewPager.setCurrentItem(0);
			
			
			LinePageIndicator mTitleIndicator = (LinePageIndicator)rel.findViewById(R.id.indicator);
		    	mTitleIndicator.setViewPager(viewPager);
		    	mTitleIndicator.setCurrentItem(0);
			toolBox.addView(rel);
		}else{
			// Landscape puts all buttons in one scrolling container with no paging.
			ScrollView toolScroller=(ScrollView)inflator.inflate(R.layout.tool_scroller, null);
			LinearLayout btnCont=(LinearLayout)toolScroller.findViewById(R.id.btn_container);
			for (int i=0; i<btns.size(); i++){
				Button newButton= (Button)inflator.inflate(R.layout.tool_button, null);
				newButton.setLayoutParams(button_Params);
				newButton.setVisibility(View.INVISIBLE);
				EffectManager.getInstance(this).createPreview(newButton, curObject, iconSize, btns.get(i).effect_id);
				newButton.setText(getText(btns.get(i).text_id));
				newButton.setTag(btns.get(i).effect_id);
				newButton.setOnClickListener(this);
				btnCont.addView(newButton);
			}
			
			toolBox.addView(toolScroller);
		}
	}
    
	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}
	@Override
	public void onPause() {
	    avEffect.pause();
	    super.onPause();
	}
	@Override
	public void onResume() {
	    super.onResume();
	    avEffect.resume();
	}
	@Override
	protected void onDestroy() {
		avEffect.destroy();
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the back key is consumed; any other key returns false.
		boolean retVal=false;
		if (keyCode==KeyEvent.KEYCODE_BACK){
			retVal=true;
			// Back undoes the current effect before closing, like the undo button, and the
			// activity finishes only when the clearing callback fires.
			curObject.clearEffect(progressBar, new ITouchCallBack() {
				@Override
				public void onTouch(int ID) {
					finish();
				}
			});
		}
		return retVal;
	}
	
	@Override
	public void onClick(View v) {
		// Every view that uses this listener must carry an Integer tag, since the tag is cast and
		// switched on.
		switch ((Integer) v.getTag())
		{
			// Confirm finishes without clearing, so the applied effect stays on the object.
			case UI_SERVICE_COMMAND_OK : finish(); break;
			case UI_SERVICE_COMMAND_UNDO : {
				curObject.clearEffect(progressBar, new ITouchCallBack() {
					@Override
					public void onTouch(int ID) {
						finish();
					}
				});
				break;
			}
			default://обычный эффект
			{
				// While the effect runs, the toolbox and top panel are hidden and the progress
				// panel slides in; the callback reverses this and shows the new bitmap.
				curEffect=(Integer) v.getTag();
				toolBox.setVisibility(View.INVISIBLE);
				topPanel.setVisibility(View.INVISIBLE);
				progressPanel.setVisibility(View.VISIBLE);
				progressPanel.setAnimation(horizShowAnimation);
				
				curObject.applyEffect(progressBar, curEffect, new ITouchCallBack() {
					
					@Override
					public void onTouch(int ID) {
						toolBox.setVisibility(View.VISIBLE);
						progressPanel.setVisibility(View.INVISIBLE);
						progressPanel.setAnimation(horizHideAnimation);
						topPanel.setVisibility(View.VISIBLE);
						// The preview shows the result only here, once applyEffect's callback has
						// fired.
						imgView.setImageBitmap(curObject.getBitmap());
					}
				});
				break;
			}
		}

	}
}
