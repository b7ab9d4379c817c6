/*
 * Lets the user pick a sticker, first by category and then from that category's grid, and hands
 * the choice back to the calling screen. Categories appear in a list or grid backed by one
 * StickersCategoryAdapter. Touching a category opens a full-screen dialog whose OverlayLazyAdapter
 * grid reports clicks to onItemClick. Both that path and a direct type-and-frame touch end in
 * processSticker, which either returns "type" and "num" with RESULT_OK and finishes, or offers the
 * store for a locked sticker. The category adapter is cleared whenever a dialog, the store or
 * onStop hides the list, and restored on onStart, a dialog cancel, a pick and any activity result.
 */
package layouts;

import Adapters.OverlayLazyAdapter;
import Adapters.StickersCategoryAdapter;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.stickerInfo;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import interfaces.ITouchCallBack;
import interfaces.ITouchObjCallBack;

import java.util.ArrayList;

import photofram.es.R;

import pritanor.UIController;

import tools.CVarContainer;
import tools.GAnalyticsHelper;

/**
 * Registered as the item click listener of every sticker grid opened in a category dialog.
 */
public class StickerActivity extends BillingV3Activity implements AdapterView.OnItemClickListener{


	/**
	 * Shared by both touch callbacks and the lifecycle methods; every clear() here is later undone
	 * by a restore().
	 */
	private StickersCategoryAdapter adapter;

	private ArrayList<OverlayLazyAdapter> adapts = new ArrayList<OverlayLazyAdapter>();
	

	/**
	 * Holds the most recently built dialog; onItemClick dismisses it, so a grid click always
	 * refers to this dialog.
	 */
	private Dialog categoryDialog = null;
	private ListView categoryList = null;
	private GridView categoryGrid = null;
	


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.choose_sticker);
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		
		t.send(new HitBuilders.AppViewBuilder().build());
		
		LayoutInflater.from(this);
		
		ImageButton storBtn = (ImageButton)findViewById(R.id.store_btn);			
		// In isolated mode the store button is removed; otherwise it opens the store for
		// ACTIVITY_STORE, which onActivityResult answers with updateOwned.
		if(GoodsHelper.getInstance(this).isIsolated())
		{
			storBtn.setVisibility(View.GONE);
		}
		else
		{
			storBtn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent storeIntent = new Intent(StickerActivity.this,StoreActivity.class);
					startActivityForResult(storeIntent,UIController.ACTIVITY_STORE);
				}});
		}
		
				

		// The first callback receives a category ID and opens that category's dialog. The second
		// receives a container that either names one sticker directly or only a category type.
		adapter = new StickersCategoryAdapter(this,R.layout.goods_preview,
						GoodsHelper.getInstance(this).getGoodsArray(),new ITouchCallBack()
								{
									@Override
									public void onTouch(int ID) {
										
										
										// A new dialog is built on each touch and replaces the
										// field; the earlier one was dismissed when it closed.
										categoryDialog = new Dialog(StickerActivity.this, android.R.style.Theme_Black_NoTitleBar);
										categoryDialog.setContentView(R.layout.choose_frame);
										categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
	
											@Override
											public void onCancel(DialogInterface dialog) {
												// Restores the category list that was cleared once
												// this dialog was shown.
												adapter.restore();
											}});
										categoryDialog.setCancelable(true);
										
										GridView gw = (GridView)categoryDialog.findViewById(R.id.gridview);
										OverlayLazyAdapter ada = new OverlayLazyAdapter(StickerActivity.this,ID);
										gw.setAdapter(ada);
										gw.setOnItemClickListener(StickerActivity.this);
										
										ImageButton inDialogStoreBtn = (ImageButton)categoryDialog.findViewById(R.id.store_btn);
										// The in-dialog store button works only when not isolated
										// and stickers are not yet purchased; otherwise it is
										// removed with GONE.
										if(!(GoodsHelper.getInstance(StickerActivity.this).isIsolated())&&
												!GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers())
										{
											
											inDialogStoreBtn.setOnClickListener(new View.OnClickListener() {
												@Override
												public void onClick(View v) {
													Intent storeIntent = new Intent(StickerActivity.this,StoreActivity.class);
													startActivityForResult(storeIntent,UIController.ACTIVITY_STORE);
													// Dialog.dismiss does not fire the cancel listener,
													// so the adapter stays cleared until
													// onActivityResult restores it.
													adapter.clear();
													categoryDialog.dismiss();
													
												}});
										}
										else
											inDialogStoreBtn.setVisibility(View.GONE);
										
										categoryDialog.show();
										
										// Cleared after show so the category list behind the
										// dialog stays empty until cancel, a pick or a returning
										// result restores it.
										adapter.clear();
										
									}
									
									
									
								},new ITouchObjCallBack()
										{
											@Override
											public void onTouch(CVarContainer obj) {
												
												int type = obj.getInt("type", -1);
												int frame = obj.getInt("frame", -1);
												
												// Both keys default to -1. Example: type 3 and frame
												// 5 give processSticker(3, 5) at once; type 3 with
												// no frame opens category 3's dialog instead.
												if((type!=-1)&&(frame!=-1))
												{
													processSticker(type,frame);
												}
												else
												{
												

												categoryDialog = new Dialog(StickerActivity.this, android.R.style.Theme_Black_NoTitleBar);
													categoryDialog.setContentView(R.layout.choose_frame);
													categoryDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
		
														@Override
														public void onCancel(DialogInterface dialog) {
															adapter.restore();
														}});
													categoryDialog.setCancelable(true);

													GridView gw = (GridView)categoryDialog.findViewById(R.id.gridview);
													OverlayLazyAdapter ada = new OverlayLazyAdapter(StickerActivity.this,type);
													gw.setAdapter(ada);
													gw.setOnItemClickListener(StickerActivity.this);
													
													
											
													ImageButton inDialogStoreBtn = (ImageButton)categoryDialog.findViewById(R.id.store_btn);
													// Unlike the category path, the button here is
													// hidden with INVISIBLE, which keeps its place in
													// the layout.
													if(inDialogStoreBtn!=null)
													if(!(GoodsHelper.getInstance(StickerActivity.this).isPurchasedStickers())&&
														!GoodsHelper.getInstance(StickerActivity.this).isIsolated())
													{
														inDialogStoreBtn.setVisibility(View.VISIBLE);
													}
													else
														inDialogStoreBtn.setVisibility(View.INVISIBLE);
													
													
													inDialogStoreBtn.setOnClickListener(new View.OnClickListener() {
														@Override
														public void onClick(View v) {
															Intent storeIntent = new Intent(StickerActivity.this,StoreActivity.class);
															startActivityForResult(storeIntent,UIController.ACTIVITY_STORE);
															adapter.clear();
															categoryDialog.dismiss();
															
														}});
													
													
													categoryDialog.show();
													adapter.clear();
												
												}
											
												
											}
									
											
										}
				);



		categoryList = (ListView) findViewById(R.id.list);
		if (categoryList != null) {
			categoryList.setAdapter(adapter);

		}
		
		categoryGrid = (GridView) findViewById(R.id.grid);
		if (categoryGrid != null) {
			categoryGrid.setAdapter(adapter);
		}

	}
	
	@Override
	protected void onStart() {
		super.onStart();
		
		

		// Pairs with the clear() in onStop, so the list is refilled whenever the screen becomes
		// visible again.
		adapter.restore();
		
		
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		adapter.clear();

	}
	public void onItemClick(AdapterView<?> parent, View v,int position, long id) {
		// The grid item id is used as the sticker type, and positions run in reverse order.
		// Example: with 12 stickers, position 0 selects 11 and position 11 selects 0.
		int selected = StickersHelper.getInstance(this).getStickersCount((int)id) - position -1;
		// dismiss does not run the cancel listener, so restore() is called here directly.
		categoryDialog.dismiss();
		adapter.restore();
		
		processSticker((int)id,selected);
		
		
	}
	
	private void processSticker(int type,int id)
	{
		
		stickerInfo info = StickersHelper.getInstance(this).getSticker(type,id);
		
		// Sent before the null check, so it fires even when no sticker matches.
		Core.getInstance().sendAction(7);
		
		if(info != null)
		{
			// A sticker is usable when it is free (paid == 0) or the sticker purchase is owned.
			if((info.paid==0)||GoodsHelper.getInstance(this).isPurchasedStickers())
			{
				
				
				Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
				
				t.send(new HitBuilders.EventBuilder()
				    .setCategory(getResources().getString(R.string.ga_event_category_frame_engine))
				    .setAction(getResources().getString(R.string.ga_event_action_user_choose_sticker))
				    .setLabel("sticker_" + String.valueOf(type) + "_" +String.valueOf(id))
				    .build());
				
				
				
				// The caller reads the pick from the "type" and "num" extras.
				Intent resultData = new Intent();
				resultData.putExtra("type", type); 
				resultData.putExtra("num", id); 
				setResult(Activity.RESULT_OK,resultData);
				
				adapter.clear();
				finish();
			}
			else
			{
				// Locked sticker: the confirm button clears the list and opens the store, and the
				// cancel button only closes the alert.
				new SweetAlertDialog(this, SweetAlertDialog.CUSTOM_IMAGE_TYPE)
				.setTitleText(getString(R.string.locked_title))
				.setCustomImage(R.drawable.ic_unlock)
				.setContentText(getString(R.string.locked_desc))
				.setConfirmText(getString(R.string.buy_unlock))
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						adapter.clear();
						Intent storeIntent = new Intent(StickerActivity.this,StoreActivity.class);
						startActivityForResult(storeIntent,UIController.ACTIVITY_STORE);
					}})
				.setCancelText(getString(R.string.later_btn))
				.showCancelButton(true)
				.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
						sDialog.dismissWithAnimation();
					}})
				.show();
			}
		}
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs for every request code, undoing the clear() done before the store was launched.
		adapter.restore();
		
		switch(requestCode)
		{
			// back from the store screen
			case UIController.ACTIVITY_STORE:
			{
				updateOwned();
			}break;
		}
	}
	
	@Override
	protected boolean updateOwned()
	{
		// Ad visibility follows whether the ads-removal purchase is owned.
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
	
		for (OverlayLazyAdapter ada:adapts) {
			ada.notifyDataSetChanged();
		}
		
		ImageButton ststorBtn = (ImageButton)findViewById(R.id.store_btn);
		if(ststorBtn!=null)
		{
			// Once stickers are purchased the main store button is hidden with INVISIBLE;
			// otherwise it is shown.
			if(GoodsHelper.getInstance(this).isPurchasedStickers())
				ststorBtn.setVisibility(View.INVISIBLE);
			else
				ststorBtn.setVisibility(View.VISIBLE);
		}
		return false;
	}

	/**
	 * Billing support is ignored here, so this screen stays open either way.
	 */
	@Override
	protected void setBillingSupported(boolean supp) {
		
	}

}
