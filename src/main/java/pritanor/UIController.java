/*
 * Builds the editor's tool-button bar for whatever drawable is selected, and routes button taps to
 * registered listeners and to the activities that edit or add content. A caller first runs init
 * with the host context and the toolbox container. It then calls prepareButtons whenever the
 * selection changes, or showState for a fixed button set; both refill the shared buttons list
 * through getBtns and redraw it with fillButtons. In portrait the buttons are split into pages of
 * a ViewPager with a line indicator; in landscape they are stacked in one scroll view. Taps go
 * through onClick, which notifies every listener and then may start an activity for result from
 * the host, which must be a MainActivity.
 */
package pritanor;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.viewpagerindicator.LinePageIndicator;

import interfaces.ITouchCallBack;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import layouts.BokehActivity;
import layouts.CreateTextActivity;
import layouts.EffectsActivity;
import layouts.MainActivity;
import layouts.StickerActivity;

import photofram.es.R;

/**
 * One shared instance holds the selection, the current button state and the listener set, so every
 * caller of init reuses the same buttons and listeners.
 */
public class UIController implements View.OnClickListener{
			
	/**
	 * Request codes handed to startActivityForResult in onClick, so the host can tell which
	 * activity is returning a result.
	 */
	public static final int ACTIVITY_CREATETEXT = 2001;
	public static final int ACTIVITY_EFFECT = 2002;
	public static final int ACTIVITY_ADDSTICKER = 2003;
	public static final int ACTIVITY_STORE = 2004;
	public static final int ACTIVITY_BOKEH = 2005;

	// nested holder class, lazily creates the singleton
	private static class SingletonHolder {
		private static final UIController instance = new UIController();
	};

	/**
	 * Listeners told about taps and selection changes; being a set, adding the same listener twice
	 * has no effect, and the order in which listeners are notified is not defined.
	 */
	private HashSet<ITouchCallBack> callBacks = new HashSet<ITouchCallBack>();

	/**
	 * Each call returns the same instance, created when the holder class is first initialized.
	 */
	public static UIController getInstance() {
		return SingletonHolder.instance;
	}

	/**
	 * Container that fillButtons clears and refills; it must be a RelativeLayout because of the
	 * casts there.
	 */
	private View toolBox;

	private Context contex;
	private LayoutInflater inflator; // created from the contex
	private BaseDrawable curObject; // the crucial change point
	/**
	 * Read in init from the current configuration; decides between the paged and the scrolling
	 * layout.
	 */
	private boolean isPortrait = true;

	/**
	 * Shared list that getBtns rewrites and fillButtons reads; init redraws it as it stands when
	 * it already holds buttons.
	 */
	ArrayList<ActionButtonInfo> buttons = new ArrayList<ActionButtonInfo>();

	/**
	 * Returns the last object passed to prepareButtons, or null when nothing is selected.
	 */
	public BaseDrawable getObject() {
		return curObject;
	}
	
	/**
	 * Replaces the toolbox contents with one button per entry, in list order. Each button carries
	 * its action id as tag, which onClick reads back as an Integer, and uses this controller as
	 * its click listener. Needs init to have run, since it uses the context, inflater and toolbox.
	 */
	private void fillButtons(ArrayList<ActionButtonInfo> btns) {
		((RelativeLayout) toolBox).removeAllViews();
		Button newButton;
		float scale = contex.getResources().getDisplayMetrics().density;
		// The 70 dp button width and 2 dp margin are converted to pixels and rounded to nearest;
		// at density 2.0 this gives 140 and 4.
		int pixels = (int) (70 * scale + 0.5f);
		int margin = (int) (2 * scale + 0.5f);
		LinearLayout.LayoutParams button_Params = new LinearLayout.LayoutParams(pixels,LinearLayout.LayoutParams.WRAP_CONTENT);
		button_Params.leftMargin = margin;
		button_Params.topMargin = margin;
		button_Params.rightMargin = margin;
		button_Params.bottomMargin = margin;
		if (isPortrait) {
			List<View> pages = new ArrayList<View>();
			RelativeLayout mainCont = new RelativeLayout(contex);
			RelativeLayout.LayoutParams ret_params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT,RelativeLayout.LayoutParams.MATCH_PARENT);
			mainCont.setLayoutParams(ret_params);
			LinearLayout curPanel = new LinearLayout(contex);
			RelativeLayout.LayoutParams panel_Params = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.WRAP_CONTENT,RelativeLayout.LayoutParams.WRAP_CONTENT);
			panel_Params.addRule(RelativeLayout.CENTER_IN_PARENT);
			curPanel.setLayoutParams(panel_Params);
			mainCont.addView(curPanel);
			// Starts at 1 so the modulo below never divides by zero, even when one button is wider
			// than the screen. With 148 px per button and a 1080 px screen the loop stops at 7,
			// since 7 * 148 = 1036 fits and 8 * 148 = 1184 does not.
			int buttonQuantifer = 1;
			int width = contex.getResources().getDisplayMetrics().widthPixels;
			// number of buttons that fit across the screen on one page
			while (((margin * 2 + pixels) * (buttonQuantifer + 1)) < width) {
				buttonQuantifer++;
			}
			for (int i = 0; i < btns.size(); i++) {
				// A new page starts at every multiple of the per-page count except zero; with 7
				// per page the nine photo buttons give pages of 7 and 2.
				if ((i % buttonQuantifer) == 0 && i > 0) {
					pages.add(mainCont);
					mainCont = new RelativeLayout(contex);
					mainCont.setLayoutParams(ret_params);
					curPanel = new LinearLayout(contex);
					curPanel.setLayoutParams(panel_Params);
					mainCont.addView(curPanel);
				}
				newButton = (Button) inflator.inflate(R.layout.tool_button,
						null);
				newButton.setLayoutParams(button_Params);
				newButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						contex.getResources().getDrawable(
								btns.get(i).icon_id), null, null);
				newButton.setText(contex.getText(btns.get(i).text_id));
				newButton.setTag(btns.get(i).action_id);
				newButton.setOnClickListener(this);
				// Slides the button up 100 px into place over 200 ms; fill-after keeps it at the
				// end position.
				Animation animation = new TranslateAnimation(0f, 0f, 100f, 0f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				newButton.setAnimation(animation);
				curPanel.addView(newButton);
			}
			// The last page is only added here, so an empty list still yields one empty page.
			pages.add(mainCont);
			SamplePagerAdapter adapter = new SamplePagerAdapter(pages);
			RelativeLayout rel = (RelativeLayout) inflator.inflate(
					R.layout.tool_pager, null);

			ViewPager viewPager = (ViewPager) rel.findViewById(R.id.pager);
			viewPager.setAdapter(adapter);
			// Each rebuild shows the first page again.
			viewPager.setCurrentItem(0);

			LinePageIndicator mTitleIndicator = (LinePageIndicator) rel
					.findViewById(R.id.indicator);
			mTitleIndicator.setViewPager(viewPager);
			mTitleIndicator.setCurrentItem(0);

			((RelativeLayout) toolBox).addView(rel);
		} else {
			// landscape mode: all buttons in one vertical scroller
			ScrollView toolScroller = (ScrollView) inflator.inflate(
					R.layout.tool_scroller, null);
			LinearLayout btnCont = (LinearLayout) toolScroller
					.findViewById(R.id.btn_container);
			// Same button setup as in portrait, but every button goes into the one container with
			// no paging.
			for (int i = 0; i < btns.size(); i++) {
				newButton = (Button) inflator.inflate(R.layout.tool_button,
						null);
				newButton.setLayoutParams(button_Params);
				newButton.setCompoundDrawablesWithIntrinsicBounds(
						null,
						contex.getResources().getDrawable(
								btns.get(i).icon_id), null, null);
				newButton.setText(contex.getText(btns.get(i).text_id));
				newButton.setTag(btns.get(i).action_id);
				newButton.setOnClickListener(this);
				Animation animation = new TranslateAnimation(0f, 0f, 100f, 0f);
				animation.setDuration(200);
				animation.setFillAfter(true);
				newButton.setAnimation(animation);
				btnCont.addView(newButton);
			}
			((RelativeLayout) toolBox).addView(toolScroller);
		}
	}

	/**
	 * Private so the holder's instance is the only one.
	 */
	private UIController() {
	}

	/**
	 * Must run before any call that draws buttons. On the first run the list is empty, and
	 * prepareButtons(null, null) shows the frame buttons because the state moves away from
	 * NONE_BTNS. On later runs with a new toolbox, the current list is redrawn in the orientation
	 * read just above, without sending ACT_NONE.
	 */
	public void init(Context cont, View toolBox, View drawerView) {
		this.contex = cont;
		this.toolBox = toolBox;
		isPortrait = contex.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
		inflator = LayoutInflater.from(contex);
		if (buttons.isEmpty()) {
			prepareButtons(null, null);
		} else
			fillButtons(buttons);
	}

	/**
	 * Same as the two-argument form, without registering a listener.
	 */
	public void prepareButtons(BaseDrawable object) {
		prepareButtons(object, null);
	}
	
	/**
	 * NONE_BTNS is only the starting state and has no buttons; prepareButtons never picks the
	 * PREV_ states, so they come only through showState.
	 */
	public enum ButtonState{NONE_BTNS,FRAME_BTNS,PHOTO_BTNS,LOCKED_PHOTO_BTNS,
			TEXT_BTNS,LOCKED_TEXT_BTNS,STICKER_BTNS,LOCKED_STICKER_BTNS,
			PREV_BTNS,PREV_SAVED,PREV_PUBL,PREV_STORE_PUBL}
	private ButtonState curBtnState=ButtonState.NONE_BTNS;

	/**
	 * Clears and refills the shared list for a state; locked states offer only their unlock
	 * action, and the order added is the order shown.
	 */
	private void getBtns(ButtonState state){
		buttons.clear();
		switch (state){
		case NONE_BTNS:break;
		case FRAME_BTNS:
			buttons.add(new ActionButtonInfo(R.string.text_txt,R.drawable.text,ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.sticker,ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
			buttons.add(new ActionButtonInfo(R.string.color_txt,R.drawable.color,ActionButtonInfo.ACT_CANVAS_SET_BACKGROUND));
			break;
		case PHOTO_BTNS:
			buttons.add(new ActionButtonInfo(R.string.effect_txt,R.drawable.effects,ActionButtonInfo.ACT_PHOTO_EFFECT));
			buttons.add(new ActionButtonInfo(R.string.bokeh_txt, R.drawable.bokeh_icon, ActionButtonInfo.ACT_PHOTO_BOKEH));
			buttons.add(new ActionButtonInfo(R.string.flip_txt,R.drawable.flip,ActionButtonInfo.ACT_PHOTO_FLIP));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,R.drawable.zoom_btn,ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,R.drawable.rotate_btn,ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,R.drawable.lock,ActionButtonInfo.ACT_PHOTO_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,R.drawable.delete,ActionButtonInfo.ACT_PHOTO_DELETE));
			buttons.add(new ActionButtonInfo(R.string.text_txt,R.drawable.text,ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.sticker,ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
			break;
		case LOCKED_PHOTO_BTNS:
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,R.drawable.unlock,ActionButtonInfo.ACT_LOCKED_PHOTO_UNLOCK));
			break;
		case TEXT_BTNS:
			buttons.add(new ActionButtonInfo(R.string.edit_txt,R.drawable.edit,ActionButtonInfo.ACT_TEXT_EDIT));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,R.drawable.zoom_btn,ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,R.drawable.rotate_btn,ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,R.drawable.lock,ActionButtonInfo.ACT_TEXT_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,R.drawable.delete,ActionButtonInfo.ACT_TEXT_DELETE));
			buttons.add(new ActionButtonInfo(R.string.text_txt,R.drawable.text,ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.sticker,ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
			break;
		case LOCKED_TEXT_BTNS:
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,R.drawable.unlock,ActionButtonInfo.ACT_LOCKED_TEXT_UNLOCK));
			break;
		case STICKER_BTNS:
			buttons.add(new ActionButtonInfo(R.string.flip_txt,R.drawable.flip,ActionButtonInfo.ACT_STICKER_FLIP));
			buttons.add(new ActionButtonInfo(R.string.zoom_txt,R.drawable.zoom_btn,ActionButtonInfo.ACT_DRAWABLE_ZOOM));
			buttons.add(new ActionButtonInfo(R.string.rotate_txt,R.drawable.rotate_btn,ActionButtonInfo.ACT_DRAWABLE_ROTATE));
			buttons.add(new ActionButtonInfo(R.string.lock_txt,R.drawable.lock,ActionButtonInfo.ACT_STICKER_LOCK));
			buttons.add(new ActionButtonInfo(R.string.delete_txt,R.drawable.delete,ActionButtonInfo.ACT_STICKER_DELETE));
			buttons.add(new ActionButtonInfo(R.string.text_txt,R.drawable.text,ActionButtonInfo.ACT_CANVAS_ADD_TEXT));
			buttons.add(new ActionButtonInfo(R.string.sticker_txt,R.drawable.sticker,ActionButtonInfo.ACT_CANVAS_ADD_STICKER));
			break;
		case LOCKED_STICKER_BTNS:
			buttons.add(new ActionButtonInfo(R.string.unlock_txt,R.drawable.unlock,ActionButtonInfo.ACT_LOCKED_STICKER_UNLOCK));
			break;
		case PREV_BTNS:
			buttons.add(new ActionButtonInfo(R.string.home_txt,R.drawable.home_btn,ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo(R.string.share_txt, R.drawable.share_btn,ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo(R.string.publish_txt,R.drawable.publish_btn,ActionButtonInfo.ACT_IMAGE_PUBLISH));
			buttons.add(new ActionButtonInfo(R.string.save_txt,R.drawable.save_btn,ActionButtonInfo.ACT_IMAGE_SAVE));
			break;
		case PREV_SAVED:
			buttons.add(new ActionButtonInfo(R.string.home_txt,R.drawable.home_btn,ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo(R.string.share_txt, R.drawable.share_btn, ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo(R.string.publish_txt,R.drawable.publish_btn,ActionButtonInfo.ACT_IMAGE_PUBLISH));
			break;
		case PREV_PUBL:
			buttons.add(new ActionButtonInfo(R.string.home_txt,R.drawable.home_btn,ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo(R.string.share_txt, R.drawable.share_btn, ActionButtonInfo.ACT_IMAGE_SHARE));
			buttons.add(new ActionButtonInfo(R.string.save_txt,R.drawable.save_btn,ActionButtonInfo.ACT_IMAGE_SAVE));
			break;
		case PREV_STORE_PUBL:
			buttons.add(new ActionButtonInfo(R.string.home_txt, R.drawable.home_btn, ActionButtonInfo.ACT_IMAGE_HOME));
			buttons.add(new ActionButtonInfo(R.string.share_txt, R.drawable.share_btn, ActionButtonInfo.ACT_IMAGE_SHARE));
			break;
		}
}
	
	/**
	 * Maps the selected object's type to a button state and redraws only when the state changes.
	 * Selecting a second photo while a photo is selected sends ACT_NONE and updates curObject, but
	 * keeps the same buttons.
	 */
	public void prepareButtons(BaseDrawable object, ITouchCallBack callBack) {
		// Listeners get ACT_NONE only when the selection changes, before curObject is replaced.
		if (object != curObject) {
			for (ITouchCallBack back : callBacks) {
				// tell listeners the buttons are being reset
				back.onTouch(ActionButtonInfo.ACT_NONE);
			}
		}
		ButtonState newState;
		// No selection and any unlisted type both fall back to the frame buttons.
		if (object==null) newState=ButtonState.FRAME_BTNS;
		else{
    		switch(object.objType){
    		case FRAME_PIC: 		newState=ButtonState.PHOTO_BTNS;break; 
    		case FRAME_PIC_LOCK: 	newState=ButtonState.LOCKED_PHOTO_BTNS;break; 
    		case TEXT: 				newState=ButtonState.TEXT_BTNS;break; 
    		case TEXT_LOCK: 		newState=ButtonState.LOCKED_TEXT_BTNS;break;
    		case STICKER: 			newState=ButtonState.STICKER_BTNS;break; 
    		case STICKER_LOCK: 		newState=ButtonState.LOCKED_STICKER_BTNS;break;
    		default: newState=ButtonState.FRAME_BTNS; break;
    		}
		}
		
		// Updated even when the buttons stay the same, so onClick acts on the latest selection.
		curObject=object;
		// A null callback is ignored; a repeated one is not added twice.
		if (callBack != null)
			callBacks.add(callBack);
		if (newState!=curBtnState){
			getBtns(newState);
			fillButtons(buttons);
			// Recorded so the next call can compare against it and skip an unchanged redraw.
			curBtnState=newState;
		}
	}

	/**
	 * Shows the buttons of the given state; the editor uses it for the PREV_* states of its preview.
	 */
	public void showState(ButtonState state) {
		// Unlike prepareButtons, this always redraws, sends no ACT_NONE and leaves curObject and
		// the listeners unchanged.
		getBtns(state);
		fillButtons(buttons);
		curBtnState = state;
	}

	/**
	 * Registers a listener without changing the buttons; null is ignored.
	 */
	public void AddButtonListner(ITouchCallBack cb) {
		if (cb != null)
			callBacks.add(cb);
	}

	/**
	 * Removes all listeners; after this, taps only start activities.
	 */
	public void clearCallBacks() {
		callBacks.clear();
	}

	@Override
	public void onClick(View v) {
		Intent ii;
		for (ITouchCallBack cb : callBacks) {
			// Every listener receives ACT_NONE first and then the clicked action id, in that order,
			// before any activity is launched.
			cb.onTouch(ActionButtonInfo.ACT_NONE);
			cb.onTouch((Integer) v.getTag());
		}
		// actions that open another activity
		switch ((Integer) v.getTag()) {
		case ActionButtonInfo.ACT_TEXT_EDIT: // edit text
			// Uses the same request code as adding text; only this path passes the text parameters
			// and the object id. The context from init must be a MainActivity, which receives the
			// result under the code given here.
			ii = new Intent(contex, CreateTextActivity.class);
			// Assumes the selection is a TextObject, which holds because ACT_TEXT_EDIT is only offered in
			// TEXT_BTNS.
			ii.putExtra("params", ((TextObject) curObject).getParams());
			ii.putExtra("objid", curObject.getID());
			((MainActivity) contex).startActivityForResult(ii, ACTIVITY_CREATETEXT);
			break;
		case ActionButtonInfo.ACT_PHOTO_EFFECT: // photo effects
			ii = new Intent(contex, EffectsActivity.class);
			// The effects screen gets the id of the current selection.
			ii.putExtra("DRID", curObject.getID());
			((MainActivity) contex).startActivityForResult(ii, ACTIVITY_EFFECT);
			break;
		case ActionButtonInfo.ACT_PHOTO_BOKEH: // bokeh
			Intent bokehIntent = new Intent(contex, BokehActivity.class);
			// Unlike the effects action, the id here comes from FrameCanvas.selectedWhole rather
			// than from curObject.
			bokehIntent.putExtra("id", FrameCanvas.selectedWhole.ID);
			((MainActivity) contex).startActivityForResult(bokehIntent,ACTIVITY_BOKEH);
			break;
		case ActionButtonInfo.ACT_CANVAS_ADD_TEXT: // add text
			// Starts the text screen with no extras.
			ii = new Intent(contex, CreateTextActivity.class);
			((MainActivity) contex).startActivityForResult(ii, ACTIVITY_CREATETEXT);
			break;
		case ActionButtonInfo.ACT_CANVAS_ADD_STICKER: // add sticker
			// Sticker picking passes no extras; its result returns under ACTIVITY_ADDSTICKER.
			ii = new Intent(contex, StickerActivity.class);
			((MainActivity) contex).startActivityForResult(ii, ACTIVITY_ADDSTICKER);
			break;
		}
	}
}
