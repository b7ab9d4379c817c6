package layouts;

import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.frameInfo;
import LanreRa.stickerInfo;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import core.Core;

import interfaces.ICommandDoneCallback;
import interfaces.IDrawableCreationCallBack;
import interfaces.ISaveCallBack;
import interfaces.ITouchCallBack;

import java.io.File;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import photofram.es.R;

import pritanor.ActionButtonInfo;
import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.FrameCanvas;
import pritanor.TextObject;
import pritanor.TextParams;
import pritanor.UIController;

import tools.GAnalyticsHelper;

/**
 * The frame editor: joins the toolbar (UIController) and the canvas (FrameCanvas) for the frame
 * in the "frame_info" extra, takes the results of the screens they start, and runs the preview
 * with save, share, publish and home.
 */
public class MainActivity extends BillingV3Activity implements ITouchCallBack {

	/** The canvas; CreateTextActivity reads its frame scale. */
	public static FrameCanvas dw;

	private RelativeLayout toolBox;
	private ProgressBar progress;
	private View transformPanel;
	/** ACT_DRAWABLE_ZOOM or ACT_DRAWABLE_ROTATE: what the -/+ panel does. */
	private int transformAction;

	private boolean isPreview = false;
	/** The file saved in this preview, null until then. */
	private String savedPath;
	private boolean isPublished;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final frameInfo info = (frameInfo) getIntent().getSerializableExtra("frame_info");
		if (info == null) {
			finish();
			return;
		}
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.main_activity);

		Tracker t = GAnalyticsHelper.getInstance(this).getTracker();
		t.setScreenName(getClass().getName());
		t.send(new HitBuilders.AppViewBuilder().build());

		toolBox = (RelativeLayout) findViewById(R.id.toolbox);
		progress = (ProgressBar) findViewById(R.id.progressBar1);
		transformPanel = findViewById(R.id.transform_panel);

		Core.getInstance().setContext(this);
		// Before anything selects an object: a selection rebuilds the toolbar in toolBox.
		UIController.getInstance().init(this, toolBox, null);
		// The slots and listeners are static: drop those of an editor left without home.
		UIController.getInstance().clearCallBacks();
		if (dw != null)
			dw.Clear();

		dw = new FrameCanvas(this);
		((ViewGroup) findViewById(R.id.workspace)).addView(dw);
		UIController.getInstance().AddButtonListner(dw);
		UIController.getInstance().AddButtonListner(this);
		// FrameCanvas.onTouch(MotionEvent) is no view handler and answers false for empty space;
		// every event is kept so that the MOVE and UP of a gesture arrive too. The preview takes
		// none, or a tap would select again.
		dw.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (!isPreview)
					dw.onTouch(event);
				return true;
			}
		});
		// The frame scale comes from the canvas size, so the frame loads once it is measured.
		dw.post(new Runnable() {
			@Override
			public void run() {
				dw.Init(progress, info);
			}
		});

		findViewById(R.id.preview_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPreview(true);
			}
		});
		View.OnClickListener transformListener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				transform(v.getId() == R.id.plus_btn ? 1 : -1);
			}
		};
		findViewById(R.id.minus_btn).setOnClickListener(transformListener);
		findViewById(R.id.plus_btn).setOnClickListener(transformListener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// sign-in and upload screens take Core's context over
		Core.getInstance().setContext(this);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// the toolbar lays its buttons out for the new orientation
		UIController.getInstance().init(this, toolBox, null);
	}

	/**
	 * Back enters the preview, and leaves it again; the editor itself is left by home.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			showPreview(!isPreview);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	private void showPreview(boolean on) {
		isPreview = on;
		findViewById(R.id.preview_btn).setVisibility(on ? View.INVISIBLE : View.VISIBLE);
		if (on) {
			dw.saveSelection();
			// clears the selection, so no handles are drawn into the picture
			dw.getBitmap();
			savedPath = null;
			isPublished = false;
			showPreviewButtons();
		} else
			dw.restoreSelection();
	}

	/**
	 * The preview toolbar offers what is not done yet: save, publish, both or neither.
	 */
	private void showPreviewButtons() {
		if (!isPreview)
			return;
		UIController.ButtonState state;
		if (savedPath == null)
			state = isPublished ? UIController.ButtonState.PREV_PUBL : UIController.ButtonState.PREV_BTNS;
		else
			state = isPublished ? UIController.ButtonState.PREV_STORE_PUBL : UIController.ButtonState.PREV_SAVED;
		UIController.getInstance().showState(state);
	}

	/**
	 * Saves the picture into the app folder, or into its Temp folder. export compresses the
	 * bitmap as last drawn, so it is drawn first. The watermark follows FrameCanvas's rule.
	 */
	private void export(boolean temp, ISaveCallBack cb) {
		dw.draw(new Canvas());
		dw.export(progress, temp, cb, true);
	}

	private void share(String path) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/jpeg");
		share.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		startActivity(Intent.createChooser(share, getString(R.string.share_title)));
	}

	private void publish(String path) {
		Core.getInstance().uploadPicture(this, path, new ICommandDoneCallback() {
			@Override
			public void onCommandDone() {
				isPublished = true;
				showPreviewButtons();
			}
		});
	}

	/**
	 * The -/+ panel zooms or rotates the selected object.
	 */
	private void transform(int dir) {
		BaseDrawable obj = UIController.getInstance().getObject();
		if (obj == null)
			return;
		if (transformAction == ActionButtonInfo.ACT_DRAWABLE_ZOOM) {
			obj.setScale(dir > 0 ? obj.getScale() * 1.1f : obj.getScale() / 1.1f);
			// text keeps its size in the font, as after a pinch
			if (obj instanceof TextObject)
				((TextObject) obj).REDRAWUpdate();
		} else
			obj.setRotation(obj.getRotation() + dir * 15);
		dw.invalidate();
	}

	private void loadPhoto(Uri uri) {
		DrawableManager.getInstance().loadPhotoObj(this, progress, uri, dw.calcSizeForPhoto(),
				new IDrawableCreationCallBack() {
					@Override
					public void onCreate(BaseDrawable object) {
						dw.addPhoto(object);
					}
				}, dw.getFScale());
	}

	@Override
	public void onTouch(int ID) {
		switch (ID) {
		// the toolbar changes
		case ActionButtonInfo.ACT_NONE:
			transformPanel.setVisibility(View.GONE);
			break;
		// frame colour
		case ActionButtonInfo.ACT_CANVAS_SET_BACKGROUND: {
			ColorPickerDialog dial = new ColorPickerDialog(this, dw.getBaseColor());
			dial.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					dw.SetBaseColor(color);
				}
			});
			dial.show();
		}
			break;
		// zoom, rotate
		case ActionButtonInfo.ACT_DRAWABLE_ZOOM:
		case ActionButtonInfo.ACT_DRAWABLE_ROTATE:
			transformAction = ID;
			transformPanel.setVisibility(View.VISIBLE);
			break;
		// save
		case ActionButtonInfo.ACT_IMAGE_SAVE:
			export(false, new ISaveCallBack() {
				@Override
				public void onSave(String path) {
					if (path != null) {
						savedPath = path;
						showPreviewButtons();
					}
				}
			});
			break;
		// share the saved picture, or a temporary one
		case ActionButtonInfo.ACT_IMAGE_SHARE:
			if (savedPath != null)
				share(savedPath);
			else
				export(true, new ISaveCallBack() {
					@Override
					public void onSave(String path) {
						if (path != null)
							share(path);
					}
				});
			break;
		// publish, signed in; the upload moves the file it is given into its cache, so it gets
		// a temporary picture and the saved one stays
		case ActionButtonInfo.ACT_IMAGE_PUBLISH:
			Core.getInstance().openSession(new ICommandDoneCallback() {
				@Override
				public void onCommandDone() {
					export(true, new ISaveCallBack() {
						@Override
						public void onSave(String path) {
							if (path != null)
								publish(path);
						}
					});
				}
			});
			break;
		// home; UIController is still walking its listeners, so this runs after it
		case ActionButtonInfo.ACT_IMAGE_HOME:
			toolBox.post(new Runnable() {
				@Override
				public void run() {
					dw.Clear();
					UIController.getInstance().clearCallBacks();
					finish();
				}
			});
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case FrameCanvas.GALLERY_ACTIVITY_RESULT:
			if (resultCode == RESULT_OK && data != null && data.getData() != null)
				loadPhoto(data.getData());
			break;
		// the camera wrote the file that FrameCanvas gave it
		case FrameCanvas.CAMERA_ACTIVITY_RESULT:
			if (resultCode == RESULT_OK)
				loadPhoto(Uri.fromFile(new File(Environment.getExternalStorageDirectory()
						+ File.separator + getString(R.string.folder_name) + File.separator
						+ "Temp" + File.separator + "tmpPhoto.jpg")));
			break;
		// objid -1: a new text, else the edited one
		case UIController.ACTIVITY_CREATETEXT:
			if (resultCode == RESULT_OK) {
				TextParams params = data.getParcelableExtra("params");
				int objid = data.getIntExtra("objid", -1);
				if (objid == -1)
					dw.AddObj(new TextObject(params, this, dw.getFScale()));
				else {
					TextObject text = (TextObject) DrawableManager.getInstance().getObject(objid);
					text.updateParams(params);
					// updateParams leaves the selection frame at the old size
					text.Update();
					dw.invalidate();
				}
			}
			break;
		// the photo or its slot was changed in place
		case UIController.ACTIVITY_EFFECT:
		case UIController.ACTIVITY_BOKEH:
			dw.invalidate();
			break;
		case UIController.ACTIVITY_ADDSTICKER:
			if (resultCode == RESULT_OK) {
				stickerInfo si = StickersHelper.getInstance(this).getSticker(
						data.getIntExtra("type", 0), data.getIntExtra("num", 0));
				if (si != null)
					DrawableManager.getInstance().createSticker(this, progress, si,
							new IDrawableCreationCallBack() {
								@Override
								public void onCreate(BaseDrawable object) {
									dw.AddObj(object);
								}
							}, dw.getFScale());
			}
			break;
		}
	}

	@Override
	protected boolean updateOwned() {
		Core.getInstance().HideAds(GoodsHelper.getInstance(this).isAdsRemoved());
		return false;
	}

	@Override
	protected void setBillingSupported(boolean supp) {
	}
}
