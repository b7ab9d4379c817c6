/*
 * Store screen listing purchasable goods and promoted apps. onCreate only sets up the layout, a
 * back button and a visible spinner. The goods adapter and its three touch callbacks are built in
 * updateOwned, which then hides the spinner. Goods touches start a purchase by goodsKey, the
 * second callback opens a session and refreshes purchases, and the third logs an analytics event
 * and opens the app's market link. Returning from that link under request code 628 reloads the app
 * list, and unsupported billing closes the screen.
 */
package layouts;

import Adapters.GoodsAdapter;

import DataHelpers.GoodsHelper;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.ErrorResponse;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;
import interfaces.ITouchCallBack;

import photofram.es.R;

import tools.GAnalyticsHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;

public class StoreActivity extends BillingV3Activity implements IRequestCallback {
	
	private static final String TAG = "photoframes-hd-" + "StoreActivity";
	/**
	 * Null until updateOwned first runs, which is why the request and result handlers check it.
	 */
	private GoodsAdapter adapter;



	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.shop_activity);
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		
		t.send(new HitBuilders.AppViewBuilder().build());


		ImageButton undoBtn = (ImageButton)findViewById(R.id.undo_btn);
		undoBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}});
		
		// Stays visible until updateOwned hides it.
		ProgressBar progg = (ProgressBar)findViewById(R.id.progressBar1);
		progg.setVisibility(View.VISIBLE);
		
	
		
	}


	@Override
	protected boolean updateOwned()
	{
		PackageInfoHolder.getInstance(this).Update(this);
		
		
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		
		// Each call builds a new adapter and sets it on whichever of the list or grid the layout
		// contains.
		adapter = new GoodsAdapter(this,R.layout.goods_preview, GoodsHelper.getInstance(this).getGoodsArray(),
			new ITouchCallBack()
			{
				@Override
				public void onTouch(int ID) {
				
					final GoodsInfo ginfo = GoodsHelper.getInstance(StoreActivity.this).getGoods(ID);
					if(ginfo != null)
					{
						// Goods with myPhotoframesID 20000 or more need a signed-in session before
						// buying. Example: 20000 takes the session path, while 19999 buys
						// directly.
						if(ginfo.myPhotoframesID>=20000)
						{
							//open a session first if not signed in
							if(!Core.getInstance().isSigned())
							{
								Core.getInstance().openSession(new ICommandDoneCallback(){
									@Override
									public void onCommandDone() {
										// The purchase starts only after the session command
										// reports done; a false result shows a short error toast.
										if(!purchareItem(ginfo.goodsKey))
											Toast.makeText(StoreActivity.this,"purchase error", Toast.LENGTH_SHORT).show();
									}});
							}
							else
							{
								if(!purchareItem(ginfo.goodsKey))
									Toast.makeText(StoreActivity.this,"purchase error", Toast.LENGTH_SHORT).show();
							}
						}
						else
						{
							if(!purchareItem(ginfo.goodsKey))
								Toast.makeText(StoreActivity.this,"purchase error", Toast.LENGTH_SHORT).show();
						}
					}
					
				}
			},new ITouchCallBack()//refresh purchases after signing in
										{
											@Override
											public void onTouch(int ID) {
												// When already signed in, this touch does nothing.
												if(!Core.getInstance().isSigned())
												{
													Core.getInstance().openSession(new ICommandDoneCallback(){
														@Override
														public void onCommandDone() {
															//refresh purchases
															refreshPurchases();
														}});
												}
												
												
											}
										},new ITouchCallBack()//install this app 
										{
											@Override
											public void onTouch(int ID) {
												
												// ID selects a package entry; its namespace becomes
												// the analytics label and its marketLink the URL to
												// open.
												PkgInfo pack = PackageInfoHolder.getInstance(StoreActivity.this).getPkgInfo(ID);
												
												Tracker t = GAnalyticsHelper.getInstance(StoreActivity.this).getTracker();
												t.send(new HitBuilders.EventBuilder()
												    .setCategory(getResources().getString(R.string.ga_event_category_Home_ads))
												    .setAction(getResources().getString(R.string.ga_event_action_click_ads))
												    .setLabel(pack.namespace)
												    .build());
												
												openMarketLink(pack.marketLink);
											}
										});

		ListView list = (ListView) findViewById(R.id.list);
		if (list != null) {
			list.setAdapter(adapter);

		}
		
		GridView grid = (GridView) findViewById(R.id.grid);
		if (grid != null) {
			grid.setAdapter(adapter);
		}
		
		ProgressBar progg = (ProgressBar)findViewById(R.id.progressBar1);
		progg.setVisibility(View.INVISIBLE);
		
		
		return true;
	}

	
	//install this app 
	private void openMarketLink(String url) {
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, 
				Uri.parse(url));
		// Request code 628 is matched in onActivityResult to refresh the promoted apps.
		startActivityForResult(browseIntent,628);
	}
	

	//close the store when billing isn't supported
	@Override
	protected void setBillingSupported(boolean supp) {
		if(!supp)
			finish();
	}


	@Override
	public void onRequestOk(BaseRequestData data) {
		super.onRequestOk(data);
		// A completed request redraws the goods, but only once the adapter exists.
		if(adapter!=null)
		adapter.notifyDataSetChanged();
		
	}


	@Override
	public void onNewItems(BaseRequestData data) {
		super.onNewItems(data);
	}


	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		super.onRequestFail(badAnsw);
		
		// A failure is handled by the base class first, then reported with a short toast.
		Toast.makeText(this,getString(R.string.wrong_auth_serv_error), Toast.LENGTH_SHORT).show();
	}



	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch(requestCode)
		{
			case 628:
			{
				PackageInfoHolder.getInstance(this).Update(this);
				if(adapter!=null)
				{
					
					// Package info is re-read and the app list replaced, so apps installed from
					// the market link show their new state.
					adapter.setApps(PackageInfoHolder.getInstance(this).getAppsToStore());
					adapter.notifyDataSetChanged();
				}
			}break;
		}
	}
}
