/*
 * Lets the user pick a bokeh overlay for one picture held in FrameCanvas.wholes, set its alpha,
 * and then keep or drop it. onCreate looks up the picture by the "id" extra, wires the alpha
 * SeekBar and builds the preview buttons through fillPreviews. Each button's tag is a bokeh index;
 * onClick passes it to BokehHelper.getBokeh, whose callback stores the bitmap on the picture and
 * calls RenderWhole. The picture object is changed in place, so confirming only finishes, while
 * undo and Back call clearBokeh first.
 */
package layouts;

import DataHelpers.GoodsHelper;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.Bitmap;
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
import android.widget.SeekBar;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.LinePageIndicator;

import pritanor.BokehHelper;
import pritanor.FrameCanvas;
import pritanor.SamplePagerAdapter;

import interfaces.IEffectCallBack;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.List;

import photofram.es.R;

import tools.GAnalyticsHelper;

public class BokehActivity extends Activity implements View.OnClickListener {

	private ImageViewTouch imgView;

	private LayoutInflater inflator;

	private boolean isPortrait = true;

	private boolean isChanged = false;

	private SeekBar alfaSeek;
	private RelativeLayout topPanel;
	private ProgressBar progressBar;
	private ProgressBar rotateProgressBar;
	private RelativeLayout progressPanel;
	private RelativeLayout toolBox;
	private AdView avBokeh;

	/**
	 * Command tags are negative so they never clash with the preview buttons' tags, which are
	 * bokeh indices from 0 up; onClick tells them apart by the tag alone.
	 */
	private static final int UI_SERVICE_COMMAND_UNDO = -103;
	private static final int UI_SERVICE_COMMAND_OK = -104;

	private Animation horizHideAnimation;
	private Animation horizShowAnimation;
	private int curBokehIndex = -1;
	private FrameCanvas.WholePicture whole;

	/**
	 * Draws the base surface onto the picture's canvas, then the bokeh bitmap, if there is one, on
	 * top with its own matrix and paint. An alpha change therefore shows without rebuilding
	 * anything, and invalidating imgView makes the view repaint.
	 */
	private void RenderWhole() {
		// Nothing can be drawn until the picture has been found and has a surface.
		if(whole==null || whole.surface == null)
			return;
		whole.surface.Draw(whole.c);
		if(whole.bokeh!=null){
			whole.c.drawBitmap(whole.bokeh, whole.bokehMtrx, whole.bokehPaint);
		}
        imgView.invalidate();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);

		setContentView(R.layout.bokeh_activity);

		Tracker t = GAnalyticsHelper.getInstance(BokehActivity.this).getTracker();
        t.setScreenName(getClass().getName());
        t.send(new HitBuilders.AppViewBuilder().build());

        imgView = (ImageViewTouch) findViewById(R.id.previewImgView);
		topPanel = (RelativeLayout) findViewById(R.id.topPanel);
		progressPanel = (RelativeLayout)findViewById(R.id.progressPanel);
		progressBar = (ProgressBar)findViewById(R.id.progressBar2);
		rotateProgressBar  = (ProgressBar)findViewById(R.id.progressBar1);
		toolBox = (RelativeLayout) findViewById(R.id.toolbox);
		alfaSeek = (SeekBar)findViewById(R.id.seekBar1);
		// The ad view is found before either early finish below, so onPause, onResume and
		// onDestroy still have it when the activity closes at once.
		avBokeh = (AdView) findViewById(R.id.adViewBokeh);

		if(GoodsHelper.getInstance(BokehActivity.this).isAdsRemoved()) {
            avBokeh.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            avBokeh.loadAd(adRequest);
        }

		horizHideAnimation = new TranslateAnimation(0.0f, 0.0f, 0.0f, -100.0f);
		horizHideAnimation.setDuration(200);
		horizHideAnimation.setFillAfter(true);
		horizShowAnimation = new TranslateAnimation(0.0f, 0.0f, -100.0f, 0.0f);
		horizShowAnimation.setDuration(200);
		horizShowAnimation.setFillAfter(true);
		

		// A missing id, or an id with no entry in FrameCanvas.wholes, ends the activity with
		// result -2 before any listener or button is set up.
		int wholeId = getIntent().getExtras().getInt("id", -1);
		if (wholeId == -1) {
			setResult(-2);
			finish();
			return;
		}
		whole = FrameCanvas.wholes.get(wholeId);
		if (whole == null) {
			setResult(-2);
			finish();
			return;
		}
		
		// Alpha runs from 0 to 255. The current value is set before the listener is attached, so
		// opening the screen does not call setAlpha.
		alfaSeek.setMax(255);
		alfaSeek.setProgress(whole.bokehAlpha);
		
		alfaSeek.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) { }
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				// Every reported progress change sets the alpha and redraws the whole picture
				// once.
				whole.setAlpha(progress);
				RenderWhole();
			}
		});
		

		// The picture is drawn before its bitmap is handed to imgView, so the first frame already
		// shows any bokeh the picture had.
		RenderWhole();
		imgView.setImageBitmap(whole.bmp);
		
		isPortrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;

		inflator = LayoutInflater.from(BokehActivity.this);

		ImageButton cmdBtn = (ImageButton) findViewById(R.id.undo_btn);
		cmdBtn.setTag(UI_SERVICE_COMMAND_UNDO);
		cmdBtn.setOnClickListener(this);
		cmdBtn.setEnabled(false);

		cmdBtn = (ImageButton) findViewById(R.id.confirm_btn);
		cmdBtn.setTag(UI_SERVICE_COMMAND_OK);
		cmdBtn.setOnClickListener(this);
		cmdBtn.setEnabled(false);

		toolBox.setVisibility(View.VISIBLE);

		// The toolbox slides up from 100 pixels below into place over 200 ms and stays there
		// because fill-after is set.
		Animation ani = new TranslateAnimation(0.0f, 0.0f, 100.0f, 0.0f);
		ani.setDuration(200);
		ani.setFillAfter(true);

		toolBox.setAnimation(ani);

		findViewById(R.id.confirm_btn).setEnabled(true);
		findViewById(R.id.undo_btn).setEnabled(true);

		fillPreviews();
	}
	
	/**
	 * Rebuilds the toolbox with one preview button per bokeh counted by BokehHelper. Each button
	 * is tagged with its index and uses this activity as its click listener. The layout is paged
	 * rows in portrait and a single scroller otherwise.
	 */
	private void fillPreviews(){
		toolBox.removeAllViews();

		final float scale = getResources().getDisplayMetrics().density;
		// Sizes in dp are converted to pixels with rounding: at density 2.0 a button is 70*2+0.5 =
		// 140 px, the margin is 4 px and the icon 120 px.
		int pixels = (int) (70 * scale + 0.5f);
		int margin = (int) (2 * scale + 0.5f);
		LinearLayout.LayoutParams button_Params = new LinearLayout.LayoutParams(pixels, pixels);
		button_Params.leftMargin = margin;
		button_Params.topMargin = margin;
		button_Params.rightMargin = margin;
		button_Params.bottomMargin = margin;

		int iconSize = (int) (60 * scale);
		
		int bokehCount = BokehHelper.getInstance(this).getCount();
		
		if (isPortrait) {
			List<View> pages = new ArrayList<View>();
			
			RelativeLayout mainCont = new RelativeLayout(BokehActivity.this);
			RelativeLayout.LayoutParams ret_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
					RelativeLayout.LayoutParams.MATCH_PARENT);
			mainCont.setLayoutParams(ret_params);
			

			LinearLayout curPanel = new LinearLayout(BokehActivity.this);

			RelativeLayout.LayoutParams panel_Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
					RelativeLayout.LayoutParams.WRAP_CONTENT);
			panel_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			curPanel.setLayoutParams(panel_Params);
			
			mainCont.addView(curPanel);
			
			int width = getResources().getDisplayMetrics().widthPixels;

			// how many buttons fit on one page across the screen width
			int buttonQuantifer = 1;
			// Each slot is a button plus both side margins. The loop stops before n+1 slots would
			// reach the width, so a page holds at least one button. With a 1080 px width and 148
			// px slots, 8*148 = 1184 is not below 1080, so a page holds 7.
			while ((margin * 2 + pixels) * (buttonQuantifer + 1) < width) {
				buttonQuantifer++;
			}

			for (int i = 0; i < bokehCount; i++) {
				// A new page starts at each multiple of the per-page count after 0, so 16 bokehs
				// at 7 per page give pages of 7, 7 and 2. The last page is added after the loop,
				// so zero bokehs still yield one empty page.
				if (i % buttonQuantifer == 0 && i > 0) {
					pages.add(mainCont);
					mainCont = new RelativeLayout(BokehActivity.this);
					mainCont.setLayoutParams(ret_params);
					
					curPanel = new LinearLayout(BokehActivity.this);
					curPanel.setLayoutParams(panel_Params);

					mainCont.addView(curPanel);
				}
				// Buttons are added invisible; getThumb receives the button, its index and the
				// icon size in pixels.
				Button newButton = (Button) inflator.inflate(R.layout.tool_button, null);
				newButton.setLayoutParams(button_Params);
				newButton.setVisibility(View.INVISIBLE);

				BokehHelper.getInstance(BokehActivity.this).getThumb(newButton, i, iconSize);

				newButton.setTag(i);
				newButton.setOnClickListener(this);

				curPanel.addView(newButton);
			}
			pages.add(mainCont);
			
			SamplePagerAdapter adapter = new SamplePagerAdapter(pages);
			RelativeLayout rel = (RelativeLayout) inflator.inflate(R.layout.effect_pager, null);

			ViewPager viewPager = (ViewPager) rel.findViewById(R.id.pager);
			viewPager.setAdapter(adapter);
			viewPager.setCurrentItem(0);

			LinePageIndicator mTitleIndicator = (LinePageIndicator) rel.findViewById(R.id.indicator);
			mTitleIndicator.setViewPager(viewPager);

			mTitleIndicator.setCurrentItem(0);

			toolBox.addView(rel);

			
		} else {
			// Without paging, every button goes into one scrollable container.
			ScrollView toolScroller = (ScrollView) inflator.inflate(R.layout.tool_scroller, null);
			LinearLayout btnCont = (LinearLayout) toolScroller.findViewById(R.id.btn_container);

			for (int i = 0; i < bokehCount; i++) {

				Button newButton = (Button) inflator.inflate(R.layout.tool_button, null);
				newButton.setLayoutParams(button_Params);
				newButton.setVisibility(View.INVISIBLE);

				BokehHelper.getInstance(BokehActivity.this).getThumb(newButton, i, iconSize);

				newButton.setTag(i);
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
		avBokeh.pause();
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		avBokeh.resume();
	}

	@Override
	protected void onDestroy() {
		avBokeh.destroy();
		
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back discards the bokeh before closing. The method returns false for every key, so no
		// key is marked as handled here.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			whole.clearBokeh();
			finish();
		}
		return false;
	}

	@Override
	public void onClick(View v) {
		// The tag is cast to Integer, so every view using this listener must carry an Integer tag:
		// one of the two commands or a bokeh index.
		switch ((Integer) v.getTag()) {
		case UI_SERVICE_COMMAND_OK:
			// OK leaves the picture as it is, so the bokeh and alpha already applied stay on it.
			finish();
			break;
		case UI_SERVICE_COMMAND_UNDO:
			whole.clearBokeh();
			finish();
			break;
		default:
			curBokehIndex = (Integer) v.getTag();
			// The toolbox stays hidden while the bokeh loads, with rotateProgressBar handed to the
			// helper. It is shown again only in the callback, after the new bokeh has been stored
			// and drawn.
			toolBox.setVisibility(View.INVISIBLE);
			BokehHelper.getInstance(BokehActivity.this).getBokeh(rotateProgressBar, curBokehIndex, new IEffectCallBack() {
				@Override
				public void onApply(Bitmap bmp) {
					whole.SetBokeh(bmp);
					RenderWhole();
					toolBox.setVisibility(View.VISIBLE);
				}
			});
			break;
		}
	}
}
