/*
 * Exercises the photo-frame editor through Robolectric. MainActivity is opened on a frame whose
 * file placeFrame() copies to where a download would put it, and open() waits until the canvas
 * reports a frame scale. The helpers reach the UI the way a user would: tool() and click() find
 * toolbar buttons by action id through find(), tap() converts frame coordinates to canvas pixels,
 * and screens the editor started are answered with receiveResult. waitFor() pumps the main looper
 * in 20 ms steps until a condition holds or 15 seconds pass. Much of the state is static
 * (MainActivity.dw, FrameCanvas.wholes, the DrawableManager and UIController instances), so tests
 * read it directly after each step.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static pritanor.ActionButtonInfo.*;

import DataHelpers.FramesHelper;
import DataHelpers.GoodsHelper;
import DataHelpers.StickersHelper;

import LanreRa.frameInfo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;
import android.os.ParcelFileDescriptor;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SeekBar;

import core.Core;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photofram.es.R;

import pritanor.BaseDrawable;
import pritanor.DrawableManager;
import pritanor.DrawableObject;
import pritanor.EffectInfo;
import pritanor.EffectManager;
import pritanor.FrameCanvas;
import pritanor.PhotoObject;
import pritanor.TextObject;
import pritanor.UIController;

import stubserver.StubServer;

import testsupport.AppTest;

/** The editor's jobs, each from MainActivity opened with a frame of frames.ser whose file is in place. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1000dp-h1400dp") // every toolbar on one page
@GraphicsMode(GraphicsMode.Mode.NATIVE) // pictures are checked by their pixels
public class EditorTest {

	/**
	 * Set by open(int) and used by every helper that clicks, taps or receives results.
	 */
	private MainActivity editor;

	static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * The condition is checked after each idle, so waitFor(() -> true) runs pending main-looper
	 * work for a single 20 ms step. The 15 s limit bounds background work that posts back to the
	 * main thread.
	 */
	static void waitFor(BooleanSupplier done) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
			if (done.getAsBoolean())
				return;
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(5);
		}
	}

	static File appDir() {
		// The app's folder on external storage. Saved pictures, the Temp folder and Downloads all
		// live under it.
		return new File(Environment.getExternalStorageDirectory(), app().getString(R.string.folder_name));
	}

	/** The frame file, where the download puts it. */
	static frameInfo placeFrame(int index) throws Exception {
		frameInfo f = FramesHelper.getInstance(app()).getFrame(1, index);
		// The copy replaces any file an earlier test left there.
		File dst = new File(appDir(), "Downloads/1/" + f.name);
		dst.getParentFile().mkdirs();
		Files.copy(new File("stubs/server-data/frames/1/" + f.name).toPath(), dst.toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		return f;
	}

	static MainActivity open(Intent intent) throws Exception {
		MainActivity a = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		// A positive frame scale marks the canvas as ready; tap() and the frame-unit checks all
		// multiply by it.
		waitFor(() -> MainActivity.dw.getFScale() > 0);
		return a;
	}

	private void open(int index) throws Exception {
		editor = open(new Intent(app(), MainActivity.class).putExtra("frame_info", placeFrame(index)));
	}

	/** The button with this tag (an action id) or this text. */
	static Button find(View v, Object key) {
		// Matches a Button whose tag equals key, which is how the Integer action ids are found, or
		// whose text equals key. The search is depth-first, and the first match is returned.
		if (v instanceof Button && (key.equals(v.getTag()) || key.equals(((Button) v).getText().toString())))
			return (Button) v;
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				Button b = find(((ViewGroup) v).getChildAt(i), key);
				if (b != null)
					return b;
			}
		return null;
	}

	private Button tool(int action) throws InterruptedException {
		// Lets pending UI work run first, so the toolbar reflects the last action.
		waitFor(() -> true);
		return find(editor.findViewById(R.id.toolbox), action);
	}

	private void click(int action) throws InterruptedException {
		Button b = tool(action);
		assertNotNull("no button " + action, b);
		b.performClick();
		waitFor(() -> true);
	}

	/** A tap at a point of the 480x640 frame. */
	private void tap(float fx, float fy) throws InterruptedException {
		FrameCanvas dw = MainActivity.dw;
		float s = dw.getFScale();
		// The 480x640 frame is centred on the canvas at scale s. For example, a canvas 1000 px
		// wide with s = 2 gives x = (1000 − 960)/2 + 2·fx = 20 + 2·fx.
		float x = (dw.getWidth() - 480 * s) / 2 + fx * s, y = (dw.getHeight() - 640 * s) / 2 + fy * s;
		for (int action : new int[] { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP }) {
			// A DOWN and an UP at the same point make a tap.
			long t = SystemClock.uptimeMillis();
			dw.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, y, 0));
		}
		waitFor(() -> true);
	}

	/** A JPEG, its left half in one colour and its right half in another. */
	static File photo(File f, int left, int right) throws Exception {
		Bitmap b = Bitmap.createBitmap(200, 300, Bitmap.Config.ARGB_8888);
		b.eraseColor(left);
		Paint p = new Paint();
		p.setColor(right);
		new Canvas(b).drawRect(100, 0, 200, 300, p);
		f.getParentFile().mkdirs();
		try (FileOutputStream os = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.JPEG, 95, os);
		}
		return f;
	}

	/** Taps an empty slot, picks the menu entry and returns the request the editor started. */
	private Intent slotMenu(float fx, float fy, int entry) throws InterruptedException {
		tap(fx, fy);
		// The slot menu is a popup window whose content's children are its entries. The callers
		// use 0 for the gallery and 1 for the camera.
		View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		((ViewGroup) menu).getChildAt(entry).performClick();
		return shadowOf(editor).getNextStartedActivity();
	}

	private void galleryPhoto() throws Exception {
		Intent pick = slotMenu(240, 150, 0);
		assertEquals(Intent.ACTION_CHOOSER, pick.getAction());
		// The chooser wraps the actual GET_CONTENT request.
		Intent get = pick.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		Uri uri = Uri.fromFile(photo(new File(app().getCacheDir(), "p.jpg"), Color.BLUE, Color.GREEN));
		// The result is delivered for the chooser, the intent the editor actually started. The
		// photo then loads in the background, hence the wait for slot 0's surface.
		shadowOf(editor).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
		waitFor(() -> FrameCanvas.wholes.get(0).surface != null);
	}

	static boolean near(int c, int r, int g, int b) {
		// Each channel must be within 29 of its target, which leaves room for JPEG error.
		return Math.abs(Color.red(c) - r) < 30 && Math.abs(Color.green(c) - g) < 30 && Math.abs(Color.blue(c) - b) < 30;
	}

	@Test
	public void opensTheFrameWithItsSlotsAndTheFrameToolbar() throws Exception {
		open(1);
		// Frame 1 has two slots, and the second starts at (40,330) in frame units.
		assertEquals(2, FrameCanvas.wholes.size());
		assertEquals(40, FrameCanvas.wholes.get(1).x);
		assertEquals(330, FrameCanvas.wholes.get(1).y);
		for (int action : new int[] { ACT_CANVAS_ADD_TEXT, ACT_CANVAS_ADD_STICKER, ACT_CANVAS_SET_BACKGROUND })
			assertNotNull(tool(action));
		// No photo is selected, so the photo toolbar's flip is absent.
		assertNull(tool(ACT_PHOTO_FLIP));
		// an intent without a frame closes the editor
		Activity none = Robolectric.buildActivity(MainActivity.class).create().get();
		assertTrue(none.isFinishing());
	}

	@Test
	public void photosGoIntoSlotsFromGalleryAndCamera() throws Exception {
		// Without this feature, picking the camera entry shows the "No camera found" toast checked
		// below.
		shadowOf(app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
		open(1);
		galleryPhoto();
		// The new photo becomes the selected object.
		assertSame(FrameCanvas.wholes.get(0).surface, UIController.getInstance().getObject());
		assertNotNull(tool(ACT_PHOTO_EFFECT)); // photo toolbar

		// the first tap only drops the selection, the second opens the menu of the lower slot
		tap(240, 460);
		// Registers the provider below under the media authority before the camera entry is
		// picked, so the editor's scan call reaches it.
		Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
		Intent camera = slotMenu(240, 460, 1);
		assertNull(ShadowToast.getTextOfLatestToast()); // not "No camera found"
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// the camera writes where the system's media store points it: the file the app named
		File shot = photo(new File(app().getCacheDir(), "shot.jpg"), Color.YELLOW, Color.YELLOW);
		// Writes the shot the way a camera would, through the EXTRA_OUTPUT Uri, which the provider
		// maps back to the file the app named.
		try (java.io.OutputStream os = app().getContentResolver().openOutputStream(camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT))) {
			Files.copy(shot.toPath(), os);
		}
		// The result intent is null, so the app must read the picture from where it asked the
		// camera to write.
		shadowOf(editor).receiveResult(camera, Activity.RESULT_OK, null);
		waitFor(() -> FrameCanvas.wholes.get(1).surface != null);
		assertTrue(near(FrameCanvas.wholes.get(1).surface.getBitmap().getPixel(10, 10), 255, 255, 0));
	}

	/**
	 * The host's part of the system's media store: Android turns the camera's file:// output of an
	 * app that targets SDK 23 into a content Uri by the store's scan call, and the camera opens that.
	 */
	public static class MediaStoreProvider extends ContentProvider {
		/**
		 * Paths passed to the scan call, in order; the n-th path is served under content id n.
		 */
		private final List<String> files = new ArrayList<>();

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// Any other call fails the test.
			assertEquals(MediaStore.SCAN_FILE_CALL, method);
			files.add(arg);
			Bundle out = new Bundle();
			// Ids start at 1, so the first scanned file becomes .../media/1.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/" + files.size()));
			return out;
		}

		@Override
		public ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
			// Maps the Uri's last segment back to its path, so id 1 is files[0]. An id that was
			// never handed out throws IndexOutOfBoundsException.
			File f = new File(files.get(Integer.parseInt(uri.getLastPathSegment()) - 1));
			return ParcelFileDescriptor.open(f, ParcelFileDescriptor.parseMode(mode));
		}

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return null;
		}

		@Override
		public String getType(Uri uri) {
			return "image/jpeg";
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}

	/** Types the text on the text screen the editor started with request, and hands its result back. */
	private void typeText(Intent request, String text) {
		// Built from the very intent the editor started, so extras such as objid reach the text
		// screen.
		CreateTextActivity ct = Robolectric.buildActivity(CreateTextActivity.class, request).setup().get();
		((EditText) ct.findViewById(R.id.editText1)).setText(text);
		ct.findViewById(R.id.confirm_btn).performClick();
		// The editor receives whatever code and data the text screen set on confirm.
		shadowOf(editor).receiveResult(request, shadowOf(ct).getResultCode(), shadowOf(ct).getResultIntent());
	}

	@Test
	public void addsAndEditsText() throws Exception {
		open(0);
		click(ACT_CANVAS_ADD_TEXT);
		typeText(shadowOf(editor).getNextStartedActivity(), "Hello");
		TextObject text = (TextObject) DrawableManager.getInstance().getSelectedObj();
		assertEquals("Hello", text.getParams().text);

		// zoom: the text grows in its font, the scale stays 1
		int width = text.getBitmap().getWidth();
		click(ACT_DRAWABLE_ZOOM);
		editor.findViewById(R.id.plus_btn).performClick();
		assertTrue(text.getBitmap().getWidth() > width);
		assertEquals(1f, text.getScale(), 0f);

		click(ACT_TEXT_EDIT);
		Intent edit = shadowOf(editor).getNextStartedActivity();
		// Editing passes the object's id as objid, so the result updates that object instead of
		// adding a new one, and the same object stays selected.
		assertEquals(text.getID(), edit.getIntExtra("objid", -1));
		typeText(edit, "Bye");
		assertSame(text, DrawableManager.getInstance().getSelectedObj());
		assertEquals("Bye", text.getParams().text);
	}

	/** Adds the first free sticker of category 0's row and returns the sticker screen's request. */
	private Intent addSticker() throws InterruptedException {
		// Remembered so that the wait below only ends on a newly added sticker, even when another
		// sticker is already selected.
		BaseDrawable before = DrawableManager.getInstance().getSelectedObj();
		click(ACT_CANVAS_ADD_STICKER);
		Intent choose = shadowOf(editor).getNextStartedActivity();
		StickerActivity sa = Robolectric.buildActivity(StickerActivity.class, choose).setup().get();
		waitFor(() -> true);
		ListView list = (ListView) sa.findViewById(R.id.list);
		// Row 0 is built directly from the adapter, and its first child is category 0's first free
		// sticker.
		View row = list.getAdapter().getView(0, null, list);
		((LinearLayout) row.findViewById(R.id.linearis_frames)).getChildAt(0).performClick();
		assertEquals(Activity.RESULT_OK, shadowOf(sa).getResultCode());
		shadowOf(editor).receiveResult(choose, Activity.RESULT_OK, shadowOf(sa).getResultIntent());
		waitFor(() -> DrawableManager.getInstance().getSelectedObj() instanceof DrawableObject
				&& DrawableManager.getInstance().getSelectedObj() != before);
		return choose;
	}

	@Test
	public void addsAFreeStickerAndAPaidOneLeadsToTheStore() throws Exception {
		open(0);
		Intent choose = addSticker();

		// lock, unlock, delete the sticker
		click(ACT_STICKER_LOCK);
		// A locked sticker offers no delete.
		assertNull(tool(ACT_STICKER_DELETE));
		click(ACT_LOCKED_STICKER_UNLOCK);
		click(ACT_STICKER_DELETE);
		// Deleting asks for confirmation, and the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertNull(UIController.getInstance().getObject());
		// With nothing selected, the canvas toolbar comes back.
		assertNotNull(tool(ACT_CANVAS_SET_BACKGROUND));

		// a category with fewer than six free stickers shows those it has
		StickersHelper.getInstance(app()).getSticker(0, 5).paid = 1;
		try {
			StickerActivity few = Robolectric.buildActivity(StickerActivity.class, choose).setup().get();
			ListView fewList = (ListView) few.findViewById(R.id.list);
			View row = fewList.getAdapter().getView(0, null, fewList);
			// Of the 9 children expected, 5 are the free stickers that remain.
			assertEquals(5 + 1 + 3, ((LinearLayout) row.findViewById(R.id.linearis_frames)).getChildCount());
		} finally {
			StickersHelper.getInstance(app()).getSticker(0, 5).paid = 0;
		}

		// a paid sticker of the category's grid, unpaid: the prompt opens the store
		StickerActivity sa = Robolectric.buildActivity(StickerActivity.class, choose).setup().get();
		waitFor(() -> true);
		ListView list = (ListView) sa.findViewById(R.id.list);
		// Clicking the row opens the category's grid dialog.
		list.getAdapter().getView(0, null, list).performClick();
		GridView grid = (GridView) ShadowDialog.getLatestDialog().findViewById(R.id.gridview);
		sa.onItemClick(grid, null, 0, 0); // the last sticker of category 0, paid
		Dialog prompt = ShadowDialog.getLatestDialog();
		find(prompt.getWindow().getDecorView(), sa.getString(R.string.buy_unlock)).performClick();
		// Buying leads to StoreActivity while the sticker screen stays open.
		assertEquals(StoreActivity.class.getName(), shadowOf(sa).getNextStartedActivity().getComponent().getClassName());
		assertFalse(sa.isFinishing());
	}

	/** Where the object's top-left corner, and its delete handle, lie in the frame. */
	private static float[] corner(BaseDrawable obj) throws ReflectiveOperationException {
		// The field is private, so it is read by reflection. tap() uses c[0] and c[1] as frame
		// coordinates.
		java.lang.reflect.Field corner = BaseDrawable.class.getDeclaredField("leftTopProjection");
		corner.setAccessible(true);
		return (float[]) corner.get(obj);
	}

	@Test
	public void aTapPicksTheStickerOnTopAndOnlyAShownHandleDeletes() throws Exception {
		open(0);
		addSticker();
		addSticker(); // on the first
		BaseDrawable upper = DrawableManager.getInstance().getSelectedObj();
		// A tap at the frame's centre must leave the upper sticker selected.
		tap(240, 320);
		assertSame(upper, DrawableManager.getInstance().getSelectedObj());

		// locked and unlocked, the delete handle keeps its 48 px on the screen: fewer than 18
		// frame units each side of the corner, so a tap 18 units off misses it
		assertTrue(MainActivity.dw.getFScale() > 1.5f);
		click(ACT_STICKER_LOCK);
		click(ACT_LOCKED_STICKER_UNLOCK);
		float[] c = corner(upper);
		tap(c[0] - 18, c[1] - 18);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// nothing selected, no handle shown: a tap just off the corner deletes nothing
		assertNull(DrawableManager.getInstance().getSelectedObj());
		tap(c[0] - 4, c[1] - 4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		// nor one inside the body by the corner, which selects the sticker; tapped again, its handle deletes
		tap(c[0] + 4, c[1] + 4);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
		assertSame(upper, DrawableManager.getInstance().getSelectedObj());
		tap(c[0] + 4, c[1] + 4);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void aPhotoWithoutAChosenSlotIsAddedFreeAndTheEmptySlotsKeepTheirPlus() throws Exception {
		open(1);
		Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
		b.eraseColor(Color.BLUE);
		File small = new File(app().getCacheDir(), "small.png");
		try (FileOutputStream os = new FileOutputStream(small)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, os);
		}
		// the gallery's answer to an editor made anew, where no slot was chosen
		editor.onActivityResult(FrameCanvas.GALLERY_ACTIVITY_RESULT, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(small)));
		waitFor(() -> DrawableManager.getInstance().getSelectedObj() instanceof PhotoObject);
		// Slot 0 stays empty, because the photo was added as a free object.
		assertNull(FrameCanvas.wholes.get(0).surface);
		float[] c = corner(DrawableManager.getInstance().getSelectedObj());
		// Tapping the selected photo's corner hits its delete handle.
		tap(c[0], c[1]); // its delete handle
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		// A draw pass runs first, then the canvas bitmap is read at frame coordinates.
		MainActivity.dw.draw(new Canvas(Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888)));
		int plus = MainActivity.dw.getBitmap().getPixel(240, 175); // the upper slot's centre
		assertTrue(Integer.toHexString(plus), near(plus, 0x3C, 0xB8, 0x4C)); // its green plus
	}

	@Test
	public void effectAndBokehChangeTheSlotPhoto() throws Exception {
		open(0);
		galleryPhoto();
		BaseDrawable photo = FrameCanvas.wholes.get(0).surface;

		// the photo's copy cannot be written (a file stands where its folder goes): the effect
		// screen closes, and opens with its effects once the copy can be written
		File temp = new File(appDir(), "Temp");
		// Empties and removes any Temp folder, then creates a plain file at its path so the
		// photo's copy cannot be written.
		if (temp.isDirectory())
			for (File f : temp.listFiles())
				f.delete();
		temp.delete();
		assertTrue(temp.createNewFile());
		click(ACT_PHOTO_EFFECT);
		EffectsActivity failed = Robolectric.buildActivity(EffectsActivity.class, shadowOf(editor).getNextStartedActivity()).setup().get();
		// The effect screen finishes on its own.
		waitFor(failed::isFinishing);
		assertTrue(temp.delete());

		click(ACT_PHOTO_EFFECT);
		Intent effect = shadowOf(editor).getNextStartedActivity();
		EffectsActivity ea = Robolectric.buildActivity(EffectsActivity.class, effect).setup().get();
		// The confirm button becomes enabled once the screen has its photo copy.
		waitFor(() -> ea.findViewById(R.id.confirm_btn).isEnabled());
		find(ea.findViewById(R.id.toolbox), EffectInfo.ACT_EFFECT_GRAYSCALE).performClick();
		waitFor(() -> ea.findViewById(R.id.progressPanel).getVisibility() != View.VISIBLE);
		ea.findViewById(R.id.confirm_btn).performClick();
		shadowOf(editor).receiveResult(effect, shadowOf(ea).getResultCode(), null);
		int c = photo.getBitmap().getPixel(20, 150);
		// near(c, b, b, 18) requires red and green within 29 of the blue channel and blue itself
		// near 18, so the left half is now a dark grey.
		assertTrue(near(c, Color.blue(c), Color.blue(c), 18)); // blue turned grey
		// an effect keeps what is transparent transparent
		Bitmap[] clear = { Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), null };
		// Called directly on a fully transparent 4x4 bitmap; the callback stores the output.
		EffectManager.getInstance(app()).useEffectInBackground(null, clear[0], EffectInfo.ACT_EFFECT_SEPIA, out -> clear[1] = out);
		waitFor(() -> clear[1] != null);
		assertEquals(0, Color.alpha(clear[1].getPixel(1, 1)));

		click(ACT_PHOTO_BOKEH);
		Intent bokeh = shadowOf(editor).getNextStartedActivity();
		BokehActivity ba = Robolectric.buildActivity(BokehActivity.class, bokeh).setup().get();
		assertEquals(View.INVISIBLE, ba.findViewById(R.id.progressBar1).getVisibility()); // nothing loads yet
		assertEquals("", find(ba.findViewById(R.id.toolbox), 0).getText().toString()); // thumbnails only
		find(ba.findViewById(R.id.toolbox), 0).performClick();
		// Picking thumbnail 0 sets slot 0's bokeh layer once it has loaded.
		waitFor(() -> FrameCanvas.wholes.get(0).bokeh != null);
		ba.findViewById(R.id.confirm_btn).performClick();
		shadowOf(editor).receiveResult(bokeh, shadowOf(ba).getResultCode(), null);
		assertNotNull(FrameCanvas.wholes.get(0).bokeh);
	}

	/** A touch event of one or two fingers (x, y pairs) on the canvas. */
	private static void touch(int action, float... xy) {
		MainActivity.dw.dispatchTouchEvent(gesturedetectors.GestureDetectorsTest.event(action, xy));
	}

	@Test
	public void oneFingerMovesAndTwoFingersTwistTheSelectedPhoto() throws Exception {
		open(0);
		galleryPhoto();
		BaseDrawable photo = FrameCanvas.wholes.get(0).surface;
		java.lang.reflect.Field focusX = BaseDrawable.class.getDeclaredField("focusX");
		focusX.setAccessible(true);
		// The touches start at the canvas's horizontal centre, a third of the way down, on the
		// selected photo.
		float x0 = focusX.getFloat(photo), cx = MainActivity.dw.getWidth() / 2f, cy = MainActivity.dw.getHeight() / 3f;
		touch(MotionEvent.ACTION_DOWN, cx, cy);
		touch(MotionEvent.ACTION_MOVE, cx + 10, cy);
		touch(MotionEvent.ACTION_MOVE, cx + 30, cy);
		touch(MotionEvent.ACTION_UP, cx + 30, cy);
		// A 30 px move on screen shifts the photo's focus by 30 divided by the scale in frame
		// units, within 1.
		assertEquals(x0 + 30 / MainActivity.dw.getFScale(), focusX.getFloat(photo), 1f);

		touch(MotionEvent.ACTION_DOWN, cx, cy);
		// The second finger is 40 px to the right, so the line between the fingers points at 0°.
		// Moving it to 40 px below turns that line to 90°.
		touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx + 40, cy);
		touch(MotionEvent.ACTION_MOVE, cx, cy, cx, cy + 40);
		touch(MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), cx, cy, cx, cy + 40);
		touch(MotionEvent.ACTION_UP, cx, cy);
		// Only the size of the rotation is checked, 90 within 1, not its sign.
		assertEquals(90f, Math.abs(photo.getRotation()), 1f);
	}

	@Test
	public void flipsZoomsRotatesLocksAndDeletesTheSlotPhoto() throws Exception {
		open(0);
		galleryPhoto();
		BaseDrawable photo = FrameCanvas.wholes.get(0).surface;
		// The left side is blue before the flip and green after, so the flip mirrors horizontally.
		assertTrue(near(photo.getBitmap().getPixel(5, 150), 0, 0, 255));
		click(ACT_PHOTO_FLIP);
		assertTrue(near(photo.getBitmap().getPixel(5, 150), 0, 255, 0));

		View panel = editor.findViewById(R.id.transform_panel);
		click(ACT_DRAWABLE_ZOOM);
		assertEquals(View.VISIBLE, panel.getVisibility());
		editor.findViewById(R.id.plus_btn).performClick();
		// 0.75 is the photo's scale as loaded here. Plus multiplies it by 1.1 and minus undoes
		// that.
		assertEquals(0.75f * 1.1f, photo.getScale(), 1e-4);
		editor.findViewById(R.id.minus_btn).performClick();
		assertEquals(0.75f, photo.getScale(), 1e-4);
		click(ACT_DRAWABLE_ROTATE);
		editor.findViewById(R.id.minus_btn).performClick();
		// Rotation moves in 15° steps: one minus gives −15, then two plus give +15.
		assertEquals(-15f, photo.getRotation(), 0f);
		editor.findViewById(R.id.plus_btn).performClick();
		editor.findViewById(R.id.plus_btn).performClick();
		assertEquals(15f, photo.getRotation(), 0f);

		click(ACT_PHOTO_LOCK); // lock: only unlock is offered, and the panel is gone
		assertEquals(View.GONE, panel.getVisibility());
		assertNull(tool(ACT_DRAWABLE_ZOOM));
		click(ACT_LOCKED_PHOTO_UNLOCK);
		click(ACT_PHOTO_DELETE);
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> true);
		assertNull(FrameCanvas.wholes.get(0).surface);
	}

	@Test
	public void setsTheFrameColour() throws Exception {
		open(0);
		click(ACT_CANVAS_SET_BACKGROUND);
		Dialog picker = ShadowDialog.getLatestDialog();
		List<SeekBar> bars = new ArrayList<>();
		collect(picker.getWindow().getDecorView(), bars);
		bars.get(1).setProgress(100); // saturation
		bars.get(2).setProgress(100); // brightness: hue 0 is red
		find(picker.getWindow().getDecorView(), editor.getString(android.R.string.ok)).performClick();
		assertEquals(Color.RED, MainActivity.dw.getBaseColor());
		Bitmap shown = Bitmap.createBitmap(10, 10, Bitmap.Config.ARGB_8888);
		// The draw pass renders into dw's bitmap, which is then read in frame pixels.
		MainActivity.dw.draw(new Canvas(shown));
		assertEquals(Color.RED, MainActivity.dw.getBitmap().getPixel(60, 60)); // in the empty slot
	}

	/**
	 * Depth-first, so the bars come out in layout order.
	 */
	static void collect(View v, List<SeekBar> out) {
		if (v instanceof SeekBar)
			out.add((SeekBar) v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), out);
	}

	private File save() throws InterruptedException {
		click(ACT_IMAGE_SAVE);
		// Saving is over once the save button leaves the toolbar.
		waitFor(() -> find(editor.findViewById(R.id.toolbox), ACT_IMAGE_SAVE) == null);
		// Exactly one PIC-*.jpg must exist, so an earlier save has to be removed first, as the
		// second save below does.
		File[] saved = appDir().listFiles((d, n) -> n.startsWith("PIC-") && n.endsWith(".jpg"));
		assertEquals(1, saved.length);
		return saved[0];
	}

	@Test
	public void previewSavesWithWatermarkAndShares() throws Exception {
		open(0);
		editor.findViewById(R.id.preview_btn).performClick();
		for (int action : new int[] { ACT_IMAGE_SAVE, ACT_IMAGE_SHARE, ACT_IMAGE_PUBLISH, ACT_IMAGE_HOME })
			assertNotNull(tool(action));
		File saved = save();
		assertNotNull(tool(ACT_IMAGE_PUBLISH)); // saved: publish and share stay
		Bitmap jpg = BitmapFactory.decodeFile(saved.getPath());
		// The picture is saved at the frame's width of 480.
		assertEquals(480, jpg.getWidth());
		// (300,630) near the bottom shows the frame colour, while (60,630) lies under the
		// watermark, whose green exceeds 120.
		assertTrue(near(jpg.getPixel(300, 630), 0xC6, 0x28, 0x28)); // the frame
		assertTrue(Color.green(jpg.getPixel(60, 630)) > 120); // under the watermark

		click(ACT_IMAGE_SHARE);
		Intent chooser = shadowOf(editor).getNextStartedActivity();
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("image/jpeg", send.getType());
		assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));

		// with the ads bought (set by the test), no watermark
		HashMap<String, String> owned = new HashMap<>();
		// Marks the goods_0_id product as owned. The finally block clears it, so later tests see
		// nothing owned.
		owned.put(app().getString(R.string.goods_0_id), "test");
		GoodsHelper.getInstance(app()).setOwned(owned);
		try {
			editor.onKeyDown(KeyEvent.KEYCODE_BACK, null); // back to editing
			assertNotNull(tool(ACT_CANVAS_SET_BACKGROUND));
			editor.onKeyDown(KeyEvent.KEYCODE_BACK, null); // preview again
			// Removed so that save() finds exactly one file.
			saved.delete();
			jpg = BitmapFactory.decodeFile(save().getPath());
			// The same point now shows the frame colour, because no watermark was drawn.
			assertTrue(near(jpg.getPixel(60, 630), 0xC6, 0x28, 0x28));
		} finally {
			GoodsHelper.getInstance(app()).setOwned(new HashMap<String, String>());
		}
	}

	@Test
	public void publishSignsInThenUploadsACopyAndTheSavedPictureStays() throws Exception {
		// This test needs the server, so it is started here and stopped in finally.
		StubServer server = StubServer.start(80, 443, new File("target/stubserver"));
		try {
			open(0);
			// Signing out first makes publish start the sign-in screen.
			Core.getInstance().signOut();
			editor.findViewById(R.id.preview_btn).performClick();
			File saved = save();
			long size = saved.length();
			click(ACT_IMAGE_PUBLISH);
			assertEquals(LoginSelectorLayout.class.getName(),
					shadowOf(editor).getNextStartedActivity().getComponent().getClassName());

			// as an e-mail sign-in leaves it
			Core.setSid(AppTest.get("http://backend.example/xml/login.php?email=anna@mail.example&password=anna-pass&device=x")
					.replaceAll("(?s).*sid=\"([^\"]*)\".*", "$1"), 1);
			click(ACT_IMAGE_PUBLISH);
			// Publish now starts UploadPhoto, possibly after background work, so the wait polls
			// for a started activity.
			waitFor(() -> shadowOf(editor).peekNextStartedActivity() != null);
			Intent upload = shadowOf(editor).getNextStartedActivity();
			assertEquals(UploadPhoto.class.getName(), upload.getComponent().getClassName());
			UploadPhoto up = Robolectric.buildActivity(UploadPhoto.class, upload).setup().get();
			waitFor(() -> shadowOf(up).getResultCode() == Activity.RESULT_OK);
			// After the upload, the server's list for uid 1 reports 5 pictures.
			assertTrue(AppTest.get("http://frames-server.example/xml/getphotosbyauth.php?page=0&uid=1").contains("cnt=\"5\""));
			// published: publish leaves the toolbar; the saved picture is still there to share
			assertNull(tool(ACT_IMAGE_PUBLISH));
			// The saved file is unchanged, because publishing uploaded a copy.
			assertEquals(size, saved.length());
			click(ACT_IMAGE_SHARE);
			Intent send = shadowOf(editor).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
			assertEquals(Uri.fromFile(saved), send.getParcelableExtra(Intent.EXTRA_STREAM));
		} finally {
			// Signing out again keeps this session from carrying over into other tests, which
			// share Core.
			Core.getInstance().signOut();
			server.stop();
		}
	}
}
