/*
 * Renders a photo frame on screen with user photos placed in its slots and stickers or text
 * stacked on top, and routes touches to them. Init loads the frame bitmap and builds one
 * WholePicture for each slot rectangle that is large enough. onDraw composes the slot bitmaps,
 * then the frame, then the object stack into a frame-sized renderedBitmap, which finalMatrix
 * scales and centres in the view. Touches are mapped back through the inverse of finalMatrix into
 * frame pixels; tapping an empty slot records wholeToInsert and opens a gallery/camera menu, and
 * the next calcSizeForPhoto and addPhoto calls fill that slot. Selection lives in the
 * DrawableManager singleton, the slot list and its ID counter are static and so shared by every
 * instance, and export writes renderedBitmap to external storage on a background task.
 */
package pritanor;

import LanreRa.frameInfo;
import LanreRa.rect;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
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
import android.widget.ProgressBar;
import android.widget.Toast;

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
import java.util.Iterator;
import java.util.Stack;

import net.margaritov.preference.colorpicker.ColorPickerDialog;

import photofram.es.R;

import quickaction.ActionItem;
import quickaction.QuickAction;

public class PhotoCanvas extends FrameCanvas {

	/**
	 * Request codes passed to startActivityForResult from ShowMenu, so a gallery pick and a camera
	 * capture can be told apart when the result comes back.
	 */
	public static final int GALLERY_ACTIVITY_RESULT = 300;
	public static final int CAMERA_ACTIVITY_RESULT = 301;
	/**
	 * Action IDs of the two menu items; the click handler in ShowMenu switches on item position,
	 * not on these IDs.
	 */
	private static final int ID_GALLERY = 1;
	private static final int ID_CAMERA = 2;

	/**
	 * One photo slot of the frame: a region at (x, y) of width by height frame pixels, with its
	 * own bitmap and canvas that the slot's photo draws into in slot-local coordinates, mtrx
	 * placing that bitmap in the frame, and an optional bokeh screened over the photo.
	 */
	public class WholePicture {
		public int ID;
		public int x;
		public int y;
		public float width;
		public float height;
		public PhotoObject surface;
		public Bitmap bmp;
		public Canvas c;
		public Bitmap bokeh;
		public Paint bokehPaint = new Paint();
		public Matrix bokehMtrx = new Matrix();
		public int bokehAlpha = 255;
		public Matrix mtrx = new Matrix();


		/**
		 * Screen blending can only lighten the photo beneath. IDs come from the static counter
		 * nextWholeID, which Clear resets to 0, so they are unique only until the next Clear.
		 */
		public WholePicture() {
			bokehPaint.setXfermode(new PorterDuffXfermode(
					PorterDuff.Mode.SCREEN));
			bokehPaint.setAlpha(bokehAlpha);
			ID = nextWholeID;
			nextWholeID++;
		}

		/**
		 * Values outside 0..255 are ignored and the current alpha is kept.
		 */
		public void setAlpha(int al) {
			if (al <= 255 && al >= 0) {
				bokehAlpha = al;
				bokehPaint.setAlpha(bokehAlpha);
			}
		}

		/**
		 * Any previous bokeh is recycled and its matrix reset first, so the scale below starts
		 * from identity rather than stacking on the old one.
		 */
		public void SetBokeh(Bitmap bmp) {
			if (bokeh != null)
				clearBokeh();
			bokeh = bmp;
			// Cover scaling: fit the height first, and if that leaves the bokeh narrower than the
			// slot, fit the width instead. Example: a 300x400 slot and a 100x400 bokeh give
			// 400/400 = 1, but 100 < 300, so the scale becomes 300/100 = 3.
			float sca = height / bokeh.getHeight();
			if (bokeh.getWidth() * sca < width)
				sca = width / bokeh.getWidth();
			bokehMtrx.postScale(sca, sca);
		}

		/**
		 * Recycles the bokeh bitmap, so it must not be drawn afterwards. It also works with no
		 * bokeh set, and it always returns the matrix to identity.
		 */
		public void clearBokeh() {
			if (bokeh != null) {
				bokeh.recycle();
				bokeh = null;
			}
			bokehMtrx.reset();
		}

	}

	/**
	 * Background task that JPEG-encodes a bitmap and writes it as name under the app folder on
	 * external storage, or under its Temp subfolder when temp is true. The progress bar is shown
	 * from the constructor and hidden again in onPostExecute.
	 */
	public class SaveThread extends AsyncTask<String, Integer, String> {

		private String name;
		private Bitmap bitmap;
		private ISaveCallBack callBack;
		private ProgressBar progress = null;
		private Boolean temp;

		public SaveThread(Bitmap bmp, ProgressBar progress, String name,
				Boolean temp, ISaveCallBack cb) {
			bitmap = bmp;
			this.name = name;
			this.callBack = cb;
			this.progress = progress;
			this.temp = temp;
			if (progress != null)
				progress.setVisibility(ProgressBar.VISIBLE);
		}

		/**
		 * Runs off the UI thread. Returns the full written path, or null when creating or writing
		 * the file throws IOException.
		 */
		@Override
		protected String doInBackground(String... url) {
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			// The whole image is encoded into memory at JPEG quality 92 before any file is
			// touched.
			bitmap.compress(Bitmap.CompressFormat.JPEG, 92, bytes);
			String ppath;
			if (temp) {
				ppath = Environment.getExternalStorageDirectory()
						+ File.separator + contex.getString(R.string.folder_name) + File.separator + "Temp"
						+ File.separator;
			} else {
				ppath = Environment.getExternalStorageDirectory()
						+ File.separator + contex.getString(R.string.folder_name) + File.separator;
			}
			File dir = new File(ppath);
			dir.mkdirs();
			// write the bytes in file
			try {
				// A .nomedia file keeps Android's media scanner from indexing the Temp folder, so
				// temporary exports stay out of gallery apps.
				if (temp) {
					File nomedia = new File(ppath + ".nomedia");
					if (!nomedia.exists())
						nomedia.createNewFile();
				}
				File f = new File(ppath + name);
				// createNewFile does nothing when the file already exists; the stream below then
				// truncates and overwrites it.
				f.createNewFile();
				FileOutputStream fo = new FileOutputStream(f);
				try {
					fo.write(bytes.toByteArray());
				} finally {
					fo.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				return null;
			}
			return ppath + name;
		}

		@Override
		protected void onPreExecute() {
		}

		@Override
		protected void onProgressUpdate(Integer... args) {
		}

		/**
		 * Runs on the UI thread; the callback receives the saved path, or null when the write
		 * failed.
		 */
		@Override
		protected void onPostExecute(String res) {
			if (progress != null)
				progress.setVisibility(ProgressBar.INVISIBLE);
			if (callBack != null)
				callBack.onSave(res);
		}

	};

	/**
	 * Icon drawn centred in empty slots. Its half size is computed once so onDraw can centre it
	 * with two subtractions.
	 */
	private Bitmap plusBitmap;
	private PointF plusBitmapHalfSize;

	/**
	 * Maps renderedBitmap, which has frame resolution, into view coordinates: a uniform scale by
	 * frameScale, then a translation that centres it. Touch handling uses its inverse.
	 */
	private Matrix finalMatrix;
	/**
	 * View pixels per frame pixel, set by update and never above 1.
	 */
	private float frameScale;
	private Paint mainPaint;
	/**
	 * Identity matrix, so the frame bitmap is drawn unscaled at the origin of renderedCanvas.
	 */
	private Matrix idMtrx;
	private Context contex;
	/**
	 * True once the frame bitmap has loaded; AddObj ignores objects until then.
	 */
	private boolean isInited = false;
	private frameInfo frame;
	/**
	 * Frame-sized composite that onDraw rebuilds on every pass and that getBitmap and export hand
	 * out; renderedCanvas draws into it.
	 */
	private Bitmap renderedBitmap;
	private Bitmap frameBitmap;
	private Canvas renderedCanvas;
	/**
	 * Set by calcSizeForPhoto and cleared by addPhoto. While it is set, empty slots show no plus
	 * icon and a touch-down does not open the slot menu.
	 */
	private boolean photoLoading = false;
	/**
	 * Selection ID stashed by saveSelection and put back by restoreSelection.
	 */
	private int selectedDrawable = DrawableManager.NO_SELECTION;
	/**
	 * Records that ACTION_DOWN already opened the slot menu, so the matching ACTION_UP does not
	 * open it a second time.
	 */
	private boolean isMenuShown = false;
	/**
	 * True between saveSelection and restoreSelection; hides the plus icons of empty slots.
	 */
	private boolean isPreview = false;
	/**
	 * Raw MeasureSpec values from the last onMeasure, kept so the frame-load callback can
	 * recompute the layout through update.
	 */
	private int mesWidth;
	private int mesHeight;
	/**
	 * Touch-down position in view pixels, compared on ACTION_UP to tell a tap from a drag.
	 */
	private PointF downPoint = new PointF();
	/**
	 * File name of the last non-temporary export. Adding a photo or object and every scale, rotate
	 * or move gesture reset it to null.
	 */
	private String savedName = null;

	/**
	 * Static, so the selected slot, the slot list and the ID counter are shared by all PhotoCanvas
	 * instances and last until Clear.
	 */
	public static WholePicture selectedWhole;
	protected static int nextWholeID = 0;
	public static ArrayList<WholePicture> wholes = new ArrayList<WholePicture>();

	private int baseColor = Color.BLACK;
	/**
	 * Stickers and texts in draw order: the last element is drawn on top and is hit-tested first.
	 */
	private Stack<BaseDrawable> objectStack = new Stack<BaseDrawable>();
	/**
	 * ID of the object whose delete dialog is open, or -1 when there is none; the dialog's buttons
	 * read it and reset it.
	 */
	private int idToDel = -1;
	/**
	 * ID of the slot the user tapped to fill, or -1 when there is none; calcSizeForPhoto and
	 * addPhoto consume it.
	 */
	private int wholeToInsert = -1;

	protected ScaleGestureDetector mScaleDetector;
	protected RotateGestureDetector mRotateDetector;
	protected MoveGestureDetector mMoveDetector;

	/**
	 * Loads the plus icon and creates the scale, rotate and move detectors that onTouch feeds with
	 * every event.
	 */
	public PhotoCanvas(Context context) {
		super(context);
		setFocusable(true);
		contex = context;
		mainPaint = new Paint();
		mainPaint.setStyle(Paint.Style.FILL);
		mainPaint.setAntiAlias(true);
		mainPaint.setFilterBitmap(true);
		idMtrx = new Matrix();
		finalMatrix = new Matrix();
		plusBitmap = BaseDrawable.loadFromRes(R.drawable.plus_image, contex);
		plusBitmapHalfSize = new PointF(plusBitmap.getWidth() / 2.0f,
				plusBitmap.getHeight() / 2.0f);

		mScaleDetector = new ScaleGestureDetector(context,
				new ScaleListener());
		mRotateDetector = new RotateGestureDetector(context,
				new RotateListener());
		mMoveDetector = new MoveGestureDetector(context, new MoveListener());
		getRootView();
	}

	@Override
	public void setContext(Context cont) {
		contex = cont;
	}

	/**
	 * Clears any earlier frame, then starts loading the frame image from the Downloads folder for
	 * its type and name. The slot list is built by the loop below, right after loadFrame is called
	 * and not inside its callback. All setup that needs the frame bitmap happens in the callback.
	 */
	@Override
	public void Init(ProgressBar prog, frameInfo frame) {
		if (isInited)
			Clear();
		this.frame = frame;
		String pa = Environment.getExternalStorageDirectory()
				+ File.separator + contex.getString(R.string.folder_name) + File.separator + "Downloads"
				+ File.separator + frame.frameType + File.separator + frame.name;
		DrawableManager.getInstance().loadFrame(prog, pa, new IEffectCallBack() {
					@Override
					public void onApply(Bitmap bmp) {
						// A failed load resets the canvas through Clear and shows a not-found
						// message.
						if (bmp == null) {
							Clear();
							Toast.makeText(contex, R.string.error_404,
									Toast.LENGTH_SHORT).show();
						} else {
							frameBitmap = bmp;
							// The composite is exactly frame-sized, so slot rectangles, object
							// positions and touch points mapped through the inverse of finalMatrix
							// all use frame-pixel coordinates.
							renderedBitmap = Bitmap.createBitmap(frameBitmap.getWidth(),
									frameBitmap.getHeight(), Bitmap.Config.ARGB_8888);
							renderedCanvas = new Canvas(renderedBitmap);
							boolean isVerticalFrame = (Math.min(
									frameBitmap.getWidth(),
									frameBitmap.getHeight()) == frameBitmap
									.getWidth());
							int width = getMeasuredWidth();
							int height = getMeasuredHeight();
							if (isVerticalFrame) {
								if (frameBitmap.getWidth() < width)
									frameScale = 1;
								else
									frameScale = (float) width / frameBitmap.getWidth();
								if (frameScale * frameBitmap.getHeight() > height) {
									frameScale = (float) (height) / frameBitmap.getHeight();
								}
							} else {
								if (frameBitmap.getHeight() < height)
									frameScale = 1;
								else
									frameScale = (float) height / frameBitmap.getHeight();
								if (frameScale * frameBitmap.getWidth() > width) {
									frameScale = (float) (width) / frameBitmap.getWidth();
								}
							}

							if (PhotoCanvas.this.frame.wholes.size() < 0) {
								PhotoCanvas.this.frame.wholes.add(new rect(0, 0, frameBitmap.getWidth(), frameBitmap.getHeight()));
							}
							// Marks the canvas ready before update, which then builds finalMatrix
							// from the stored measure specs and requests a redraw.
							isInited = true;
							update(mesWidth, mesHeight);
						}
					}
				});
		// Regions under 20 frame pixels in width or height are skipped and get no slot. Example:
		// left 50, top 80, right 450, bottom 680 yields a slot at (50, 80) of 400 by 600, while a
		// region only 10 wide is dropped.
		for (int i = 0; i < PhotoCanvas.this.frame.wholes.size(); i++) {
			if (PhotoCanvas.this.frame.wholes.get(i).right
					- PhotoCanvas.this.frame.wholes.get(i).left < 20
					|| PhotoCanvas.this.frame.wholes.get(i).bottom
							- PhotoCanvas.this.frame.wholes.get(i).top < 20)
				continue;
			WholePicture pic = new WholePicture();
			pic.x = PhotoCanvas.this.frame.wholes.get(i).left;
			pic.y = PhotoCanvas.this.frame.wholes.get(i).top;
			pic.width = PhotoCanvas.this.frame.wholes.get(i).right
					- PhotoCanvas.this.frame.wholes.get(i).left;
			pic.height = PhotoCanvas.this.frame.wholes.get(i).bottom
					- PhotoCanvas.this.frame.wholes.get(i).top;
			// Moves the slot bitmap to the region's top-left corner when onDraw composites it.
			pic.mtrx.postTranslate(pic.x, pic.y);
			pic.bmp = Bitmap.createBitmap((int) pic.width, (int) pic.height,
					Bitmap.Config.ARGB_8888);
			pic.c = new Canvas(pic.bmp);
			wholes.add(pic);
		}
	}

	@Override
	public String getSavedName() {
		return savedName;
	}

	/**
	 * Fits the frame into the view without ever enlarging it. The frame's shorter side decides
	 * which dimension is matched first, and the other dimension is then clamped. Returns early
	 * until the frame bitmap exists.
	 */
	private void update(final int wid, final int hei) {
		if (frameBitmap == null)
			return;
		// wid and hei are MeasureSpec values, so only their size part is used.
		int width = MeasureSpec.getSize(wid);
		int height = MeasureSpec.getSize(hei);
		boolean isVerticalFrame = (Math.min(frameBitmap.getWidth(),
				frameBitmap.getHeight()) == frameBitmap.getWidth());
		// Example, a 2000x3000 portrait frame in a 1000x1200 view: 1000/2000 gives 0.5, but
		// 0.5*3000 = 1500 exceeds 1200, so the scale becomes 1200/3000 = 0.4. A square frame also
		// takes this branch.
		if (isVerticalFrame) {
            if (frameBitmap.getWidth() < width)
                frameScale = 1;
            else
                frameScale = (float) width / frameBitmap.getWidth();
            if (frameScale * frameBitmap.getHeight() > height) {
                frameScale = (float) (height) / frameBitmap.getHeight();
            }
		} else {
            if (frameBitmap.getHeight() < height)
                frameScale = 1;
            else
                frameScale = (float) height / frameBitmap.getHeight();
            if (frameScale * frameBitmap.getWidth() > width) {
                frameScale = (float) (width) / frameBitmap.getWidth();
            }
		}
		// Scale first, then centre. With scale 0.4 the frame becomes 800x1200, so the offset is
		// ((1000-800)/2, (1200-1200)/2) = (100, 0).
		finalMatrix.reset();
		finalMatrix.postScale(frameScale, frameScale);
		finalMatrix.postTranslate((width - frameBitmap.getWidth() * frameScale) / 2.0f,
                (height - frameBitmap.getHeight() * frameScale) / 2.0f);
		invalidate();
	}

	/**
	 * Keeps the specs and refits the frame on every measure pass.
	 */
	@Override
	protected void onMeasure(int wid, int hei) {
		super.onMeasure(wid, hei);
		mesWidth = wid;
		mesHeight = hei;
		update(wid, hei);
	}

	/**
	 * Clearing the selection makes the next draw leave out the selected slot's DrawBundle. The
	 * bitmap returned is whatever the latest draw produced.
	 */
	@Override
	public Bitmap getBitmap() {
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		return renderedBitmap;
	}

	/**
	 * Saves the current composite under a timestamped name; the resulting path, or null, reaches
	 * cb on the UI thread.
	 */
	public void export(ProgressBar progress, boolean temp, ISaveCallBack cb) {
		SimpleDateFormat format2 = new SimpleDateFormat("yyyyMMdd-HHmmss");
		// The name has one-second resolution, so two exports within the same second share a name
		// and the later write replaces the earlier file.
		String fname = "PIC-" + format2.format(new Date()) + ".jpg";
		SaveThread thread = new SaveThread(renderedBitmap, progress, fname,
				temp, cb);
		// From Honeycomb on, AsyncTask runs tasks one at a time by default, so the thread pool is
		// requested explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
			thread.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, "");
		else
			thread.execute("");
		// savedName is set as soon as the task starts, not when the write finishes.
		if (!temp)
			savedName = fname;
	}

	/**
	 * Called before a preview: remembers the selected ID and hides the plus icons of empty slots
	 * until restoreSelection.
	 */
	@Override
	public void saveSelection() {
		isPreview = true;
		selectedDrawable = DrawableManager.getInstance().getSelectedID();
	}

	@Override
	public void restoreSelection() {
		isPreview = false;
		DrawableManager.getInstance().setSelectedID(selectedDrawable);
	}

	/**
	 * Places a loaded photo into the slot named by wholeToInsert, scaled to 0.75 and focused on
	 * the slot centre, then selects it and gives it a close callback that asks before deleting. If
	 * no slot is pending or no slot has that ID, the photo goes through AddObj as a free object
	 * instead. In both cases photoLoading ends.
	 */
	@Override
	public void addPhoto(final BaseDrawable photoObj) {
		photoLoading = false;
		if (wholeToInsert != -1) {
			for (final WholePicture wp : wholes) {
				if (wp.ID == wholeToInsert) {
					wp.surface = (PhotoObject) photoObj;
					wp.surface.setScale(0.75f);
					wp.surface.setFocusPoint(wp.width / 2.0f, wp.height / 2.0f);
					wp.surface.Update();
					invalidate();
					// The close button asks for confirmation. On yes, every slot whose surface has
					// that ID loses its photo and bokeh, and the action buttons are reset.
					wp.surface.setCloseCallBack(new ITouchCallBack() {
						@Override
						public void onTouch(int ID) {
							idToDel = ID;
							new AlertDialog.Builder(contex)
									.setIcon(R.drawable.ic_launcher)
									.setTitle(contex.getString(R.string.deleting_txt))
									.setMessage(contex.getString(R.string.q_deleting_txt))
									.setPositiveButton(contex.getString(android.R.string.yes),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface dialog, int which) {
													if (idToDel != -1) {
														for (final WholePicture wp : wholes) {
															if (wp.surface != null
															        && wp.surface.ID == idToDel) {
																wp.surface.Recycle();
																wp.surface = null;
																wp.clearBokeh();
															}
														}
													}
													UIController
															.getInstance()
															.prepareButtons(null);
													invalidate();
												}
											}).setNegativeButton(contex.getString(android.R.string.no),
											new DialogInterface.OnClickListener() {
												public void onClick(
														DialogInterface dialog,
														int which) {
													idToDel = -1;
												}
											}).setCancelable(false).show();
						}
					});
					// Consumes the request so that a later photo does not land in the same slot.
					wholeToInsert = -1;
					DrawableManager.getInstance().setSelectedID(wp.surface.ID);
					invalidate();
					savedName = null;
					return;
				}
			}
		}
		AddObj(photoObj);
		invalidate();
	}

	/**
	 * Starts a photo load and returns the size the loader should aim for: 1.5 times the larger
	 * side of the pending slot, for example 600 for a 400x300 slot, or 1030 when no slot is
	 * pending.
	 */
	@Override
	public float calcSizeForPhoto() {
		photoLoading = true;
		if (wholeToInsert != -1) {
			for (WholePicture wp : wholes) {
				if (wp.ID == wholeToInsert)
                    return Math.max(wp.width, wp.height) * 1.5f;
			}
		}
		return 1030.0f;
	}

	/**
	 * Does nothing until the frame has loaded. Otherwise it centres the object on the frame,
	 * installs close and select callbacks, pushes the object on top of the stack and selects it.
	 */
	@Override
	public void AddObj(final BaseDrawable obj) {
		if (isInited) {
			obj.setPosOfCenter(renderedBitmap.getWidth() / 2.0f,
					renderedBitmap.getHeight() / 2.0f);
			// When deletion is confirmed, the first stack entry with the pending ID is recycled
			// and removed.
			obj.setCloseCallBack(new ITouchCallBack() {
				@Override
				public void onTouch(int ID) {
                    idToDel = ID;
                    new AlertDialog.Builder(contex)
                            .setIcon(R.drawable.ic_launcher)
                            .setTitle(contex.getString(R.string.deleting_txt))
                            .setMessage(contex.getString(R.string.q_deleting_txt))
                            .setPositiveButton(contex.getString(android.R.string.yes),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            if (idToDel != -1) {
                                                for (int i = 0; i < objectStack.size(); i++) {
                                                    if (objectStack.get(i).getID() == idToDel) {
                                                        objectStack.get(i).Recycle();
                                                        objectStack.remove(i);
                                                        idToDel = -1;
                                                        invalidate();
                                                        UIController.getInstance().prepareButtons(null);
                                                        return;
                                                    }
                                                }
                                            }
                                        }
                                    }).setNegativeButton(contex.getString(android.R.string.no),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog,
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
			objectStack.push(obj);
			savedName = null;
			invalidate();
		}
	}

	/**
	 * Releases every bitmap, object and slot and returns all state to its values before Init. The
	 * static slot list and ID counter are reset as well, which affects every instance.
	 */
	@Override
	public void Clear() {
		if (frameBitmap != null) {
			frameBitmap.recycle();
			frameBitmap = null;
		}
		if (renderedBitmap != null) {
			renderedBitmap.recycle();
			renderedBitmap = null;
		}
		baseColor = Color.BLACK;
		renderedCanvas = null;
		this.frame = null;
		for (BaseDrawable dr : objectStack)
			dr.Recycle();
		objectStack.clear();
		idToDel = -1;
		finalMatrix = new Matrix();
		nextWholeID = 0;
		isInited = false;
		selectedDrawable = DrawableManager.NO_SELECTION;
		DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
		// Each slot's bitmap, photo and bokeh are recycled before the static list is emptied.
		for (WholePicture wpic : wholes) {
			if (wpic.bmp != null)
				wpic.bmp.recycle();
			if (wpic.surface != null)
				wpic.surface.Recycle();
			wpic.clearBokeh();
		}
		wholes.clear();
		selectedWhole = null;
		wholeToInsert = -1;
		savedName = null;
	}

	@Override
	protected Bitmap render(int fin) {
		return null;
	}
	
	/**
	 * Rebuilds the frame-sized composite on every draw, from bottom to top: background colour,
	 * slot photos or plus icons, frame image, object stack, then the selected slot's bundle. The
	 * result is then scaled into the view.
	 */
	@Override
	protected void onDraw(Canvas c) {
		super.onDraw(c);
		c.drawColor(Color.BLACK);
		if (renderedCanvas != null) {
			renderedCanvas.drawColor(baseColor);
			WholePicture selectedObj = null;
			for (WholePicture wp : wholes) {
				if (wp.surface != null) {
					// The photo is drawn in slot-local coordinates into the slot's own bitmap, so
					// anything outside the slot is clipped. The bokeh is screened over it before
					// the slot is placed in the frame.
					wp.surface.Draw(wp.c);
					if (wp.bokeh != null)
						wp.c.drawBitmap(wp.bokeh, wp.bokehMtrx, wp.bokehPaint);
					renderedCanvas.drawBitmap(wp.bmp, wp.mtrx, mainPaint);
					if (wp.surface.getID() == DrawableManager.getInstance().getSelectedID())
						selectedObj = wp;
				} else {
					// Empty slots show a centred plus icon, except while a photo is loading or
					// during a preview.
					if (!photoLoading && !isPreview) {
						renderedCanvas.drawBitmap(plusBitmap,
								wp.x + wp.width / 2.0f - plusBitmapHalfSize.x,
								wp.y + wp.height / 2.0f - plusBitmapHalfSize.y, mainPaint);
					}
				}
			}
			// The frame is drawn over the slots, so the photos show only where the frame image is
			// transparent.
			if (frameBitmap != null) {
				renderedCanvas.drawBitmap(frameBitmap, idMtrx, mainPaint);
			}
			Iterator<BaseDrawable> it = objectStack.iterator();
			while (it.hasNext())
				it.next().Draw(renderedCanvas);
			// The selected slot's bundle is drawn last, offset by the slot origin because the
			// surface works in slot-local coordinates.
			if (selectedObj != null)
			    selectedObj.surface.DrawBundle(renderedCanvas,
					new PointF(selectedObj.x, selectedObj.y));
			if (renderedBitmap != null)
				c.drawBitmap(renderedBitmap, finalMatrix, mainPaint);
		}
	}

	/**
	 * Each gesture listener acts on the selected object only when that object is unlocked, and
	 * resets savedName even when nothing changed.
	 */
	protected class ScaleListener extends
			ScaleGestureDetector.SimpleOnScaleGestureListener {
		@Override
		public boolean onScale(ScaleGestureDetector detector) {
			if (DrawableManager.getInstance().getSelectedObj() != null
					&& !DrawableManager.getInstance().getSelectedObj().isLocked) {
				DrawableManager.getInstance().getSelectedObj().onScale(detector);
			}
			savedName = null;
			return true;
		}
	}

	protected class RotateListener extends
			RotateGestureDetector.SimpleOnRotateGestureListener {
		@Override
		public boolean onRotate(RotateGestureDetector detector) {
			if (DrawableManager.getInstance().getSelectedObj() != null
					&& !DrawableManager.getInstance().getSelectedObj().isLocked) {
				DrawableManager.getInstance().getSelectedObj().onRotate(detector);
			}
			savedName = null;
			return true;
		}
	}

	protected class MoveListener extends
			MoveGestureDetector.SimpleOnMoveGestureListener {
		@Override
		public boolean onMove(MoveGestureDetector detector) {
			if (DrawableManager.getInstance().getSelectedObj() != null
					&& !DrawableManager.getInstance().getSelectedObj().isLocked) {
				// frameScale, the ratio of view pixels to frame pixels, is passed along with the
				// detector.
				DrawableManager.getInstance().getSelectedObj().onMove(detector, frameScale);
			}
			savedName = null;
			return true;
		}
	}

	/**
	 * Pops up a two-item menu at the touch point. Position 0 opens an image chooser, and position
	 * 1 starts the camera, which writes to Temp/tmpPhoto.jpg. The context must be an Activity,
	 * because the result is requested through it.
	 */
	private void ShowMenu(Point pos) {
		final QuickAction quickAction;
		ActionItem galtItem = new ActionItem(ID_GALLERY,
				contex.getString(R.string.choose_photo), getResources().getDrawable(
						R.drawable.gallery));
		ActionItem camItem = new ActionItem(ID_CAMERA,
				contex.getString(R.string.capture_photo), getResources().getDrawable(
						R.drawable.camera));
		galtItem.setSticky(true);
		camItem.setSticky(true);
		quickAction = new QuickAction(contex, 1);
		quickAction.addActionItem(galtItem);
		quickAction.addActionItem(camItem);
		quickAction
				.setOnActionItemClickListener(new QuickAction.OnActionItemClickListener() {
					public void onItemClick(QuickAction source, int pos,
							int actionId) {
						switch (pos) {
						case 0: {
							Intent getContentIntent = new Intent();
							getContentIntent.setType("image/*");
							getContentIntent.setAction(Intent.ACTION_GET_CONTENT);
							((Activity) contex).startActivityForResult(Intent
									.createChooser(getContentIntent,
											contex.getString(R.string.choose_photo)), GALLERY_ACTIVITY_RESULT);
						}
							break;
						case 1: {
							PackageManager manager = contex.getPackageManager();
							if (manager
									.hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
								String SD_CARD_TEMP_DIR = Environment
										.getExternalStorageDirectory()
										+ File.separator
										+ contex.getString(R.string.folder_name)
										+ File.separator + "Temp"
										+ File.separator;
								File tmpCamPhotoDir = new File(
										SD_CARD_TEMP_DIR);
								tmpCamPhotoDir.mkdirs();
								try {
									// The camera writes its full-size image to this file through
									// EXTRA_OUTPUT, inside the Temp folder that .nomedia hides
									// from the media scanner.
									File nomedia = new File(SD_CARD_TEMP_DIR+".nomedia");
									if (!nomedia.exists())
										nomedia.createNewFile();
									SD_CARD_TEMP_DIR += "tmpPhoto.jpg";
									Intent takePictureFromCameraIntent = new Intent(
											MediaStore.ACTION_IMAGE_CAPTURE);
									takePictureFromCameraIntent
											.putExtra(
													MediaStore.EXTRA_OUTPUT,
													Uri.fromFile(new File(
															SD_CARD_TEMP_DIR)));
									((Activity) contex)
											.startActivityForResult(
													takePictureFromCameraIntent,
													CAMERA_ACTIVITY_RESULT);
								} catch (Exception e) {
									// Any failure while preparing the folder or starting the
									// camera is reported as a missing camera.
									Toast tt = Toast
											.makeText(
													contex,
													contex.getString(R.string.error_camera_not_found),
													Toast.LENGTH_SHORT);
									tt.show();
								}
							} else {
								Toast tt = Toast
										.makeText(
												contex,
												contex.getString(R.string.error_camera_not_found),
												Toast.LENGTH_SHORT);
								tt.show();
							}
						}
							break;
						}
						source.dismiss();
					}
				});

		quickAction
				.setOnDismissListener(new QuickAction.OnDismissListener() {
					public void onDismiss() {
					}
				});
		quickAction.show(this, pos);
	}

	/**
	 * Feeds every event to the three gesture detectors and updates the selection on touch-down and
	 * on a tap. It then offers the event to the objects from the top of the stack down, and
	 * finally to the selected slot's photo, returning true for the first that consumes it.
	 */
	@Override
	public boolean onTouch(MotionEvent event) {
		// Let the gesture detectors inspect all events.
		mScaleDetector.onTouchEvent(event);
		mRotateDetector.onTouchEvent(event);
		mMoveDetector.onTouchEvent(event);
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN: {
			downPoint = new PointF(event.getX(), event.getY());
			// Records whether the press began with nothing selected. The selection logic below
			// runs only in that case, so pressing while an object is selected keeps that
			// selection.
			DrawableManager.getInstance().pressBeganUnselected = DrawableManager.getInstance().getSelectedObj() == null;
			if (DrawableManager.getInstance().getSelectedObj() == null) {
				selectedWhole = null;
				boolean selected = false;
				for (final WholePicture wp : wholes) {
					float[] touchPoint = new float[] { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					// Touch points are mapped back through the inverse of finalMatrix into frame
					// pixels, then made relative to the slot's origin. Example: with scale 0.4 and
					// offset (100, 0), a touch at (300, 200) maps to (500, 500).
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);
					float x = touchPoint[0] - wp.x;
					float y = touchPoint[1] - wp.y;
					if (!new RectF(0, 0, wp.width, wp.height).contains(x, y))
						continue;
					selectedWhole = wp;
					if (wp.surface != null) {
						DrawableManager.getInstance().setSelectedID(wp.surface.ID);
						selected = true;
					}
					// The first slot that contains the point wins.
					break;
				}
				// Objects are checked from top to bottom and the first one to match, the topmost,
				// is selected.
				for (int i = objectStack.size() - 1; i >= 0; i--) {
					float[] touchPoint = new float[] { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);
					if (objectStack.get(i).testFocus(touchPoint[0], touchPoint[1])) {
						DrawableManager.getInstance().setSelectedID(objectStack.get(i).ID);
						selected = true;
						break;
					}
				}
				// A hit on an empty slot, with no object above it and no load in progress, opens
				// the menu at once and marks that slot for the next photo.
				if (selectedWhole != null && !selected && !photoLoading) {
					wholeToInsert = selectedWhole.ID;
					ShowMenu(new Point((int) event.getX(), (int) event.getY()));
					isMenuShown = true;
				} else
					isMenuShown = false;
			}
		}
			break;
		case MotionEvent.ACTION_UP: {
			float dx = downPoint.x - event.getX();
			float dy = downPoint.y - event.getY();
			// Movement under 10 view pixels counts as a tap. Example: down at (100, 100) and up at
			// (106, 108) are exactly 10 apart, so this is a drag and the selection is left alone.
			if ((float)Math.sqrt(dx * dx + dy * dy) < 10) {
				selectedWhole = null;
				boolean selected = false;
				for (final WholePicture wp : wholes) {
					float[] touchPoint = new float[] { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);
					float x = touchPoint[0] - wp.x;
					float y = touchPoint[1] - wp.y;
					if (!new RectF(0, 0, wp.width, wp.height).contains(x, y))
						continue;
					selectedWhole = wp;
					if (wp.surface != null) {
						DrawableManager.getInstance().setSelectedID(wp.surface.ID);
						selected = true;
					}
					break;
				}
				for (int i = objectStack.size() - 1; i >= 0; i--) {
					float[] touchPoint = new float[] { event.getX(), event.getY() };
					Matrix invMtrx = new Matrix();
					finalMatrix.invert(invMtrx);
					invMtrx.mapPoints(touchPoint);
					if (objectStack.get(i).testFocus(touchPoint[0], touchPoint[1])) {
						DrawableManager.getInstance().setSelectedID(objectStack.get(i).ID);
						selected = true;
						break;
					}
				}
				// A tap on nothing clears the selection.
				if (!selected)
					DrawableManager.getInstance().setSelectedID(DrawableManager.NO_SELECTION);
				// Opens the menu for an empty slot unless ACTION_DOWN already opened it for this
				// press.
				if (selectedWhole != null && !selected && !isMenuShown) {
					wholeToInsert = selectedWhole.ID;
					ShowMenu(new Point((int) event.getX(), (int) event.getY()));
				}
			}
		}
			break;
		}
		// Runs for every action, including moves: the topmost object that handles the event ends
		// the search and triggers a redraw.
		for (int i = objectStack.size() - 1; i >= 0; i--) {
			float[] touchPoint = new float[] { event.getX(), event.getY() };
			Matrix invMtrx = new Matrix();
			finalMatrix.invert(invMtrx);
			invMtrx.mapPoints(touchPoint);
			if (objectStack.get(i).onTouch(event, touchPoint[0], touchPoint[1],
					true)) {
				invalidate();
				return true;
			}
		}
		if (selectedWhole != null) {
			float[] touchPoint = new float[] { event.getX(), event.getY() };
			Matrix invMtrx = new Matrix();
			finalMatrix.invert(invMtrx);
			invMtrx.mapPoints(touchPoint);
			// The slot's photo receives coordinates relative to the slot, matching how it is drawn
			// into the slot bitmap.
			float x = touchPoint[0] - selectedWhole.x;
			float y = touchPoint[1] - selectedWhole.y;
			if (selectedWhole.surface != null
					&& selectedWhole.surface.onTouch(event,
							x, y, true)) {
				invalidate();
				return true;
			}
		}
		// Redraws even when nothing consumed the event, so the selection changes made above become
		// visible.
		invalidate();
		return false;
	}

	/**
	 * Handles action-bar buttons. Each photo or object action targets the item whose ID matches
	 * UIController's current object, and returns without effect when there is no current object.
	 */
	@Override
	public void onTouch(int ID) {
		switch (ID) {
		// background color
		case ActionButtonInfo.ACT_CANVAS_SET_BACKGROUND: {
			ColorPickerDialog dial = new ColorPickerDialog(contex, baseColor);
			// The chosen colour fills renderedCanvas first on every draw.
			dial.setOnColorChangedListener(new ColorPickerDialog.OnColorChangedListener() {
				@Override
				public void onColorChanged(int color) {
					baseColor = color;
					invalidate();
				}
			});
			dial.show();
		}
			break;
		// delete photo
		case ActionButtonInfo.ACT_PHOTO_DELETE: {
			new AlertDialog.Builder(contex)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(contex.getString(R.string.deleting_txt))
					.setMessage(contex.getString(R.string.q_deleting_txt))
					.setPositiveButton(contex.getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									// Deleting clears the slot's photo and bokeh but keeps the
									// slot, so it shows the plus icon again.
									if (UIController.getInstance().getObject() == null)
										return;
									for (WholePicture wp : wholes) {
										if (wp.surface != null
												&& wp.surface.ID == UIController.getInstance().getObject().getID()) {
											wp.surface.Recycle();
											wp.surface = null;
											wp.clearBokeh();
											invalidate();
											UIController.getInstance().prepareButtons(null);
											return;
										}
									}
								}
							}).setNegativeButton(contex.getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).show();
		}
			break;
		// lock photo
		case ActionButtonInfo.ACT_PHOTO_LOCK: {
			if (UIController.getInstance().getObject() == null)
				return;
			// A locked photo ignores scale, rotate and move gestures; the buttons are rebuilt for
			// its new state.
			for (WholePicture wp : wholes) {
				if (wp.surface != null
						&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
					wp.surface.setLocked(true);
					UIController.getInstance().prepareButtons(wp.surface, this);
				}
			}
		}
			break;
		// unlock photo
		case ActionButtonInfo.ACT_LOCKED_PHOTO_UNLOCK: {
			if (UIController.getInstance().getObject() == null)
				return;
			for (WholePicture wp : wholes) {
				if (wp.surface != null
						&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
					wp.surface.setLocked(false);
					UIController.getInstance().prepareButtons(wp.surface, this);
				}
			}
		}
			break;
		// flip photo
		case ActionButtonInfo.ACT_PHOTO_FLIP: {
			if (UIController.getInstance().getObject() == null)
				return;
			for (WholePicture wp : wholes) {
				if (wp.surface != null
						&& wp.surface.getID() == UIController.getInstance().getObject().getID()) {
					wp.surface.flip();
					invalidate();
				}
			}
		}
			break;
		// delete object
		case ActionButtonInfo.ACT_TEXT_DELETE:
		case ActionButtonInfo.ACT_STICKER_DELETE: {
			new AlertDialog.Builder(contex)
					.setIcon(R.drawable.ic_launcher)
					.setTitle(contex.getString(R.string.deleting_txt))
					.setMessage(contex.getString(R.string.q_deleting_txt))
					.setPositiveButton(contex.getString(android.R.string.yes),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									if (UIController.getInstance().getObject() == null)
										return;
									// Only the first stack entry with the matching ID is removed.
									for (int i = 0; i < objectStack.size(); i++) {
										if (objectStack.get(i).getID() == UIController.getInstance().getObject().getID()) {
											objectStack.get(i).Recycle();
											objectStack.remove(i);
											invalidate();
                                            UIController.getInstance().prepareButtons(null);
											return;
										}
									}
								}
							}).setNegativeButton(contex.getString(android.R.string.no),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).setCancelable(false).show();
		}
			break;
		// lock object
		case ActionButtonInfo.ACT_TEXT_LOCK:
		case ActionButtonInfo.ACT_STICKER_LOCK: {
			if (UIController.getInstance().getObject() == null)
				return;
			// A locked object ignores scale, rotate and move gestures; the buttons are rebuilt for
			// its new state.
			for (BaseDrawable obj : objectStack)
				if (obj.getID() == UIController.getInstance().getObject().getID()) {
					obj.setLocked(true);
					UIController.getInstance().prepareButtons(obj, this);
				}
		}
			break;
		// unlock object
		case ActionButtonInfo.ACT_LOCKED_TEXT_UNLOCK:
		case ActionButtonInfo.ACT_LOCKED_STICKER_UNLOCK: {
			if (UIController.getInstance().getObject() == null)
				return;
			for (BaseDrawable obj : objectStack)
				if (obj.getID() == UIController.getInstance().getObject().getID()) {
					obj.setLocked(false);
					UIController.getInstance().prepareButtons(obj, this);
					break;
				}
		}
			break;
		// flip object
		case ActionButtonInfo.ACT_STICKER_FLIP: {
			if (UIController.getInstance().getObject() == null)
				return;
			for (BaseDrawable obj : objectStack)
				if (obj.getID() == UIController.getInstance().getObject().getID()) {
					obj.flip();
					invalidate();
				}
		}
			break;
		}
	}
}
