package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import Adapters.FramesCategoryAdapter;

import DataHelpers.FramesHelper;

import LanreRa.frameInfo;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import photofram.es.R;

import pritanor.FrameCanvas;

import ru.britevio.valentine.StartScreen;

import stubserver.StubServer;

import testsupport.AppTest;

import tools.FileChecker;
import tools.Rater;

/** From StartScreen's Start button through the frame chooser (and the frame's download) into the editor, and home. */
@Config(qualifiers = "w1000dp-h1400dp")
public class FrameChooseTest extends AppTest {

	/** Rater keeps its state for the process: start it as in a new one. */
	private void freshRater() throws Exception {
		Field f = Rater.class.getDeclaredField("contex");
		f.setAccessible(true);
		f.set(Rater.getInstance(app), null);
		// two frames chosen before: the next choice brings the rate panel
		app.getSharedPreferences("phes_rateme_prefs", Context.MODE_PRIVATE).edit().putInt("starts", 2).commit();
	}

	private ActivityController<FrameChooseLayout> chooser(StartScreen home) {
		home.findViewById(R.id.start_btn).performClick();
		Intent i = shadowOf(app).getNextStartedActivity();
		assertEquals(FrameChooseLayout.class.getName(), i.getComponent().getClassName());
		ActivityController<FrameChooseLayout> c = Robolectric.buildActivity(FrameChooseLayout.class, i).setup();
		waitFor("the pages", () -> c.get().findViewById(R.id.gridview) != null);
		return c;
	}

	/** Taps the grid's cell of the first frame of type 1 (f1.png); the grid lists newest first. */
	private static void chooseFirstFrame(FrameChooseLayout c) {
		GridView grid = (GridView) c.findViewById(R.id.gridview);
		assertEquals(4, grid.getAdapter().getCount());
		grid.performItemClick(null, 3, grid.getAdapter().getItemId(3));
	}

	@Test
	public void choosesDownloadsOpensTheFrameAndGoesHome() throws Exception {
		freshRater();
		StartScreen home = launch();
		ActivityController<FrameChooseLayout> cc = chooser(home);
		FrameChooseLayout c = cc.get();
		ViewPager pager = (ViewPager) c.findViewById(R.id.pager_fra);
		int last = pager.getAdapter().getCount() - 1;
		assertTrue(c.findViewById(R.id.rateme).getVisibility() != View.VISIBLE);
		pager.setCurrentItem(last); // remembered when the chooser closes

		chooseFirstFrame(c);
		File file = new File(Environment.getExternalStorageDirectory(),
				app.getString(R.string.folder_name) + "/Downloads/1/f1.png");
		waitFor("the download", c::isFinishing);
		cc.pause().stop(); // as the system ends it
		frameInfo info = (frameInfo) shadowOf(c).getResultIntent().getSerializableExtra("frame_info");
		assertEquals("f1.png", info.name);
		assertEquals(info.md5, FileChecker.getHash(Files.readAllBytes(file.toPath())));

		back(home, c);
		MainActivity editor = open(MainActivity.class);
		waitFor("the frame", () -> MainActivity.dw.getFScale() > 0);
		assertEquals(1, FrameCanvas.wholes.size());
		editor.onKeyDown(KeyEvent.KEYCODE_BACK, null); // into the preview
		View toolbox = editor.findViewById(R.id.toolbox);
		EditorTest.waitFor(() -> EditorTest.find(toolbox, 1704) != null);
		EditorTest.find(toolbox, 1704).performClick();
		waitFor("home", editor::isFinishing);
		assertTrue(FrameCanvas.wholes.isEmpty());
		back(home, editor);
		assertFalse(home.isFinishing());

		// again: the chooser opens on the page it left, with the rate panel; the frame on disk
		// with its md5 is returned at once, without a download
		c = chooser(home).get();
		pager = (ViewPager) c.findViewById(R.id.pager_fra);
		assertEquals(last, pager.getCurrentItem());
		View rate = c.findViewById(R.id.rateme);
		assertEquals(View.VISIBLE, rate.getVisibility());
		rate.findViewById(R.id.norate_btn).performClick();
		assertEquals(View.GONE, rate.getVisibility());
		assertFalse(Rater.getInstance(app).isNotifVisible());
		long modified = file.lastModified();
		chooseFirstFrame(c);
		assertTrue(c.isFinishing());
		assertEquals(modified, file.lastModified());
	}

	@Test
	public void aFrameTypeWithPaidFramesListsItsFreeOnes() throws Exception {
		FrameChooseLayout c = chooser(launch()).get();
		FramesHelper.getInstance(app).getFrame(1, 2).ispaid = true; // type 1: four frames, one paid
		try {
			View row = new FramesCategoryAdapter(c, 0, null, null, null).getView(1, null, null);
			assertEquals(3 + 1, ((LinearLayout) row.findViewById(R.id.linearis_frames)).getChildCount());
		} finally {
			FramesHelper.getInstance(app).getFrame(1, 2).ispaid = false;
		}
	}

	@Test
	public void aFailedDownloadLeavesNoDialogAndTheFrameDownloadsLater() throws Exception {
		freshRater();
		StartScreen home = launch();
		ActivityController<FrameChooseLayout> cc = chooser(home);
		server.stop(); // the frame cannot be had
		chooseFirstFrame(cc.get());
		waitFor("the failure", () -> app.getString(R.string.net_error).equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(cc.get().isFinishing());
		cc.pause().stop().destroy(); // back home

		server = StubServer.start(80, 443, new File("target/stubserver"));
		FrameChooseLayout c = chooser(home).get();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		chooseFirstFrame(c);
		waitFor("the download", c::isFinishing);
		assertEquals("f1.png", ((frameInfo) shadowOf(c).getResultIntent().getSerializableExtra("frame_info")).name);
	}
}
