/*
 * A custom Android View that builds a framed picture: a frame bitmap loaded through
 * DrawableManager is drawn over photo slots ("wholes", rectangles taken from frameInfo.wholes),
 * and free objects kept in objectStack are drawn on top of the frame. Every redraw first composes
 * into renderedBitmap at the frame's own pixel size, then onDraw maps that bitmap into the view
 * with finalMatrix, which scales by frameScale and centers it. Touches are mapped back through the
 * inverse of finalMatrix to hit-test slots and objects. Tapping an empty slot opens a
 * gallery/camera menu and records wholeToInsert, so that a later addPhoto places the chosen photo
 * in that slot. export writes renderedBitmap to external storage as a JPEG on a background task,
 * and onTouch(int) applies action-button commands (lock, unlock, flip, delete) to the object
 * UIController reports.
 */
package pritanor;

import DataHelpers.GoodsHelper;

import LanreRa.frameInfo;
import LanreRa.rect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import gesturedetectors.MoveGestureDetector;
import gesturedetectors.RotateGestureDetector;

import interfaces.IEffectCallBack;
import interfaces.ISaveCallBack;
import interfaces.ITouchCallBack;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Stack;

import photofram.es.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

import tools.GAnalyticsHelper;

/**
 * The Class FrameCanvas.
 */
public class FrameCanvas extends View implements ITouchCallBack {

	/**
	 * Routes drag gestures to the selected object, and ignores them while that object is locked.
	 */
	protected class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {

			// The selected object's onMove receives frameScale along with the detector.
			if (DrawableManager.getInstance().getSelectedObj() != null && !DrawableManager.getInstance().getSelectedObj().isLocked)
				DrawableManager.getInstance().getSelectedObj()
						.onMove(detector, frameScale);
			// Any gesture edit marks the picture as unsaved, so getSavedName returns null until
			// the next non-temp export.
			savedName = null;
			return true;
		}
	}

	/**
	 * Routes two-finger rotation to the selected object unless it is locked.
	 */
	protected class RotateListener extends
			RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {

			if (DrawableManager.getInstance().getSelectedObj() != null && !DrawableManager.getInstance().getSelectedObj().isLocked)
				DrawableManager.getInstance().getSelectedObj()
						.onRotate(detector);
			// Clearing savedName here has the same purpose as in MoveListener: the picture changed
			// after the last export.
			savedName = null;
			return true;
		}
	}

	// ///////////////////////////////////////////////
	// ////////////////////GESTURE///////////////////
	// /////////////////////////////////////////////
	protected class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {

		/**
		 * Returning true tells ScaleGestureDetector the event was handled, so the next scale
		 * factor is measured from this point and does not pile up.
		 */
		@Override
		public boolean onScale(ScaleGestureDetector detector) {

			if (DrawableManager.getInstance().getSelectedObj() != null && !DrawableManager.getInstance().getSelectedObj().isLocked)
				DrawableManager.getInstance().getSelectedObj()
						.onScale(detector);
			savedName = null;
			return true;
		}
	}

	/**
	 * Encodes a bitmap as JPEG on a worker thread and writes it under the app folder on external
	 * storage. On the UI thread it reports the resulting file path to the callback, or null if
	 * writing failed.
	 */
	public class SaveThread extends AsyncTask<String, Integer, String> {

		/**
		 * File name only; the directory is chosen in doInBackground from temp.
		 */
		private String name;
		/**
		 * Optional progress indicator: shown when the task is built and hidden in onPostExecute.
		 */
		private ProgressBar progress;
		/**
		 * True writes into the hidden Temp subfolder; false writes into the main export folder.
		 */
		private Boolean temp;
		private ISaveCallBack callBack;
		private Bitmap bitmap;
		/**
		 * Asks for the watermark overlay; it is still skipped once GoodsHelper reports that ads
		 * were removed.
		 */
		private boolean waterMark = false;

		// ////////////////////////////////////////////////////////////////////////
		// ////////////////////////////Constructor with
		// params/////////////////////////
		// ////////////////////////////////////////////////////////////////////////
		public SaveThread(Bitmap bmp, ProgressBar progress, String name,
				Boolean temp, ISaveCallBack cb, boolean watermark) {
			waterMark = watermark;
			bitmap = bmp;
			this.name = name;
			callBack = cb;
			this.progress = progress;
			this.temp = temp;
			// The constructor runs on the caller's thread, so the progress bar appears at once,
			// before the task is even executed.
			if (progress != null) {
				progress.setVisibility(View.VISIBLE);
			}
		}

		/**
		 * res is the saved file's path, or null after an IOException, and is passed to the
		 * callback unchanged.
		 */
		@Override
		protected void onPostExecute(final String res) {

			if (progress != null) {
				progress.setVisibility(View.INVISIBLE);
			}

			if (callBack != null) {
				callBack.onSave(res);
			}

		}

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected void onProgressUpdate(Integer... values) {

		}

		@Override
		protected String doInBackground(String... params) {

			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The watermark is drawn into a copy of the bitmap, so the bitmap passed in, normally
			// renderedBitmap, is left without the mark.
			if (waterMark && !GoodsHelper.getInstance(contex).isAdsRemoved()) {
				Bitmap bmOverlay = Bitmap.createBitmap(bitmap.getWidth(),
						bitmap.getHeight(), bitmap.getConfig());
				Canvas canvas = new Canvas(bmOverlay);
				canvas.drawBitmap(bitmap, new Matrix(), null);
				// The watermark is drawn at the left edge with its top 17 pixels above the bottom
				// edge of the picture.
				canvas.drawBitmap(watermark, 0,
						bitmap.getHeight() - 17, null);
				// Both branches encode at JPEG quality 92 into the in-memory buffer before any
				// file is touched.
				bmOverlay.compress(Bitmap.CompressFormat.JPEG, 92, bytes);
			} else {
				bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bytes);
			}

			String ppath;
			// Temp files go to <external storage>/<folder_name>/Temp/, and normal exports go one
			// level up.
			if (temp) {
				ppath = Environment.getExternalStorageDirectory()
						+ File.separator + contex.getString(R.string.folder_name)
						+ File.separator + "Temp" + File.separator;
			} else {
				ppath = Environment.getExternalStorageDirectory()
						+ File.separator + contex.getString(R.string.folder_name)
						+ File.separator;
			}
			File dir = new File(ppath);
			// The mkdirs result is not checked; if the folder cannot be made, the file write below
			// throws and the task returns null.
			dir.mkdirs();
			String s = ppath + name;

			try {
				if (temp) {
					// A .nomedia file keeps the media scanner from indexing the temporary images
					// in this folder.
					File nomedia = new File(ppath + ".nomedia");
					if (!nomedia.exists())
						nomedia.createNewFile();
				}
				File f = new File(ppath + name);
				// createNewFile returns false when the file already exists, and the stream below
				// then overwrites it.
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					// Closing in finally releases the file handle even when the write throws.
					fo.close();
				}

				return f.getPath();
			} catch (IOException e) {
				e.printStackTrace();
			}
			return null;

		}

	}

	/**
	 * One photo slot of the frame. x and y are its top-left corner in frame pixels, width and
	 * height its size, bmp and c its private render target, surface the photo placed in it (null
	 * while empty), and bokeh an optional overlay.
	 */
	public class WholePicture {
		public int x, y;
		public float width;
		public float height;
		public Bitmap bmp;
		public Canvas c;
		public PhotoObject surface;
		/**
		 * The bokeh overlay is blended with SCREEN mode, which only brightens what lies beneath
		 * it; the alpha controls its strength.
		 */
		public Paint bokehPaint=new Paint();
		public Matrix bokehMtrx = new Matrix();
		public Bitmap bokeh;
		public int bokehAlpha=255;
		/**
		 * Values outside 0 to 255 are ignored, and the current alpha stays as it was.
		 */
		public void setAlpha(int al) {
			if (al>255||al<0)
				return;
			bokehAlpha = al;
			bokehPaint.setAlpha(bokehAlpha);
		}
		/**
		 * The overlay is scaled uniformly to cover the whole slot. For a 300x200 slot and a
		 * 300x600 bokeh, sca starts at 200/600 = 0.33; then 300*0.33 = 100 < 300, so sca becomes
		 * 300/300 = 1.
		 */
		public void SetBokeh(Bitmap bmp) {
			// Clearing first recycles the old overlay and resets bokehMtrx, so the new scale is
			// not compounded onto the previous one.
			if (bokeh != null) {
				clearBokeh();
			}
			bokeh = bmp;
			float sca = height / bokeh.getHeight();
			if (bokeh.getWidth() * sca < width) {
				sca = width / bokeh.getWidth();
			}
			bokehMtrx.postScale(sca, sca);
		}
		/**
		 * Recycles the overlay bitmap, so it must not be used anywhere else afterwards.
		 */
		public void clearBokeh() {
			if (bokeh != null) {
				bokeh.recycle();
				bokeh = null;
			}
			bokehMtrx.reset();
		}

		/**
		 * Translates the slot's bitmap to its position inside the frame when it is drawn onto the
		 * rendered canvas.
		 */
		public Matrix mtrx = new Matrix();

		public int ID;

		/**
		 * Slot IDs come from the static counter, which Clear resets to 0, so IDs are unique only
		 * until the next Clear.
		 */
		public WholePicture() {
			bokehPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SCREEN));
			bokehPaint.setAlpha(bokehAlpha);
			ID = nextWholeID;
			nextWholeID++;
		}
	}

	/**
	 * Static and shared by every FrameCanvas instance, like wholes and selectedWhole.
	 */
	protected static int nextWholeID = 0;

	/** The Constant GALLERY_ACTIVITY_RESULT which sent to photogallery activity. */
	public static final int GALLERY_ACTIVITY_RESULT = 300;

	/**
	 * The Constant CAMERA_ACTIVITY_RESULT which sent to camera and returned
	 * from camera activity.
	 */
	public static final int CAMERA_ACTIVITY_RESULT = 301;

	/**
	 * The slot hit by the latest press or tap, or null. touch events use it to send gestures to
	 * that slot's photo.
	 */
	public static WholePicture selectedWhole;

	/**
	 * The Constant NEWFRAME_ACTIVITY_RESULT which used when user select new
	 * frame.
	 */
	public static final int NEWFRAME_ACTIVITY_RESULT = 302;

	/** The frame info. */
	private frameInfo frame;
	/**
	 * Static list of the current frame's slots, filled by Init and emptied by Clear; it is shared
	 * across instances.
	 */
	public static ArrayList<WholePicture> wholes = new ArrayList<WholePicture>();

	/**
	 * File name of the last non-temp export; reset to null by any edit, so null means "not saved
	 * since the last change".
	 */
	private String savedName = null;

	private Bitmap watermark = null;

	/** The base color of canvas. */
	private int baseColor = 0xFF000000;

	/** The scale which is used for resize frame. */
	private float frameScale;

	/** The frame bitmap. */
	private Bitmap frameBitmap;

	/**
	 * Action IDs for the quick-action menu items; the click handler switches on item position
	 * rather than on these IDs.
	 */
	private static final int ID_GALLERY = 1;
	private static final int ID_CAMERA = 2;

	/** The rendered final bitmap which used when view.redraw called. */
	private Bitmap renderedBitmap;

	/** The rendered canvas. */
	private Canvas renderedCanvas;

	/**
	 * The object stack contains all items added to canvas.
	 */
	private Stack<BaseDrawable> objectStack = new Stack<BaseDrawable>();

	/**
	 * The id to be deleted. When user want to delete object, program find this
	 * object by ID and delete it.
	 */
	private int idToDel = -1;

	/** The main paint for drawing on canvas. */
	private Paint mainPaint = new Paint();

	/**
	 * The identity matrix used when the frame bitmap is drawn onto the
	 * rendered canvas.
	 */
	private Matrix idMtrx = new Matrix();

	/**
	 * The final matrix which scales and centers the rendered bitmap in the
	 * view.
	 */
	private Matrix finalMatrix = new Matrix();

	/**
	 * Checks if is canvas initiated.
	 */
	private boolean isInited = false;

	/**
	 * True from calcSizeForPhoto until addPhoto; while set, empty slots show no plus icon and a
	 * press does not open the photo menu.
	 */
	private boolean photoLoading = false;
	/**
	 * The context of program.
	 */
	private Context contex;

	/**
	 * The RotateGestureDetector. A detector used for rotating object.
	 */
	protected RotateGestureDetector mRotateDetector;

	/**
	 * The ScaleGestureDetector. A detector used for scaling object.
	 */
	protected ScaleGestureDetector mScaleDetector;

	/**
	 * The MoveGestureDetector. A detector used for moving object.
	 */
	protected MoveGestureDetector mMoveDetector;

	/**
	 * Selection ID stored by saveSelection and restored by restoreSelection.
	 */
	private int selectedDrawable = DrawableManager.NO_SELECTION;

	/**
	 * Set when ACTION_DOWN opened the photo menu, so the matching ACTION_UP does not open it a
	 * second time.
	 */
	private boolean isMenuShown = false;

	/**
	 * While true, the plus icons in empty slots are not drawn, so the preview shows only the
	 * picture content.
	 */
	private boolean isPreview = false;

	private PointF downPoint = new PointF();

	/**
	 * Raw measure specs from onMeasure, not pixel sizes; update extracts the sizes with
	 * MeasureSpec.getSize.
	 */
	private int mesWidth;
	private int mesHeight;

	/**
	 * ID of the slot the photo menu was opened for, or -1; addPhoto and calcSizeForPhoto use it to
	 * target that slot.
	 */
	private int wholeToInsert = -1;

	private ProgressBar progressView;

	/**
	 * Instantiates a new frame canvas.
	 * 
	 * @param context
	 *            the context
	 */
	public FrameCanvas(Context context) {
		super(context);
		setFocusable(true);
		this.contex = context;
		this.mainPaint.setStyle(Paint.Style.FILL);
		this.mainPaint.setAntiAlias(true);
		this.mainPaint.setFilterBitmap(true);
		// The plus icon marks empty slots; its half size is stored once so onDraw can center it
		// without recomputing.
		plusBitmap = BaseDrawable.loadFromRes(R.drawable.plus_image, contex);
		plusBitmapHalfSize = new PointF(plusBitmap.getWidth() / 2f,
				plusBitmap.getHeight() / 2f);
		// initiate GestureDetectors
		mScaleDetector = new ScaleGestureDetector(this.contex,
				new ScaleListener());
		mRotateDetector = new RotateGestureDetector(this.contex,
				new RotateListener());

		mMoveDetector = new MoveGestureDetector(this.contex, new MoveListener());

		// Decoded once here and reused by every SaveThread that adds a watermark.
		watermark = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.watermark);
		getRootView();

	}

	/**
	 * Scale from frame pixels to view pixels, as last computed by Init or update.
	 */
	public float getFScale() {
		return frameScale;
	}

	/**
	 * Replaces the context used for dialogs, strings, storage paths and starting activities.
	 */
	public void setContext(Context cont) {
		contex = cont;
	}

	/**
	 * Initialize canvas using frame info.
	 * 
	 * @param frame
	 *            the frame
	 */
	public void Init(ProgressBar prog, frameInfo frame) {
		progressView = prog;
		if (isInited)
			Clear();
		this.frame = frame;

		String pa = Environment.getExternalStorageDirectory()
				+ File.separator + contex.getString(R.string.folder_name) + File.separator
				+ "Downloads" + File.separator + String.valueOf(frame.frameType) + File.separator + frame.name;

		
		// The callback sets up frameBitmap, renderedBitmap and the scale, and only then marks the
		// canvas inited; AddObj does nothing before that.
		DrawableManager.getInstance().loadFrame(prog, pa, new IEffectCallBack() {

			@Override
			public void onApply(Bitmap bmp) {
				// A null bitmap means the frame file could not be loaded: the canvas is cleared
				// and an error toast is shown.
				if (bmp == null) {
					FrameCanvas.this.Clear();
					Toast.makeText(FrameCanvas.this.contex,
							R.string.error_404, Toast.LENGTH_SHORT).show();
				}

				else {
					FrameCanvas.this.frameBitmap = bmp;
					// The rendered bitmap has the frame's own size, so all composition is done in
					// frame pixels regardless of the view size.
					FrameCanvas.this.renderedBitmap = Bitmap.createBitmap(
							frameBitmap.getWidth(), frameBitmap.getHeight(),
							Bitmap.Config.ARGB_8888);
					FrameCanvas.this.renderedCanvas = new Canvas(
							renderedBitmap);
					// A frame whose width is not larger than its height, squares included, counts
					// as vertical and is first fitted by width.
					boolean isVerticalFrame;
					if (Math.min(frameBitmap.getWidth(),
							frameBitmap.getHeight()) == frameBitmap
							.getWidth()) {
						isVerticalFrame = true;
					} else {
						isVerticalFrame = false;
					}
					int width = FrameCanvas.this.getMeasuredWidth();
					int height = FrameCanvas.this.getMeasuredHeight();

					if (isVerticalFrame) {
						frameScale = (float) width / frameBitmap.getWidth();
						if (frameScale * frameBitmap.getHeight() > height)
							frameScale = (float) height
									/ frameBitmap.getHeight();
					} else {
						frameScale = (float) height / frameBitmap.getHeight();
						if (frameScale * frameBitmap.getWidth() > width)
							frameScale = (float) width / frameBitmap.getWidth();
					}
					if (FrameCanvas.this.frame.wholes.size() < 0) {
						FrameCanvas.this.frame.wholes.add(new rect(0, 0, frameBitmap
								.getWidth(), frameBitmap.getHeight()));
					}
					// update uses the stored measure specs to build finalMatrix, because onMeasure
					// may have run before the frame was loaded, when update returned early.
					FrameCanvas.this.isInited = true;
					FrameCanvas.this.update(mesWidth, mesHeight);
				}

			}
		});


		// The slots are built right after loadFrame is called, using the frame's rectangles rather
		// than the loaded bitmap.
		for (int i = 0; i<this.frame.wholes.size(); i++) {
			// Rectangles narrower or shorter than 20 pixels are skipped and get no WholePicture.
			if (frame.wholes.get(i).right - frame.wholes.get(i).left < 20
					|| frame.wholes.get(i).bottom - frame.wholes.get(i).top < 20)
				continue;
			WholePicture pic = new WholePicture();
			pic.x = frame.wholes.get(i).left;
			pic.y = frame.wholes.get(i).top;
			pic.width = frame.wholes.get(i).right - frame.wholes.get(i).left;
			pic.height = frame.wholes.get(i).bottom - frame.wholes.get(i).top;
			pic.mtrx.postTranslate(pic.x, pic.y);
			// Each slot gets its own ARGB bitmap of its size; the photo is drawn into it, so
			// nothing spills outside the slot.
			pic.bmp = Bitmap.createBitmap((int)pic.width, (int)pic.height, Bitmap.Config.ARGB_8888);
			pic.c = new Canvas(pic.bmp);
			wholes.add(pic);
		}

	}

	public String getSavedName() {
		return savedName;
	}

	/**
	 * Fits the frame inside the view and centers it. Example: a 800x1200 frame in a 1080x1500 view
	 * is vertical, so frameScale = 1080/800 = 1.35; 1.35*1200 = 1620 > 1500, so frameScale =
	 * 1500/1200 = 1.25, and the translation is ((1080-1000)/2, (1500-1500)/2) = (40, 0).
	 */
	private void update(int wid, int hei) {

		// Does nothing until a frame bitmap exists.
		if (frameBitmap != null) {
			int width = MeasureSpec.getSize(wid);
			int height = MeasureSpec.getSize(hei);

			boolean isVerticalFrame;
			if (Math.min(frameBitmap.getWidth(), frameBitmap.getHeight()) == frameBitmap
					.getWidth()) {
				isVerticalFrame = true;
			} else {
				isVerticalFrame = false;
			}

			if (isVerticalFrame) {
				frameScale = (float) width / frameBitmap.getWidth();
				if (frameScale * frameBitmap.getHeight() > height)
					frameScale = (float) height / frameBitmap.getHeight();
			} else {
				frameScale = (float) height / frameBitmap.getHeight();
				if (frameScale * frameBitmap.getWidth() > width)
					frameScale = (float) width / frameBitmap.getWidth();

			}
			// Scale is applied before translation, so the offsets are in view pixels.
			finalMatrix.reset();
			finalMatrix.postScale(frameScale, frameScale);
			finalMatrix.postTranslate(
					(width - frameBitmap.getWidth() * frameScale) / 2f,
					(height - frameBitmap.getHeight() * frameScale) / 2f);
			invalidate();
		}
	}

	@Override
	protected void onMeasure(int wid, int hei) {

		super.onMeasure(wid, hei);
		// The specs are stored so Init's load callback can call update later, once the frame
		// arrives.
		mesWidth = wid;
		mesHeight = hei;
		update(wid, hei);

	}

	/**
	 * Gets the bitmap of rendered scene.
	 * 
	 * @return the bitmap
	 */
	public Bitmap getBitmap() {
		// Clearing the selection and invalidating makes the next draw leave out the selection
		// handles. The bitmap is returned at once, though, so its pixels are those of the last
		// finished draw until onDraw runs again.
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		invalidate();

		return renderedBitmap;
	}

	/**
	 * Export.
	 * 
	 * @param progress
	 *            the progress bar shown while saving.
	 * @param temp
	 *            if it is true, then image saved to temp folder, otherwise to
	 *            export folder.
	 * @param cb
	 *            the callBack which called when job finished.
	 * @param watermark
	 *            whether add watermark
	 */
	public void export(ProgressBar progress, boolean temp, ISaveCallBack cb,
			boolean watermark) {
		// Names follow PIC-yyyyMMdd-HHmmss.jpg, so the name carries the time of export to the
		// second.
		SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd-HHmmss");
		String fname = "PIC-" + format2.format(new Date()) + ".jpg";
		SaveThread thread = new SaveThread(renderedBitmap, progress, fname,
				temp, cb, watermark);
		// From Honeycomb on, the thread pool executor is used so the save runs in parallel rather
		// than in the serial queue.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else
			thread.execute("");
		// savedName is set as soon as the task starts, before the file is written, and only for
		// non-temp exports.
		if (!temp)
			savedName = fname;
	}

	/**
	 * Stores the current selection and enters preview mode, which hides the plus icons;
	 * restoreSelection undoes both.
	 */
	public void saveSelection() {
		isPreview = true;
		selectedDrawable = DrawableManager.getInstance().getSelectedID();
	}

	public void restoreSelection() {
		isPreview = false;
		DrawableManager.getInstance().setSelectedID(selectedDrawable);
		this.invalidate();
	}

	/**
	 * Places a newly loaded photo. If wholeToInsert names a slot, the photo becomes that slot's
	 * surface; otherwise it is added as a free object on the stack.
	 */
	public void addPhoto(final BaseDrawable photoObj) {
		 // The photo has arrived, so plus icons and the photo menu work again.
		 photoLoading = false;
		 if (wholeToInsert != -1) {
			 for (final WholePicture wp : wholes) {
				 if (wp.ID == wholeToInsert) {

					 // When a slot is targeted, photoObj must be a PhotoObject, or this cast
					 // throws ClassCastException.
					 wp.surface = (PhotoObject) photoObj;
					 // The photo starts at scale 0.75 with its focus point at the slot's center,
					 // in slot-local coordinates.
					 wp.surface.setScale(0.75f);
					 wp.surface.setFocusPoint(wp.width/2f, wp.height/2f);
					 wp.surface.Update();
					 invalidate();
					 // For frames whose frameType is 6, the photo's bitmap is saved first, and
					 // then a sepia effect is applied to it.
					 if (frame.frameType == 6) {
						 wp.surface.saveBitmap(progressView, new ITouchCallBack() {

								@Override
								public void onTouch(int ID) {
									wp.surface.applyEffect(null, EffectInfo.ACT_EFFECT_SEPIA, new ITouchCallBack(){
										@Override
										public void onTouch(int ID) {
											invalidate();
										}
										});

								}
							}
							);
					 }

					 // Closing a slot's photo asks for confirmation; on yes, every slot whose
					 // photo has the stored ID loses its photo and its bokeh overlay.
					 wp.surface.setCloseCallBack(new ITouchCallBack() {
							@Override
							public void onTouch(int ID) {

								// The ID is stored in a field because the dialog's buttons run
								// later, after this callback has returned.
								idToDel = ID;
								new AlertDialog.Builder(
										contex)
										.setIcon(R.drawable.ic_launcher)
										.setTitle(contex.getString(R.string.deleting_txt))
										.setMessage(contex.getString(R.string.q_deleting_txt))
										.setPositiveButton(
												contex.getString(android.R.string.yes),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface arg0,
															int arg1) {
														if (idToDel != -1) {
													
															for (final WholePicture wp : wholes) {
																if (wp.surface != null && wp.surface.ID == idToDel) {
																	wp.surface.Recycle();
																	wp.surface = null;
																	wp.clearBokeh();
																}
															}	
														
														}
														// The button bar is reset to its no-selection state
														// after the deletion.
														UIController.getInstance().prepareButtons(null);
														invalidate();
													}

												})
										.setNegativeButton(
												contex.getString(android.R.string.no),
												new DialogInterface.OnClickListener() {
													public void onClick(
															DialogInterface dialog,
															int which) {
														idToDel = -1;
													}
												}).setCancelable(false)
										.show();

							}
						});

					 // The pending target is cleared and the new photo selected, so further
					 // gestures go to it.
					 wholeToInsert = -1;
					 DrawableManager.getInstance().setSelectedID(wp.surface.ID);
					 invalidate();
					 savedName = null;

				 	 // Returning here skips AddObj; without it the photo would also be pushed onto
				 	 // objectStack.
				 	 return;
				 }
			 }
			 // No slot has the pending ID, so the photo falls back to being a free object.
			 AddObj(photoObj);
		 }
		 else {
			 AddObj(photoObj);
		 }

		 invalidate();

	}

	/**
	 * Gives the size to load the next photo at and marks a load as pending. For a targeted 400x300
	 * slot the result is max(400, 300)*1.5 = 600; with no target slot it is 1030.
	 */
	public float calcSizeForPhoto() {
		photoLoading = true;
		if (wholeToInsert != -1) {
			for (final WholePicture wp : wholes) {
				 if (wp.ID == wholeToInsert) {
					 return Math.max(wp.width, wp.height)*1.5f;
				 }
			}
		}
		return 1030f;
	}

	/**
	 * Adds the object to the canvas.
	 * 
	 * @param obj
	 *            the obj
	 */
	public void AddObj(BaseDrawable obj) {
		// Ignored until Init's load callback has set isInited, because the center is taken from
		// renderedBitmap.
		if (isInited) {
				// New objects start centered in the frame.
				obj.setPosOfCenter(renderedBitmap.getWidth() / 2f, renderedBitmap.getHeight() / 2f);
			// The delete dialog cannot be cancelled, so one of the buttons always runs and resets
			// idToDel.
			obj.setCloseCallBack(new ITouchCallBack() {
				@Override
				public void onTouch(int ID) {
					idToDel = ID;
					new AlertDialog.Builder(contex)
							.setIcon(R.drawable.ic_launcher)
							.setTitle(contex.getString(R.string.deleting_txt))
							.setMessage(contex.getString(R.string.q_deleting_txt))
							.setPositiveButton(
									contex.getString(android.R.string.yes),
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface arg0,
												int arg1) {
											if (idToDel != -1) {
												for (int i = 0; i < objectStack
														.size(); i++) {
													if (objectStack.get(i)
															.getID() == idToDel) {
														objectStack.get(i)
																.Recycle();
														// Only the first object with a matching ID is
														// removed, then the loop stops.
														objectStack.remove(i);
														idToDel = -1;
														invalidate();
														UIController.getInstance()
																.prepareButtons(null);
														break;
													}
												}
											}
										}

									})
							.setNegativeButton(
									contex.getString(android.R.string.no),
									new DialogInterface.OnClickListener() {
										public void onClick(
												DialogInterface dialog,
												int which) {
											idToDel = -1;
										}
									}).setCancelable(false).show();

				}
			});
			// Selecting an object moves it to the top of the stack, so it is drawn last and
			// hit-tested first.
			obj.setSelectCallBack(new ITouchCallBack() {

				@Override
				public void onTouch(int ID) {

					for (int i = objectStack.size() - 1; i >= 0; i--) {
						if (objectStack.get(i).getID() == ID) {
							BaseDrawable dro = objectStack.get(i);
							DrawableManager.getInstance().setSelectedID(ID);
							objectStack.remove(i);
							objectStack.push(dro);
						}
					}
				}
			});

			DrawableManager.getInstance().setSelectedID(obj.getID());
			// The top of the stack is drawn last and tested first, so the new object appears above
			// all others.
			objectStack.push(obj);
			savedName = null;
			invalidate();
		}

	}

	/**
	 * Clear all resources of canvas and prepare for load new canvas with
	 * another frame.
	 */
	public void Clear() {

		// Every bitmap is recycled here, so no outside holder of getBitmap's result may keep using
		// it after Clear.
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (renderedBitmap != null) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
		baseColor = 0xFF000000;
		renderedCanvas = null;
		frame = null;
		for (final BaseDrawable dr : objectStack) {
			dr.Recycle();
		}
		objectStack.clear();
		idToDel = -1;
		finalMatrix = new Matrix();
		// Resetting the counter lets the next Init number its slots from 0 again.
		nextWholeID = 0;
		isInited = false;
		selectedDrawable = DrawableManager.NO_SELECTION;
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		// Each slot's bitmap, photo and overlay are recycled before the list is emptied, because
		// the list is static and would otherwise hold them.
		for (WholePicture wpic : wholes) {
			if (wpic.bmp != null) {
				wpic.bmp.recycle();
			}
			if (wpic.surface != null) {
				wpic.surface.Recycle();
			}
			wpic.clearBokeh();
		}
		wholes.clear();
		selectedWhole = null;
		wholeToInsert = -1;
		savedName = null;

	}

	/**
	 * Render to predetermined size. Always returns null.
	 * 
	 * @param finalSize
	 *            the size of one side of a rectangle.
	 * @return the bitmap
	 */
	protected Bitmap render(int finalSize) {
		return null;
	}

	// ///////////////////////////////////////////////
	// ///////////////DRAWING////////////////////////
	// ///////////////////////////////////////////////
	/**
	 * draw scene.
	 * 
	 * @param c
	 *            the canvas on which the background will be drawn
	 */
	@Override
	protected void onDraw(Canvas c) {
	
		super.onDraw(c);
		// The view is first filled black, so the margins left by centering the frame stay black.
		c.drawColor(0xFF000000);
		if (renderedCanvas != null) {
			// Filling with baseColor wipes the previous composition and shows through wherever no
			// slot photo or frame pixel covers.
			renderedCanvas.drawColor(baseColor);
			WholePicture selectedObj = null;
			// Slots are composed first, the frame is drawn over them, free objects over the frame,
			// and the selected slot's handles last of all.
			for (WholePicture wp : wholes) {
				if (wp.surface != null) {
					// The photo draws into the slot's own canvas at slot-local coordinates; mtrx
					// then moves that bitmap to the slot's place in the frame.
					wp.surface.Draw(wp.c);
					if (wp.bokeh != null) {
						wp.c.drawBitmap(wp.bokeh, wp.bokehMtrx,
								wp.bokehPaint);
					}
					renderedCanvas.drawBitmap(wp.bmp, wp.mtrx, mainPaint);
					// The last filled slot in the list whose photo has the selected ID gets its
					// handles drawn after everything else.
					if (wp.surface.getID() == DrawableManager.getInstance().getSelectedID())
					selectedObj = wp;
				} else if (!photoLoading
						&& !isPreview) {
						// Scaling the canvas by 1/frameScale lets the plus icon keep its own pixel
						// size on screen once finalMatrix scales by frameScale. Example: with a
						// slot at x = 100, width = 200 and frameScale = 0.5, the center 200
						// becomes 100 here and maps back to 200 in frame pixels.
						renderedCanvas.scale(1/frameScale, 1/frameScale);
						renderedCanvas.drawBitmap(
								plusBitmap,
								(wp.x + wp.width / 2f) * frameScale - plusBitmapHalfSize.x,
								(wp.y + wp.height / 2f) * frameScale - plusBitmapHalfSize.y,
								mainPaint);
						// The scale is undone so the drawing steps that follow work in frame
						// pixels again.
						renderedCanvas.scale(frameScale, frameScale);
				}
			}

			if (frameBitmap != null) {
				renderedCanvas.drawBitmap(frameBitmap, idMtrx, mainPaint);
			}

			// Stack order is drawing order, so later entries cover earlier ones.
			for (final BaseDrawable drawable : objectStack) {
				drawable.Draw(renderedCanvas);
			}
			if (selectedObj != null) {
				// The handles are offset by the slot's corner because the photo works in
				// slot-local coordinates.
				selectedObj.surface.DrawBundle(renderedCanvas, new PointF(selectedObj.x, selectedObj.y));
			}
			if (renderedBitmap != null) {

				c.drawBitmap(renderedBitmap, finalMatrix, mainPaint);
			}
		}

	}

	/**
	 * Opens a quick-action menu at the touch point, offering gallery and, when the device has a
	 * camera, camera capture. The results come back to the hosting Activity's onActivityResult
	 * with GALLERY_ACTIVITY_RESULT or CAMERA_ACTIVITY_RESULT.
	 */
	private void ShowMenu(Point pos) {

		// The quick action menu
		ActionItem galtItem = new ActionItem(ID_GALLERY,
				contex.getString(R.string.choose_photo), getResources()
						.getDrawable(R.drawable.gallery));
		ActionItem camItem = new ActionItem(ID_CAMERA,
				contex.getString(R.string.capture_photo), getResources()
						.getDrawable(R.drawable.camera));
		galtItem.setSticky(true);
		camItem.setSticky(true);
 
		// creating the quick action menu
		final QuickAction quickAction = new QuickAction(contex, 1);
		// adding actions to it
		quickAction.addActionItem(galtItem);
		// The camera item is added only on devices that report a camera, so position 1 exists only
		// there.
		if (contex.getPackageManager().hasSystemFeature(
				PackageManager.FEATURE_CAMERA))
			quickAction.addActionItem(camItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					// for each action we do different things
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						// Dispatch is by position in the menu: 0 is the gallery item and 1 the
						// camera item.
						switch (pos) {
						case 0:
							// The context must be an Activity for this cast; the chooser lets the
							// user pick any app that returns an image.
							Intent getContentIntent = new Intent();
							getContentIntent.setType("image/*");
							getContentIntent
									.setAction(Intent.ACTION_GET_CONTENT);
							((Activity) contex)
									.startActivityForResult(
											Intent.createChooser(
													getContentIntent,
													contex.getString(R.string.choose_photo)),
											GALLERY_ACTIVITY_RESULT);
							break;
						case 1:

							if (contex
									.getPackageManager()
									.hasSystemFeature(
											PackageManager.FEATURE_CAMERA)) {
								final String SD_CARD_TEMP_DIR = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ contex.getString(R.string.folder_name)
										+ File.separator + "Temp"
										+ File.separator;
								// The camera writes to <external
								// storage>/<folder_name>/Temp/tmpPhoto.jpg, and the .nomedia file
								// keeps that folder out of the media gallery.
								new File(SD_CARD_TEMP_DIR).mkdirs();
								try {
									File nomedia = new File(SD_CARD_TEMP_DIR
											+ ".nomedia");
									if (!nomedia.exists()) {
										nomedia.createNewFile();
									}
									Intent takePictureFromCameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									File file = new File(SD_CARD_TEMP_DIR
											+ "tmpPhoto.jpg");
									// EXTRA_OUTPUT tells the camera app to write the full-size
									// image to this file instead of returning a thumbnail.
									takePictureFromCameraIntent.putExtra(
											MediaStore.EXTRA_OUTPUT,
											Uri.fromFile(file));
									((Activity) contex)
											.startActivityForResult(
													takePictureFromCameraIntent,
													CAMERA_ACTIVITY_RESULT);
								} catch (Exception e) {
									final Toast tt = Toast.makeText(contex, contex.getString(R.string.error_camera_not_found),
											Toast.LENGTH_SHORT);
									tt.show();
								}
							} else {
								final Toast tt = Toast.makeText(contex, contex.getString(R.string.error_camera_not_found),
										Toast.LENGTH_SHORT);
								tt.show();
							}
							break;

						}
						source.dismiss();
					}
				});

		quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
			}
		});
		quickAction.show(this, pos);

	}

	/**
	 * Handles a touch in view coordinates. It returns true when a free object or the selected
	 * slot's photo consumed the event, and false otherwise.
	 */
	public boolean onTouch(MotionEvent event) {
		// All three detectors see every event, so scale, rotate and move can act together on the
		// selected object through their listeners.
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case (MotionEvent.ACTION_DOWN):

			downPoint = new PointF(event.getX(), event.getY());
			// Records whether the press began with nothing selected, for DrawableManager to read.
			DrawableManager.getInstance().pressBeganUnselected = DrawableManager.getInstance().getSelectedObj() == null;
			// Hit-testing on press happens only when nothing is selected; a press with a selection
			// goes straight to the dispatch below, and a short tap is handled again on ACTION_UP.
			if (DrawableManager.getInstance().getSelectedObj() == null) {

				selectedWhole = null;
				boolean selected = false;
				WholePicture wp;
				for (int i = 0; i < wholes.size(); i++) {
					wp = wholes.get(i);
					float[] touchPoint = { event.getX(), event.getY() };
					// The inverse of finalMatrix turns view pixels into frame pixels. Example:
					// with scale 1.25 and translation (40, 0), screen (140, 250) becomes
					// ((140-40)/1.25, 250/1.25) = (80, 200).
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);

					// The point is made slot-local, so the test rectangle starts at (0, 0).
					float x = touchPoint[0] - wp.x;
					float y = touchPoint[1] - wp.y;
					// RectF.contains includes the left and top edges and excludes the right and
					// bottom edges.
					if (new RectF(0, 0, wp.width, wp.height).contains(x, y)) {

						selectedWhole = wp;
						// A filled slot selects its photo; an empty one leaves selected false, so
						// the menu may open below.
						if (selectedWhole.surface != null) {
							DrawableManager.getInstance().setSelectedID(
									selectedWhole.surface.ID);
							selected = true;
						}
						// The first slot hit in list order wins when slots overlap.
						break;
					}

				}

				// This loop runs top-down and stops at the first hit, so when objects overlap the
				// topmost one hit is selected.
				for (int i = objectStack.size() - 1; i >= 0; i--) {
					float[] touchPoint = { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);

					if(objectStack
							.get(i).testFocus(touchPoint[0], touchPoint[1])
											) {
						DrawableManager.getInstance().setSelectedID(
								objectStack.get(i).ID);
						selected = true;
						break;
					}
				}

				// The menu opens only for an empty slot under the finger, with no object hit and
				// no photo load pending.
				if (selectedWhole != null
						&& !selected
						&& !photoLoading
								) {
					// The slot ID is stored so addPhoto can put the returned photo into this slot.
					wholeToInsert = selectedWhole.ID;
					ShowMenu(new Point((int) event.getX(), (int) event.getY()));
					isMenuShown = true;
				} else
					isMenuShown = false;
			}
			break;
		case (MotionEvent.ACTION_UP):

			// A release within 10 pixels of the press counts as a tap. Example: a press at (100,
			// 100) and release at (106, 108) gives a distance of exactly 10, which is not a tap.
			float deltaX = downPoint.x - event.getX();
			float deltaY = downPoint.y - event.getY();
			float distance = (float) Math.sqrt(deltaX * deltaX + deltaY
					* deltaY);
			if (distance < 10) {

				// The tap repeats the press hit-test, so a tap can change or clear the selection
				// even when the press skipped hit-testing.
				selectedWhole = null;
				boolean selected = false;
				WholePicture wp;
				for (int i = 0; i < wholes.size(); i++) {
					wp = wholes.get(i);
					float[] touchPoint = { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);

					float x = touchPoint[0] - wp.x;
					float y = touchPoint[1] - wp.y;
					if (new RectF(0, 0, wp.width, wp.height).contains(x, y)) {

						selectedWhole = wp;
						if (selectedWhole.surface != null) {
							DrawableManager.getInstance().setSelectedID(
									selectedWhole.surface.ID);
							selected = true;
						}
						break;
					}
				}

				for (int i = objectStack.size() - 1; i >= 0; i--) {
					float[] touchPoint = { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);

					if (objectStack
							.get(i).testFocus(touchPoint[0], touchPoint[1])
											) {
						DrawableManager.getInstance().setSelectedID(
								objectStack.get(i).ID);
						selected = true;
						break;
					}
				}
				// A tap that hits neither a filled slot nor an object clears the selection.
				if (!selected)
					DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
				
				// This opens the menu for taps whose press did not already open it, for example a
				// press that began while something was selected.
				if (selectedWhole != null
						&& !selected &&
								!isMenuShown) {
					wholeToInsert = selectedWhole.ID;
					ShowMenu(new Point((int) event.getX(), (int) event.getY()));
				}
			}
			break;

		}

		// Each event is then offered to the objects from top to bottom, and the first one that
		// consumes it ends handling.
		for (int i = objectStack.size() - 1; i >= 0; i--) {
			float[] touchPoint = { event.getX(), event.getY() };
			Matrix invMtrx = new Matrix();
			finalMatrix.invert(invMtrx);
			invMtrx.mapPoints(touchPoint);

			if (objectStack.get(i).onTouch(event, touchPoint[0],
							touchPoint[1], true)) {

				invalidate();
				return true;
			}

		}
		// If no object consumed the event, it goes to the photo of the selected slot in slot-local
		// coordinates.
		if (selectedWhole != null) {
			float[] touchPoint = { event.getX(), event.getY() };
			Matrix invMtrx = new Matrix();
			finalMatrix.invert(invMtrx);
			invMtrx.mapPoints(touchPoint);
			float x = touchPoint[0] - selectedWhole.x;
			float y = touchPoint[1] - selectedWhole.y;
			if (selectedWhole.surface != null) {
				if (selectedWhole.surface.onTouch(event, x,
						y, true)) {
					invalidate();
					return true;
				}


			}
		}

		// The view is redrawn even when nothing consumed the event, because a tap may have changed
		// the selection.
		invalidate();
		return false;
	}

	/**
	 * Set the base color of canvas.
	 * 
	 * @param color
	 *            the new base color
	 */
	public void SetBaseColor(int color) {
		// The color fills the rendered canvas behind the slots on every draw; Clear sets it back
		// to opaque black.
		baseColor = color;
		invalidate();
	}

	/**
	 * Get the base color of canvas.
	 * 
	 * @return the base color
	 */
	public int getBaseColor() {
		return baseColor;
	}

	/**
	 * Icon drawn centered in each empty slot, and its half size used to center it.
	 */
	private Bitmap plusBitmap;
	private PointF plusBitmapHalfSize;

	/**
	 * Carries out action-button commands. Each branch finds the item by the ID of UIController's
	 * current object, searching the slots for photo actions and objectStack for text or sticker
	 * actions, and logs an analytics event for it.
	 */
	@Override
	public void onTouch(int ID) {
		Tracker t = GAnalyticsHelper.getInstance(this.contex).getTracker();
		switch (ID) {

		// flip photo in a whole
		case ActionButtonInfo.ACT_PHOTO_FLIP:
			
			// Every branch first checks that UIController has a current object, since its ID is
			// used for matching.
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_flip_btn)).build());
				
				WholePicture wp;
				for (int i = 0; i < wholes.size(); i++) {
					wp = wholes.get(i);
					// Only filled slots can match; the loop does not stop, so every slot with this
					// photo ID is flipped.
					if (wp.surface != null
					&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
							wp.surface.flip();
						invalidate();
					}
				}
			}
			break;
			
		// unlock photo in a whole
		case ActionButtonInfo.ACT_LOCKED_PHOTO_UNLOCK:
			
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_unlock_btn)).build());
				
				WholePicture wp;
				for (int i = 0; i < wholes.size(); i++) {
					wp = wholes.get(i);
					if (wp.surface != null
					&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
							wp.surface.setLocked(false);
							// The button set is rebuilt so the bar shows the lock action instead
							// of unlock for this photo.
							UIController.getInstance().prepareButtons(wp.surface, this);
					}
				}
			}
			break;
		// delete added object
		case ActionButtonInfo.ACT_TEXT_DELETE:
			
		// ACT_TEXT_DELETE falls through to ACT_STICKER_DELETE, so both delete an added object after
		// confirmation.
		case ActionButtonInfo.ACT_STICKER_DELETE:
			// Deletion waits for confirmation, and the analytics event is sent only when an object
			// was actually removed.
			new AlertDialog.Builder(contex)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(contex.getString(R.string.deleting_txt))
					.setMessage(contex.getString(R.string.q_deleting_txt))
					.setPositiveButton(
							contex.getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									// The current object is read again when the button is pressed,
									// because the selection may have changed while the dialog was
									// open.
									if (UIController.getInstance().getObject() != null) {
										for (int i = 0; i < objectStack
												.size(); i++) {
											if (objectStack.get(i)
													.getID() == UIController.getInstance()
															.getObject()
															.getID()) {
												objectStack.get(i)
														.Recycle();
												// Removing the object also recycles its resources,
												// and the loop stops after the first match.
												objectStack.remove(i);
												invalidate();
												UIController.getInstance()
														.prepareButtons(null);
												Tracker t = GAnalyticsHelper.getInstance(contex).getTracker();
												t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
														.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
														.setLabel(contex.getResources().getString(R.string.ga_event_label_main_delete_btn)).build());
												break;
											}
										}
									}
								}

							})
					.setNegativeButton(
							contex.getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).show();
			
			break;
		// delete photo from a whole
		case ActionButtonInfo.ACT_PHOTO_DELETE:
			// Deleting a slot's photo leaves the slot in place; it becomes empty again and shows
			// its plus icon.
			new AlertDialog.Builder(contex)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(contex.getString(R.string.deleting_txt))
					.setMessage(contex.getString(R.string.q_deleting_txt))
					.setPositiveButton(
							contex.getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface arg0,
										int arg1) {
									if (UIController.getInstance().getObject() != null) {
										WholePicture wp;
										for (int i = 0; i < wholes.size(); i++) {
											wp = wholes.get(i);
											if (wp.surface != null
											&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
												wp.surface.Recycle();
												wp.surface = null;
												// The bokeh overlay is cleared together with the
												// photo, so an emptied slot starts with no overlay.
												wp.clearBokeh();
												invalidate();
												UIController.getInstance()
												.prepareButtons(null);
												Tracker t = GAnalyticsHelper.getInstance(contex).getTracker();
												t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
														.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
														.setLabel(contex.getResources().getString(R.string.ga_event_label_main_delete_btn)).build());
											
											break;
											}
										}
									}
								}

							})
					.setNegativeButton(
							contex.getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(
										DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).show();
			
			break;
		// flip added object
		case ActionButtonInfo.ACT_STICKER_FLIP:
			
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_flip_btn)).build());
				
				// Every free object whose ID matches is flipped.
				for (BaseDrawable obj : objectStack) {
					if (obj.getID() == UIController.getInstance().getObject().getID()) {
						obj.flip();
						invalidate();
					}
				}
			}
			break;
		// unlock added object
		case ActionButtonInfo.ACT_LOCKED_TEXT_UNLOCK:
		// Text and sticker unlock share this branch, because both live on objectStack.
		case ActionButtonInfo.ACT_LOCKED_STICKER_UNLOCK:
			
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_unlock_btn)).build());
				
				for (BaseDrawable obj : objectStack) {
					if (obj.getID() == UIController.getInstance().getObject().getID()) {
						obj.setLocked(false);
						UIController.getInstance().prepareButtons(obj, this);
						// The search stops at the first match, after the buttons are rebuilt for
						// that object.
						break;
					}
				}

			}
			break;
		// lock photo in a whole
		case ActionButtonInfo.ACT_PHOTO_LOCK:
			
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_lock_btn)).build());
				
				WholePicture wp;
				for (int i = 0; i < wholes.size(); i++) {
					wp = wholes.get(i);
					if (wp.surface != null
					&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
							wp.surface.setLocked(true);
							UIController.getInstance().prepareButtons(wp.surface, this);
					}
				}
			}
			break;
		// lock added object
		case ActionButtonInfo.ACT_TEXT_LOCK:
		case ActionButtonInfo.ACT_STICKER_LOCK:
			
			if (UIController.getInstance().getObject() != null) {
				t.send(new HitBuilders.EventBuilder().setCategory(contex.getResources().getString(R.string.ga_event_category_frame_engine))
						.setAction(contex.getResources().getString(R.string.ga_event_action_click_base))
						.setLabel(contex.getResources().getString(R.string.ga_event_label_main_lock_btn)).build());
				
				// Unlike the unlock branch, this loop does not stop, so every free object with the
				// matching ID is locked and its buttons rebuilt.
				for (BaseDrawable obj : objectStack) {
					if (obj.getID() == UIController.getInstance().getObject().getID()) {
						obj.setLocked(true);
						UIController.getInstance().prepareButtons(obj, this);
					}
				}

			}
			break;
		}
	}
}
