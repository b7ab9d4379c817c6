/*
 * Shows one picture full size with its author, time, like count and comment count, next to a
 * scrolling strip of thumbnails loaded page by page from a best-pictures request. onCreate builds
 * the controls, fills the strip with placeholders, shows the picture handed over through Core (or
 * the one kept from an earlier instance) and starts the request. Every request reply comes back to
 * onRequestOk, which switches on the reply type to rebuild the strip, refresh the like panel or
 * refresh the comment panel. Tapping a thumbnail makes it the current picture and re-requests both
 * counts. The current picture and the set of shown ids are static, so they outlive a single
 * activity instance.
 */
package layouts;

import Requests.RequestAddLike;
import Requests.RequestBestPic;
import Requests.RequestCommentsCount;
import Requests.RequestLikesCount;
import Requests.RequestRemLike;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.toolbox.NetworkImageView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import data.CVarContainer;
import data.ErrorResponse;
import data.PLike;
import data.RequestParam;
import data.UPicture;

import interfaces.BaseRequestData;
import interfaces.ICommandDoneCallback;
import interfaces.IRequestCallback;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;

import java.util.ArrayList;
import java.util.HashSet;

import photofram.es.core.R;

import quickaction.ActionItemCO;
import quickaction.QuickActionCO;

import tools.FormatTool;
import tools.GAnalyticsHelper;
import tools.ImageHelper;
import tools.SharedBuffer;
import tools.UserStorage;

public class ViewPicLayout extends Activity implements
		IRequestCallback {

	/**
	 * Static, so it survives the activity being recreated, for example on rotation, since
	 * orientation follows the sensor; onCreate shows it again when Core has no new selection.
	 * Every handler reads it and guards against null.
	 */
	private static UPicture curPicture;

	/**
	 * Ids of pictures already placed in the strip. While it is empty the strip still holds
	 * placeholders, so the next page reply rebuilds the strip from scratch. It is cleared in
	 * onDestroy and whenever Core supplies a new selection; ids are stored cast to int.
	 */
	private static HashSet<Integer> shownIds = new HashSet<Integer>();
	private ScrollView scroll2;
	/** Set in onDestroy; a page that arrives later is dropped. */
	private boolean destroyed;

	private ImageView heartBtn;
	private RelativeLayout likePanel;

	private RelativeLayout cmntPanel;

	private Button unwrapBtn;
	private Button menuButton;

	private Button shareBtn;

	private RelativeLayout authorPanel;
	private LinearLayout linearis;
	private RelativeLayout bottomPanel;
	private Dialog welcomeDialog;
	private RequestBestPic requestPic;
	private ProgressBar progressRotator;
	private HorizontalScrollView scroll;

	private static int pagesCount = 1;
	/**
	 * Reset to 0 on a new selection; onRequestOk reads it to choose how far from the end a later
	 * page's thumbnail is inserted.
	 */
	private static int curPage = 0;

	/**
	 * Attached to every strip thumbnail, whose tag holds its UPicture. curPicture must be set
	 * first, because the author panel tag, the image load and both refresh calls all read it; the
	 * author panel then opens the newly shown author.
	 */
	View.OnClickListener frameTapListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {

			if (v.getTag() != null) {
				// check if tapped images is exists
				curPicture = (UPicture) v.getTag();
				ImageView authFace = (ImageView) findViewById(R.id.imageFace);
				TextView authNeme = (TextView) findViewById(R.id.textAuthorName);
				TextView textTimeEl = (TextView) findViewById(R.id.textTimeElapsed);

				authorPanel.setTag(curPicture);

				// field 2: profile picture, field 1: user name
				UserStorage.getInstance().fillUserField(curPicture.uid,
						UserStorage.USER_FIELD_IMG, authFace, ViewPicLayout.this);
				UserStorage.getInstance().fillUserField(curPicture.uid,
						UserStorage.USER_FIELD_NAME, authNeme, ViewPicLayout.this);

				textTimeEl.setText(FormatTool.getTimeElapsed(
						ViewPicLayout.this, curPicture.time));

				ImageViewTouch iv = (ImageViewTouch) findViewById(R.id.previewImgView);
				ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);

				ImageHelper.getInstance().setPicture(iv, curPicture.path,
						progress, ViewPicLayout.this);

				RefreshLikesInfo();
				RefreshCmntInfo();
			}
		}
	};

	/**
	 * Set only on the Next tile. The rotator stays visible until the page reply arrives as type 3
	 * in onRequestOk, which hides it.
	 */
	View.OnClickListener nextTapListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (requestPic.hasNext()) {
				progressRotator.setVisibility(View.VISIBLE);
				requestPic.getNext();
			}
		}
	};
	View.OnClickListener prevTapListner = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

	/**
	 * Builds a one-item sticky quick-action menu. Position 0 opens the abuse screen for the
	 * current picture id under "picID" with request code 700. The popup is dismissed after any
	 * item click.
	 */
	private void ShowMenu(View anchor) {
		ActionItemCO tItem = new ActionItemCO(1,
				getString(R.string.report_abuse), getResources().getDrawable(
						R.drawable.report_btn_img));
		tItem.setSticky(true);

		final QuickActionCO quickAction = new QuickActionCO(this, 1);
		quickAction.addActionItem(tItem);

		// setup the action item click listener
		quickAction
				.setOnActionItemClickListener(new QuickActionCO.OnActionItemClickListener() {
					@Override
					public void onItemClick(QuickActionCO source, int pos,
							int actionId) {
						switch (pos) {
						case 0: {
							if (curPicture == null)
								break;
							Intent intent = new Intent(ViewPicLayout.this,
									AbuseLayout.class);
							intent.putExtra("picID", curPicture.id);
							startActivityForResult(intent, 700);
							break;
						}
						}

						source.dismiss();
					}
				});

		// setup on dismiss listener
		quickAction.setOnDismissListener(new QuickActionCO.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});

		quickAction.show(anchor);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Android requires window features to be requested before setContentView, otherwise the
		// call fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
		setContentView(R.layout.view_pic_layout);

		// Get tracker.
		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		// Set screen name.
		t.setScreenName(getClass().getName());
		// Send a screen view.
		t.send(new HitBuilders.AppViewBuilder().build());

		// Core is handed this activity as its context, so it is set before any request is built
		// further down.
		Core.getInstance().setContext(this);

		linearis = (LinearLayout) findViewById(R.id.linearis);

		unwrapBtn = (Button) findViewById(R.id.unwrap_btn);

		// anim slides a view down 100 px into place and anim2 slides one up 100 px into place,
		// each over 500 ms. Each instance is shared by several views, and fillAfter keeps them at
		// their end position.
		TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, -100.0f,
				0.0f);
		anim.setDuration(500);
		anim.setFillAfter(true);

		TranslateAnimation anim2 = new TranslateAnimation(0.0f, 0.0f, 100.0f,
				0.0f);
		anim2.setDuration(500);
		anim2.setFillAfter(true);
		unwrapBtn.setAnimation(anim2);

		shareBtn = (Button) findViewById(R.id.share_btn);
		shareBtn.setAnimation(anim);
		shareBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPicture != null) {

					Tracker t = GAnalyticsHelper.getInstance(ViewPicLayout.this)
							.getTracker();
					t.send(new HitBuilders.EventBuilder()
							.setCategory(
									getResources().getString(R.string.ga_event_category_social_engine))
							.setAction(getResources().getString(R.string.ga_event_action_click_social))
							.setLabel(
									getResources().getString(R.string.ga_event_label_social_share_common))
							.build());

					// Offers the picture link as plain text through the system chooser. The
					// new-task flag lets the chosen app open in its own task.
					Intent emailIntent = new Intent(Intent.ACTION_SEND);
					emailIntent.setType("text/plain");
					emailIntent.putExtra(Intent.EXTRA_TEXT, curPicture.link);
					emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					Intent i = Intent
							.createChooser(emailIntent,
									getString(R.string.share_title));
					if (!i.getClass().equals(ViewPicLayout.class)) {
						startActivity(i);
					}

				}
			}
		});

		menuButton = (Button) findViewById(R.id.menu_btn);
		menuButton.setAnimation(anim);
		menuButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				ShowMenu(v);
			}
		});

		bottomPanel = (RelativeLayout) findViewById(R.id.bottom_panel);
		bottomPanel.setAnimation(anim2);

		authorPanel = (RelativeLayout) findViewById(R.id.authorPanel);
		authorPanel.setAnimation(anim);

		// The tag is the UPicture set whenever a picture becomes current, so the author screen
		// opens with that picture's uid under "id". Before any picture is shown the tag is null
		// and taps do nothing.
		authorPanel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (v.getTag() != null) {
					Intent intent = new Intent(ViewPicLayout.this,
							UserPics.class);
					intent.putExtra("id", ((UPicture) v.getTag()).uid);
					startActivityForResult(intent, 333);
				}
			}
		});

		progressRotator = (ProgressBar) findViewById(R.id.progressBar2);
		progressRotator.setVisibility(View.VISIBLE);

		// Only the scroll view that matches the strip's orientation in the current layout is
		// looked up; the other field stays null.
		if (linearis.getOrientation() == LinearLayout.HORIZONTAL)
			scroll = (HorizontalScrollView) findViewById(R.id.horizontalScrollView1);
		else
			scroll2 = (ScrollView) findViewById(R.id.horizontalScrollView2);

		// Converts 100 dp to pixels for the thumbnail size; for example, at density 2.0 this gives
		// 200 px. The 2-px margins are raw pixels, not dp.
		int buttonResize = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
						.getDisplayMetrics());
		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
				buttonResize, buttonResize);
		buttonLayoutParams.setMargins(2, 2, 2, 2);
		// placeholder frames shown until the first page arrives
		for (int i = 0; i < 25; ++i) {
			ImageView iv = new ImageView(getApplicationContext());
			iv.setLayoutParams(buttonLayoutParams);
			iv.setBackgroundColor(-2013265920);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			linearis.addView(iv, linearis.getChildCount());
		}

		ProgressBar progress = (ProgressBar) findViewById(R.id.progressBar1);
		progress.setVisibility(View.INVISIBLE);

		// A selection passed through Core wins over a kept picture. The strip bookkeeping is reset
		// so the next page rebuilds the strip, and selPic is nulled so a later recreation keeps
		// this picture instead of applying the selection again.
		if (Core.getInstance().selPic != null) {
			curPicture = Core.getInstance().selPic;

			ImageView authFace = (ImageView) findViewById(R.id.imageFace);
			TextView authNeme = (TextView) findViewById(R.id.textAuthorName);
			TextView textTimeEl = (TextView) findViewById(R.id.textTimeElapsed);

			authorPanel.setTag(curPicture);

			UserStorage.getInstance().fillUserField(curPicture.uid,
					UserStorage.USER_FIELD_IMG, authFace, this);
			UserStorage.getInstance().fillUserField(curPicture.uid,
					UserStorage.USER_FIELD_NAME, authNeme, this);

			textTimeEl.setText(FormatTool.getTimeElapsed(this, curPicture.time));

			shownIds.clear();
			curPage = 0;
			Core.getInstance().selPic = null;
		}

		// Runs both for a fresh selection and for a picture kept from an earlier instance. It is
		// also the only place in onCreate that loads the full image.
		if (curPicture != null) {

			ImageView authFace = (ImageView) findViewById(R.id.imageFace);
			TextView authNeme = (TextView) findViewById(R.id.textAuthorName);
			TextView textTimeEl = (TextView) findViewById(R.id.textTimeElapsed);

			authorPanel.setTag(curPicture);

			UserStorage.getInstance().fillUserField(curPicture.uid,
					UserStorage.USER_FIELD_IMG, authFace, this);
			UserStorage.getInstance().fillUserField(curPicture.uid,
					UserStorage.USER_FIELD_NAME, authNeme, this);

			textTimeEl.setText(FormatTool.getTimeElapsed(this, curPicture.time));

			ImageViewTouch iv = (ImageViewTouch) findViewById(R.id.previewImgView);
			ProgressBar progress2 = (ProgressBar) findViewById(R.id.progressBar1);

			ImageHelper.getInstance().setPicture(iv, curPicture.path,
					progress2, this);

		}

		// The picture is passed through SharedBuffer, and the id that push returns travels under
		// "bufID".
		unwrapBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (curPicture != null) {
					Intent intent = new Intent(ViewPicLayout.this,
							LookLayout.class);
					intent.putExtra("bufID", SharedBuffer.getInstance().push(
							curPicture));
					startActivityForResult(intent, 300);
				}
			}
		});

		// Both refreshes do nothing while no picture is current.
		RefreshLikesInfo();
		RefreshCmntInfo();

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			if (extras.getInt("from_start", 0) == 1) {
			}
			extras.remove("from_start");
		}

		// The type filter is sent only when the show-only-same preference is on; otherwise the
		// request is initialised with null.
		ArrayList<RequestParam> prm = new ArrayList<RequestParam>();
		prm.add(new RequestParam("type", Core.IMAGE_TYPE));

		requestPic = new RequestBestPic();
		// The activity receives the page replies itself; they arrive in onRequestOk with type 3.
		requestPic.addOnOkCallback(this);
		requestPic.addOnNewCallback(this);

		if (Core.getInstance().getPreferences().getShowOnlySame()) {
			requestPic.Init(prm);
		} else {
			requestPic.Init(null);
		}
		// Fetches the first page while progressRotator, made visible above, keeps spinning.
		requestPic.start();

		SharedPreferences mPrefs = PreferenceManager.getDefaultSharedPreferences(getBaseContext());
		boolean welshow = mPrefs.getBoolean("welcome_shown", false);

		if (!welshow) {
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 388 returns from the comments screen, so the comment count is re-requested whatever the
		// result. For 100, likes are refreshed only when the result code is also 100.
		switch (requestCode) {
		case 100: {
			if (resultCode == 100) {
				RefreshLikesInfo();
			}
			break;
		}

		case 388: {
			RefreshCmntInfo();
			break;
		}

		}
	}

	@Override
	protected void onDestroy() {
		// Clearing the id set makes the next instance rebuild its strip from placeholders.
		// curPicture is left as is, so that instance shows the same picture again.
		shownIds.clear();
		destroyed = true;
		super.onDestroy();
	}

	@Override
	public void onRequestOk(BaseRequestData data) {
		switch (data.requestType) {
		// best pictures page
		case Core.REQUEST_STAR_PIC: {
			// An empty page changes nothing, and the rotator is not hidden in that case. Nor does
			// a page that reaches an instance already destroyed, which would fill the shared id set.
			ArrayList<UPicture> pics = requestPic.getData();
			if (pics.size() > 0 && !destroyed) {
				ImageView iv = new ImageView(getApplicationContext());
				int buttonResize = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 100, getResources()
								.getDisplayMetrics());
				// A 2 dp spacer that is thin along the scroll direction: narrow for a horizontal
				// strip and short for a vertical one.
				int forSpacer = (int) TypedValue.applyDimension(
						TypedValue.COMPLEX_UNIT_DIP, 2, getResources()
								.getDisplayMetrics());

				LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(
						buttonResize, buttonResize);
				LinearLayout.LayoutParams params;

				if (linearis.getOrientation() == LinearLayout.HORIZONTAL) {
					params = new LinearLayout.LayoutParams(forSpacer,
							buttonResize);
				} else {
					params = new LinearLayout.LayoutParams(buttonResize,
							forSpacer);
				}

				progressRotator.setVisibility(View.INVISIBLE);
				// First page: clears the bitmaps of plain ImageViews and removes every child. It
				// then adds a Next tile if more pages exist, and adds each picture as spacer,
				// thumbnail, spacer just ahead of that tile so Next stays last. With Next and two
				// pictures A and B, the children end up as spacer, A, spacer, spacer, B, spacer,
				// Next.
				if (shownIds.size() == 0) {

					for (int i = 0; i < linearis.getChildCount(); i++) {
						View v = linearis.getChildAt(i);
						// Exact class comparison, so subclasses such as NetworkImageView are not
						// matched here.
						if (v.getClass() == ImageView.class)
							((ImageView) v).setImageBitmap(null);
					}

					linearis.removeAllViews();

					// add Next

					if (requestPic.hasNext()) {
						iv.setLayoutParams(buttonLayoutParams);
						iv.setBackgroundColor(-2013265920);
						iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						if (linearis.getOrientation() == LinearLayout.HORIZONTAL)
							iv.setImageResource(R.drawable.aright);
						else
							iv.setImageResource(R.drawable.adown);

						iv.setOnClickListener(nextTapListner);

						linearis.addView(iv);
					}

					for (int i = 0; i < pics.size(); ++i) {
						iv = new ImageView(getApplicationContext());
						iv.setLayoutParams(params);

						if (requestPic.hasNext())
							linearis.addView(iv, linearis.getChildCount() - 1);
						else
							linearis.addView(iv, linearis.getChildCount());

						NetworkImageView niv = new NetworkImageView(
								getApplicationContext());

						niv.setLayoutParams(buttonLayoutParams);
						niv.setBackgroundColor(-2013265920);
						niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
						niv.setImageUrl(pics.get(i).thumb,
								Core.getImageLoader());
						niv.setTag(pics.get(i));
						niv.setOnClickListener(frameTapListner);

						if (requestPic.hasNext())
							linearis.addView(niv, linearis.getChildCount() - 1);
						else
							linearis.addView(niv, linearis.getChildCount());

						// Recording the id lets later pages skip a picture that is already shown.
						shownIds.add((int) pics.get(i).id);

						iv = new ImageView(getApplicationContext());
						iv.setLayoutParams(params);

						if (requestPic.hasNext())
							linearis.addView(iv, linearis.getChildCount() - 1);
						else
							linearis.addView(iv, linearis.getChildCount());
					}
				} else {

					// Later pages add only ids not yet recorded, so duplicates are dropped. Each
					// new thumbnail goes one child from the end, or two when curPage is above 0,
					// which keeps it ahead of the trailing child.
					for (int i = 0; i < pics.size(); ++i) {
						if (shownIds.contains((int) pics.get(i).id) == false) {

							ImageView iv2 = new ImageView(
									getApplicationContext());
							iv2.setLayoutParams(params);
							linearis.addView(iv2, linearis.getChildCount() - 1);

							NetworkImageView niv = new NetworkImageView(
									getApplicationContext());
							niv.setLayoutParams(buttonLayoutParams);
							niv.setBackgroundColor(-2013265920);
							niv.setScaleType(ImageView.ScaleType.CENTER_CROP);
							niv.setImageUrl(pics.get(i).thumb,
									Core.getImageLoader());
							niv.setTag(pics.get(i));
							niv.setOnClickListener(frameTapListner);

							if (curPage > 0)
								linearis.addView(niv, linearis.getChildCount() - 2);
							else
								linearis.addView(niv, linearis.getChildCount() - 1);

							shownIds.add((int) pics.get(i).id);

							ImageView iv3 = new ImageView(
									getApplicationContext());
							iv3.setLayoutParams(params);
							linearis.addView(iv3, linearis.getChildCount() - 1);
						}
					}
				}
			}

			break;
		}
		// like added
		case Core.REQUEST_DO_LIKE:
			// A like was added or removed, so the count is asked for again to reflect the server
			// state.
			if (curPicture != null)
				RefreshLikesInfo();
			break;

		// like removed
		case Core.REQUEST_UN_LIKE:
			if (curPicture != null)
				RefreshLikesInfo();
			break;

		// likes count
		case Core.REQUEST_LIKE_INFO: {
			// The like-count reply puts the heart icon back in place of the spinner and re-enables
			// the panel that RefreshLikesInfo disabled. The click action then depends on like.my
			// and sign-in state: remove the like, add the like, or open a session first and add it
			// afterwards. An OK reply to either action comes back as type 7 or 8, which requests
			// the count again.
			PLike like = (PLike) data;
			TextView liCount = (TextView) findViewById(R.id.textLikesCnt);
			liCount.setText(String.valueOf(like.likersCnt));

			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f,
					-100.0f, 0.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			liCount.setAnimation(anim);

			heartBtn = (ImageView) findViewById(R.id.imageHeart);
			heartBtn.setVisibility(View.VISIBLE);
			ProgressBar progre = (ProgressBar) findViewById(R.id.imageHeartProgress);
			progre.setVisibility(View.INVISIBLE);

			likePanel = (RelativeLayout) findViewById(R.id.likePanel);
			likePanel.setEnabled(true);

			if (like.my) {
				heartBtn.setImageResource(R.drawable.heart);

				// if already like
				likePanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (curPicture != null) {
							startRotateHeart();
							likePanel.setEnabled(false);
							RequestRemLike reqLike = new RequestRemLike();
							reqLike.addOnOkCallback(ViewPicLayout.this);
							reqLike.addOnFailCallback(ViewPicLayout.this);
							reqLike.Request(curPicture.id);
						}
					}
				});
			} else {
				heartBtn.setImageResource(R.drawable.heart_1);

				if (Core.getInstance().isSigned()) {
					// if not already like

					likePanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (curPicture != null) {
								startRotateHeart();
								likePanel.setEnabled(false);
								RequestAddLike reqLike = new RequestAddLike();
								reqLike.addOnOkCallback(ViewPicLayout.this);
								reqLike.addOnFailCallback(ViewPicLayout.this);
								reqLike.Request(curPicture.id);
							}
						}
					});

				} else {
					likePanel.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							if (curPicture != null) {
								// The callback runs after the session step, so curPicture is
								// checked again inside it before the like is sent.
								Core.getInstance().openSession(
										new ICommandDoneCallback() {
											@Override
											public void onCommandDone() {
												if (curPicture != null) {
													startRotateHeart();
													likePanel.setEnabled(false);
													RequestAddLike reqLike = new RequestAddLike();
													reqLike.addOnOkCallback(ViewPicLayout.this);
													reqLike.addOnFailCallback(ViewPicLayout.this);
													reqLike.Request(curPicture.id);
												}
											}
										});
							}
						}
					});
				}
			}
			break;

		}

		// comments count
		case Core.REQUEST_CMNT_COUNT: {
			CVarContainer cv = (CVarContainer) data;
			TextView coCount = (TextView) findViewById(R.id.textCmntCnt);
			// The count is read from the "cnt" entry, and shows 0 when that entry is missing.
			coCount.setText(String.valueOf(cv.getInt("cnt", 0)));

			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f,
					-100.0f, 0.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			coCount.setAnimation(anim);

			ImageView cmntBtn = (ImageView) findViewById(R.id.imageCmnt);
			cmntBtn.setVisibility(View.VISIBLE);
			ProgressBar progr = (ProgressBar) findViewById(R.id.imageCmntProgress);
			progr.setVisibility(View.INVISIBLE);

			cmntPanel = (RelativeLayout) findViewById(R.id.cmntPanel);
			cmntPanel.setEnabled(true);

			// The picture is handed over through SharedBuffer as "bufID". Request code 388 makes
			// onActivityResult refresh the comment count on return.
			cmntPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(ViewPicLayout.this,
							CommentsActivity.class);
					intent.putExtra("bufID", SharedBuffer.getInstance().push(
							curPicture));
					startActivityForResult(intent, 388);
				}
			});
			break;
		}
		}
	}

	@Override
	public void onNewItems(BaseRequestData data) {
		onRequestOk(data);
	}

	/**
	 * Swaps the heart for a spinner, disables the panel so likes can't be sent while a count is
	 * pending, slides the count out and requests it. The type 9 reply in onRequestOk restores all
	 * of this; a failure gives back the heart and the panel.
	 */
	private void RefreshLikesInfo() {
		if (curPicture != null) {
			startRotateHeart();

			TextView tv = (TextView) findViewById(R.id.textLikesCnt);
			likePanel = (RelativeLayout) findViewById(R.id.likePanel);
			likePanel.setEnabled(false);

			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
					100.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			tv.setAnimation(anim);

			RequestLikesCount reqLikesInfo = new RequestLikesCount();
			reqLikesInfo.addOnOkCallback(this);
			reqLikesInfo.addOnFailCallback(this);
			reqLikesInfo.Request(curPicture.id);
		}
	}

	/**
	 * Same steps for comments: the panel stays disabled until the type 22 reply re-enables it and
	 * sets its click action.
	 */
	private void RefreshCmntInfo() {
		if (curPicture != null) {
			startRotateCmnt();

			TextView tv = (TextView) findViewById(R.id.textCmntCnt);
			cmntPanel = (RelativeLayout) findViewById(R.id.cmntPanel);
			cmntPanel.setEnabled(false);

			TranslateAnimation anim = new TranslateAnimation(0.0f, 0.0f, 0.0f,
					100.0f);
			anim.setDuration(500);
			anim.setFillAfter(true);
			tv.setAnimation(anim);

			RequestCommentsCount reqCmntInfo = new RequestCommentsCount();
			reqCmntInfo.addOnOkCallback(this);
			reqCmntInfo.addOnFailCallback(this);
			reqCmntInfo.Request(curPicture.id);
		}
	}

	/**
	 * Hides the heart icon and shows its progress spinner in its place; the type 9 branch of
	 * onRequestOk swaps them back.
	 */
	private void startRotateHeart() {
		ImageView iv = (ImageView) findViewById(R.id.imageHeart);
		ProgressBar pogress = (ProgressBar) findViewById(R.id.imageHeartProgress);
		iv.setVisibility(View.INVISIBLE);
		pogress.setVisibility(View.VISIBLE);
	}

	private void startRotateCmnt() {
		ImageView iv = (ImageView) findViewById(R.id.imageCmnt);
		ProgressBar pogress = (ProgressBar) findViewById(R.id.imageCmntProgress);
		iv.setVisibility(View.INVISIBLE);
		pogress.setVisibility(View.VISIBLE);
	}

	/**
	 * Failures of like and count requests arrive here. Only code -1 produces a toast; for any
	 * code the failed request's icon comes back in place of its spinner and its panel is enabled,
	 * and after a failed count a tap on the panel asks for that count again.
	 */
	@Override
	public void onRequestFail(ErrorResponse badAnsw) {
		// -1: no connection
		if (badAnsw.code == -1) {
			Toast.makeText(this, getString(R.string.net_error),
					Toast.LENGTH_SHORT).show();
		}
		if (badAnsw.requestType == Core.REQUEST_CMNT_COUNT) {
			findViewById(R.id.imageCmnt).setVisibility(View.VISIBLE);
			findViewById(R.id.imageCmntProgress).setVisibility(View.INVISIBLE);
			cmntPanel.setEnabled(true);
			// Its count missing, a tap asks for it again; the count's reply sets the panel's action.
			cmntPanel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					RefreshCmntInfo();
				}
			});
		} else {
			findViewById(R.id.imageHeart).setVisibility(View.VISIBLE);
			findViewById(R.id.imageHeartProgress).setVisibility(View.INVISIBLE);
			likePanel.setEnabled(true);
			// Without a like count the like state is unknown, so a tap asks for the count again.
			if (badAnsw.requestType == Core.REQUEST_LIKE_INFO)
				likePanel.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						RefreshLikesInfo();
					}
				});
		}
	}
}
