/*
 * Shows a paged chooser of photo frames and returns the picked frame to the calling activity.
 * onCreate sets up the fixed views and the rating and store buttons. The first onResume waits for
 * FramesHelper to finish initialising, then builds one grid page per frame type, or, in
 * single-type builds, one grid page with optional ad pages on either side. onPause saves the
 * current page and grid scroll position in SettingsHolder, and later resumes restore them. A
 * tapped frame may be downloaded through DownloadManager first; it is then returned as the
 * "frame_info" extra with RESULT_OK, and the activity finishes.
 */
package layouts;

import Adapters.FrameLazyAdapter;
import Adapters.TabPagerAdapter;

import DataHelpers.ContentHelper;
import DataHelpers.FramesHelper;
import DataHelpers.GoodsHelper;

import LanreRa.frameInfo;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.viewpagerindicator.TitlePageIndicator;

import core.Core;

import interfaces.ICommandDoneCallback;
import interfaces.IFrameDownloadCallBack;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Random;

import photofram.es.R;

import pritanor.UIController;

import tools.DownloadManager;
import tools.FileChecker;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.PackageInfoHolder;
import tools.PkgInfo;
import tools.Rater;
import tools.SettingsHolder;

/**
 * Activity whose result is a chosen frame. As a BillingV3Activity subclass it supplies
 * updateOwned, which also runs when the store activity returns, to re-apply ad hiding and redraw
 * the grids after purchases.
 */
public class FrameChooseLayout extends BillingV3Activity implements
		AdapterView.OnItemClickListener {

	/**
	 * One adapter per frame grid page; ad pages have none. An empty list means the pages have not
	 * been built yet, and both onPause and onResume branch on that.
	 */
	private ArrayList<FrameLazyAdapter> frameAdapters = new ArrayList<FrameLazyAdapter>();
	private ViewPager viewPager;
	private TitlePageIndicator mTitleIndicator;
	private LayoutInflater inflator;
	/**
	 * Page views in ViewPager order, ad pages included, so a pager position and the saved
	 * "frame_chooser_frame_type" value index straight into this list.
	 */
	private ArrayList<View> pages = new ArrayList<View>();
	private ProgressBar progressRotator;
	/**
	 * Assigned only when the rating prompt is shown; the button listeners hide it again.
	 */
	private RelativeLayout rateView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView adds content.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.frame_fallery);

		Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
				.getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		if (Rater.getInstance(FrameChooseLayout.this).isNotifVisible()) {
			rateView = (RelativeLayout) findViewById(R.id.rateme);
			rateView.setVisibility(View.VISIBLE);
			Button rateBtn = (Button) rateView.findViewById(R.id.rate_btn);
			rateBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Rater.getInstance(FrameChooseLayout.this)
							.hideNotifications();
					rateView.setVisibility(View.GONE);
					// The market scheme with this app's package name opens its store listing,
					// after the prompt has been hidden for good.
					String marketLink = "market://details?id=";
					Uri uriToOpen = Uri.parse(marketLink
							+ getPackageName().toString());
					startActivity(new Intent(Intent.ACTION_VIEW, uriToOpen));
				}
			});
			Button norateBtn = (Button) rateView.findViewById(R.id.norate_btn);
			norateBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View view) {
					Rater.getInstance(FrameChooseLayout.this)
							.hideNotifications();
					rateView.setVisibility(View.GONE);
				}
			});
		}

		progressRotator = (ProgressBar) findViewById(R.id.progressBar1);
		// The spinner stays visible until the FramesHelper callback in onResume has built the
		// pages.
		progressRotator.setVisibility(View.VISIBLE);

		inflator = LayoutInflater.from(this);

		frameAdapters.clear();

		viewPager = (ViewPager) findViewById(R.id.pager_fra);

		mTitleIndicator = (TitlePageIndicator) findViewById(R.id.indicator_fra);

		ImageButton storBtn = (ImageButton) findViewById(R.id.store_btn);
		// Isolated builds hide the store button; INVISIBLE keeps its space in the layout, unlike
		// GONE.
		if (GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated())
			storBtn.setVisibility(View.INVISIBLE);
		else
			storBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent storeIntent = new Intent(FrameChooseLayout.this,
							StoreActivity.class);
					// Request code ACTIVITY_STORE is matched in onActivityResult so owned goods are
					// refreshed when the store closes.
					startActivityForResult(storeIntent, UIController.ACTIVITY_STORE);
				}

			});

	}

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		super.onSaveInstanceState(savedInstanceState);
	}

	@Override
	public void onPause() {
		// Without built pages there is nothing to save, and pages.get would fail.
		if (frameAdapters.size() != 0) {
			ViewPager mPager = (ViewPager) findViewById(R.id.pager_fra);
			int frame_type = mPager.getCurrentItem();
			SettingsHolder.getInstance(FrameChooseLayout.this).putInt(
					"frame_chooser_frame_type", frame_type);
			
			View cuView = pages.get(frame_type);
			GridView grid = (GridView) cuView.findViewById(R.id.gridview);
			// Ad pages have no gridview, so -1 is stored instead of a scroll position; onResume
			// skips setSelection when it reads -1.
			if (grid != null) {
				SettingsHolder.getInstance(FrameChooseLayout.this).putInt(
						"frame_chooser_first_vis", grid.getFirstVisiblePosition());
			} else
			{
				SettingsHolder.getInstance(FrameChooseLayout.this).putInt(
						"frame_chooser_first_vis", -1);
			}
			
		}

		super.onPause();

	}

	@Override
	public void onResume() {
		super.onResume();

		// Pages are built only on the first resume; later resumes only restore the saved page and
		// scroll position.
		if (frameAdapters.size() == 0) {
			// The page build runs in this callback, so FramesHelper data such as type counts and
			// names is ready before it is read.
			FramesHelper.initInstance(FrameChooseLayout.this, new ICommandDoneCallback() {

				@Override
				public void onCommandDone() {
					// An app_type of -1 shows every frame type as its own tab; any other value is
					// the single frame type to show, framed by ad pages.
					int app_type = getResources().getInteger(R.integer.app_type);
					frameAdapters.clear();
					TabPagerAdapter pagerAdapter;
					// Index of the frame grid page, used as the first page to show and as the
					// default saved page.
					int pageTOSlide = 0;
					ArrayList<String> labels = new ArrayList<String>();

					if ((app_type) == -1) {
						for (int i = 0; i < FramesHelper.getInstance(FrameChooseLayout.this)
								.getFramesTypesCount(); i++) {
							View page = inflator.inflate(R.layout.choose_my_frame, null);
							GridView gridview = (GridView) page.findViewById(R.id.gridview);
							FrameLazyAdapter ada = new FrameLazyAdapter(FrameChooseLayout.this, i);
							frameAdapters.add(ada);
							gridview.setAdapter(ada);
							gridview.setOnItemClickListener(FrameChooseLayout.this);

							labels.add(FramesHelper.getInstance(FrameChooseLayout.this).getTypeName(i)
									.toUpperCase(getResources().getConfiguration().locale));
							pages.add(page);
						}

						pagerAdapter = new TabPagerAdapter(pages, true, labels);
					} else {
						// 1 when an ad page may come before the frame page. If getAppsToAd then
						// turns out empty, it is decremented back to 0, because the frame page
						// becomes the first page.
						pageTOSlide = GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved()
								|| GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated() ? 0 : 1;
						if (!GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved()
								&& !GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated()) {
							ArrayList<PkgInfo> freeIDS = PackageInfoHolder.getInstance(FrameChooseLayout.this)
									.getAppsToAd();
							if (freeIDS.size() > 0) {
								Random generator = new Random();

								// A random advertised app is picked on each build, so the ad page
								// can differ between launches.
								final PkgInfo packToAd = freeIDS.get(generator.nextInt(freeIDS.size()));

								View page = inflator.inflate(R.layout.adv_layout, null);

								ImageView adIv = (ImageView) page.findViewById(R.id.AdvImageView);
								// An iconRes of 0 means there is no bundled drawable, so the icon
								// is loaded from the content server URL formed as server plus
								// path.
								if (packToAd.iconRes != 0)
									adIv.setImageDrawable(getResources().getDrawable(packToAd.iconRes));
								else
									ImageHelper
											.getInstance()
											.setPicture(
													adIv,
													ContentHelper.getInstance(FrameChooseLayout.this).getServer()
															+ packToAd.path, null, FrameChooseLayout.this);

								TextView titleTv = (TextView) page.findViewById(R.id.AdbTitleTextView);
								titleTv.setText(packToAd.aName);
								TextView descTv = (TextView) page.findViewById(R.id.AdvDescTextView);
								descTv.setText(packToAd.aDesc);
								Button buyBtn = (Button) page.findViewById(R.id.buy_btn);
								if (buyBtn != null) {
									// The buy button launches the pro app when it is installed and
									// otherwise opens its market link; each branch logs its own
									// analytics label.
									final PkgInfo proPkg = PackageInfoHolder.getInstance(FrameChooseLayout.this)
											.getPkgInfo(PackageInfoHolder.PKG_PHES_PRO);
									if (proPkg.isInatalled) {
										buyBtn.setText(R.string.btn_open);
										buyBtn.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
														.getTracker();
												t.send(new HitBuilders.EventBuilder()
														.setCategory(
																getResources().getString(
																		R.string.ga_event_category_Home_ads))
														.setAction(
																getResources().getString(
																		R.string.ga_event_action_click_ads))
														.setLabel(
																getResources()
																		.getString(
																				R.string.ga_event_label_frame_chooser_open_pro))
														.build());

												startAppByPkg(proPkg.namespace);
											}

										});
									} else {
										buyBtn.setText(R.string.btn_buy);
										buyBtn.setOnClickListener(new View.OnClickListener() {

											@Override
											public void onClick(View arg0) {
												Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
														.getTracker();
												t.send(new HitBuilders.EventBuilder()
														.setCategory(
																getResources().getString(
																		R.string.ga_event_category_Home_ads))
														.setAction(
																getResources().getString(
																		R.string.ga_event_action_click_ads))
														.setLabel(
																getResources()
																		.getString(
																				R.string.ga_event_label_frame_chooser_install_pro))
														.build());

												openMarketLink(proPkg.marketLink);
											}

										});
									}

								}
								// This button advertises the randomly picked app rather than the
								// pro app, and the analytics event carries that app's id as its
								// value.
								Button buyBtn1 = (Button) page.findViewById(R.id.install_btn);
								if (buyBtn1 != null) {
									buyBtn1.setText(R.string.btn_install);
									buyBtn1.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
													.getTracker();
											t.send(new HitBuilders.EventBuilder()
													.setCategory(
															getResources().getString(
																	R.string.ga_event_category_Home_ads))
													.setAction(
															getResources().getString(
																	R.string.ga_event_action_click_ads))
													.setLabel(
															getResources()
																	.getString(
																			R.string.ga_event_label_frame_chooser_install_another))
													.setValue(packToAd.id).build());

											openMarketLink(packToAd.marketLink);
										}

									});
								}

								pages.add(page);
								labels.add(packToAd.tName.toUpperCase(getResources().getConfiguration().locale));
							} else {
								if (pageTOSlide > 0)
									pageTOSlide--;
							}
						}
						// The single frame grid page. It sits at index pageTOSlide: after the ad
						// page when one was added, otherwise first.
						View page = inflator.inflate(R.layout.choose_my_frame, null);
						GridView gridview = (GridView) page.findViewById(R.id.gridview);
						FrameLazyAdapter ada = new FrameLazyAdapter(FrameChooseLayout.this, app_type);
						frameAdapters.add(ada);
						gridview.setAdapter(ada);
						gridview.setOnItemClickListener(FrameChooseLayout.this);
						pages.add(page);
						labels.add(FramesHelper.getInstance(FrameChooseLayout.this).getTypeName(app_type)
								.toUpperCase(getResources().getConfiguration().locale));
						// The HD promotion page is appended after the frame page under the same
						// ads-removed and isolated checks as the leading ad page.
						if (!GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved()
								&& !GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated()) {
							page = inflator.inflate(R.layout.adv_layout3, null);
							WebView web = (WebView) page.findViewById(R.id.webView1);

							// A lang value of 1 loads the Russian HTML; any other value falls back
							// to English.
							switch (getResources().getInteger(R.integer.lang)) {
							case 1:// Russian
								web.loadData(readTextFromResource(R.raw.adv_ru), "text/html; charset=UTF-8", null);
								break;
							default:
								web.loadData(readTextFromResource(R.raw.adv_en), "text/html; charset=UTF-8", null);
								break;
							}
							Button buyBtn = (Button) page.findViewById(R.id.okBtn);
							if (buyBtn != null) {
								final PkgInfo HDPkg = PackageInfoHolder.getInstance(FrameChooseLayout.this)
										.getPkgInfo(PackageInfoHolder.PKG_PHES_HD);
								if (HDPkg.isInatalled) {
									buyBtn.setText(R.string.btn_open);
									buyBtn.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
													.getTracker();
											t.send(new HitBuilders.EventBuilder()
													.setCategory(
															getResources().getString(
																	R.string.ga_event_category_Home_ads))
													.setAction(
															getResources().getString(
																	R.string.ga_event_action_click_ads))
													.setLabel(
															getResources()
																	.getString(
																			R.string.ga_event_label_frame_chooser_open_hd))
													.build());

											startAppByPkg(HDPkg.namespace);
										}

									});
								} else {
									buyBtn.setText(R.string.btn_install);
									buyBtn.setOnClickListener(new View.OnClickListener() {

										@Override
										public void onClick(View arg0) {
											Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this)
													.getTracker();
											t.send(new HitBuilders.EventBuilder()
													.setCategory(
															getResources().getString(
																	R.string.ga_event_category_Home_ads))
													.setAction(
															getResources().getString(
																	R.string.ga_event_action_click_ads))
													.setLabel(
															getResources()
																	.getString(
																			R.string.ga_event_label_frame_chooser_install_hd))
													.build());

											openMarketLink(HDPkg.marketLink);
										}

									});
								}

							}

							pages.add(page);
							labels.add(getResources().getString(R.string.hd_txt)
									.toUpperCase(getResources().getConfiguration().locale));

						}
						pagerAdapter = new TabPagerAdapter(pages, true, labels);
					}
					viewPager.setAdapter(pagerAdapter);

					// This first positioning is overridden just below by the saved page, and it
					// only decides the first run.
					viewPager.setCurrentItem(pageTOSlide);
					mTitleIndicator.setViewPager(viewPager);
					mTitleIndicator.setCurrentItem(pageTOSlide);

					// -99 marks a key that has never been written. On first run the frame page and
					// a scroll position of 0 become the saved defaults.
					if (SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
							"frame_chooser_frame_type", -99) == -99)
						SettingsHolder.getInstance(FrameChooseLayout.this).putInt("frame_chooser_frame_type",
								pageTOSlide);
					if (SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
							"frame_chooser_first_vis", -99) == -99)
						SettingsHolder.getInstance(FrameChooseLayout.this).putInt(
								"frame_chooser_first_vis", 0);
					int curType = SettingsHolder.getInstance(FrameChooseLayout.this)
							.getInt("frame_chooser_frame_type", 0);
					// The saved page can be out of range when this build has fewer pages. For
					// example, if page 2 was saved but the ad list is now empty, only 2 pages
					// exist, and the pager falls back to page 0.
					if (curType >= pages.size())
						curType = 0;
					viewPager.setCurrentItem(curType);
					mTitleIndicator.setCurrentItem(curType);
					View cuView = pages.get(curType);
					GridView grid = (GridView) cuView.findViewById(R.id.gridview);
					int first_vis = SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
							"frame_chooser_first_vis", 0);
					// A position of -1, saved from an ad page, leaves the grid scroll untouched.
					if (grid != null && first_vis != -1)
						grid.setSelection(first_vis);
					// Hiding the spinner here marks the end of the build.
					progressRotator.setVisibility(View.INVISIBLE);
				}

			});

		} else {
			// Restores the state that onPause saved, using the same range check as the first
			// build.
			int curType = SettingsHolder.getInstance(FrameChooseLayout.this).getInt(
					"frame_chooser_frame_type", 0);
			if (curType >= pages.size())
				curType = 0;
			viewPager.setCurrentItem(curType);
			mTitleIndicator.setCurrentItem(curType);
			View cuView = pages.get(curType);
			GridView grid = (GridView) cuView.findViewById(R.id.gridview);
			int first_vis = SettingsHolder.getInstance(FrameChooseLayout.this).getInt("frame_chooser_first_vis", 0);
			if (grid != null && first_vis != -1)
				grid.setSelection(first_vis);
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {

		// Reattaches any download dialog still pending from before, for example after the activity
		// was recreated. Its callback returns the frame like processFrameLoading does but does not
		// refresh the adapters.
		DownloadManager.getInstance(FrameChooseLayout.this).restoreDialog(FrameChooseLayout.this,
				new IFrameDownloadCallBack() {
					@Override
					public void onDownload(frameInfo inf) {
						FileChecker.PushFile(inf);
						Intent resultData = new Intent();
						resultData.putExtra("frame_info", inf);
						setResult(RESULT_OK, resultData);
						finish();
					}
				});

		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
		// The item id carries the frame type; frames are listed in reverse order
		int selected = FramesHelper.getInstance(FrameChooseLayout.this).getFramesCount((int) id)
				- (position) - 1;
		// For a type with 10 frames, grid position 0 maps to frame 9 and position 9 to frame 0.
		processFrameLoading((int) id, selected);
	}

	/**
	 * Looks up the frame, records the choice in analytics and counters, then returns the frame,
	 * either at once or after a download.
	 */
	public void processFrameLoading(int type, int frame) {

		frameInfo inf = FramesHelper.getInstance(FrameChooseLayout.this).getFrame(type, frame);

		Tracker t = GAnalyticsHelper.getInstance(FrameChooseLayout.this).getTracker();
		t.send(new HitBuilders.EventBuilder()
				.setCategory(getResources().getString(R.string.ga_event_category_frame_engine))
				.setAction(getResources().getString(R.string.ga_event_action_user_choose_frame))
				.setLabel("frame_" + String.valueOf(type) + "_" + String.valueOf(frame)).build());

		Core.getInstance().sendAction(1);

		// The Rater start count is advanced only in non-isolated builds, matching the rating
		// prompt, which is likewise tied to Rater.
		if (!GoodsHelper.getInstance(FrameChooseLayout.this).isIsolated())
			Rater.getInstance(FrameChooseLayout.this.getApplicationContext()).addStart();

		// The use counter is increased on every pick, even when the lookup below returns null.
		int fre = SettingsHolder.getInstance(FrameChooseLayout.this).getInt("frames_use_count", 0);
		fre++;
		SettingsHolder.getInstance(FrameChooseLayout.this).putInt("frames_use_count", fre);
		// With a null frame nothing is returned, and the chooser stays open.
		if (inf != null) {
			// When CheckFile returns true, the frame is downloaded first; the callback pushes the
			// file, redraws every grid, and only then sets the result and finishes.
			if (FileChecker.CheckFile(inf)) {
				DownloadManager.getInstance(FrameChooseLayout.this).DownloadFrame(inf,
						new IFrameDownloadCallBack() {
							@Override
							public void onDownload(frameInfo inf) {
								FileChecker.PushFile(inf);
								for (FrameLazyAdapter ada : frameAdapters)
									ada.notifyDataSetChanged();
								Intent resultData = new Intent();
								resultData.putExtra("frame_info", inf);
								setResult(RESULT_OK, resultData);
								finish();
							}
						});
			} else {
				// When CheckFile returns false, the frame is returned at once without downloading.
				Intent resultData = new Intent();
				resultData.putExtra("frame_info", inf);
				setResult(RESULT_OK, resultData);
				finish();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, final int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the store's request code is handled; after it closes, owned goods are re-read so
		// purchases show straight away.
		switch (requestCode) {
		case UIController.ACTIVITY_STORE:
			updateOwned();
			break;

		default:
			break;
		}

	}

	/**
	 * getLaunchIntentForPackage returns null when the package has no launcher entry; then nothing
	 * starts.
	 */
	private void startAppByPkg(String pkgName) {
		Intent LaunchIntent = FrameChooseLayout.this.getPackageManager()
				.getLaunchIntentForPackage(pkgName);
		if (LaunchIntent != null)
			startActivity(LaunchIntent);
	}

	/**
	 * Hands the link to whatever activity handles ACTION_VIEW for it, normally the market app for
	 * market links.
	 */
	private void openMarketLink(String marketLink) {
		Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(marketLink));
		startActivity(browseIntent);
	}

	/**
	 * Reads the raw resource one byte at a time into memory. On an IOException it returns whatever
	 * was read before the error, and toString decodes with the platform default charset.
	 */
	private String readTextFromResource(int resourceID) {
		InputStream raw = getResources().openRawResource(resourceID);
		ByteArrayOutputStream stream = new ByteArrayOutputStream();

		int i;
		try {
			i = raw.read();
			while (i != -1) {
				stream.write(i);
				i = raw.read();
			}
			raw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return stream.toString();
	}

	@Override
	protected void setBillingSupported(boolean supp) {
	}

	/**
	 * Re-applies the ad setting, redraws all frame grids so ownership changes appear, and hides
	 * the store button once stickers are purchased. The return value is always false.
	 */
	@Override
	protected boolean updateOwned() {
		Core.getInstance().HideAds(GoodsHelper.getInstance(FrameChooseLayout.this).isAdsRemoved());
		for (FrameLazyAdapter ada : frameAdapters)
			ada.notifyDataSetChanged();
		// The lookup may return null if the layout has no store button, which the next check
		// allows for.
		ImageButton ststorBtn = (ImageButton) FrameChooseLayout.this.findViewById(R.id.store_btn);

		if (ststorBtn != null) {
			if (GoodsHelper.getInstance(FrameChooseLayout.this).isPurchasedStickers())
				ststorBtn.setVisibility(View.INVISIBLE);
			else
				ststorBtn.setVisibility(View.VISIBLE);
		}

		return false;
	}
}
