/*
 * Exercises StartScreen under Robolectric: the storage-permission paths, the film of best
 * pictures, the switch from the sign-in key to the user panel, and the gallery button. The
 * permission paths cover the request with code 1002, the explanation dialog, the no-access panel
 * and the round trip through the app's settings page. Each test builds on AppTest's launch(),
 * home(), open() and signIn(), which run the screens against a local server with storage already
 * granted. That is why the permission tests deny storage before launching.
 */
package ru.britevio.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.net.Uri;
import android.os.Environment;
import android.provider.Settings;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import data.UPicture;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import layouts.GalleryAcivity;
import layouts.UserProfile;
import layouts.ViewPicLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import testsupport.AppTest;

public class StartScreenTest extends AppTest {

	/**
	 * The film's thumbnails are the children of linearis tagged with a UPicture; children without
	 * such a tag are left out.
	 */
	private static List<View> thumbs(StartScreen home) {
		LinearLayout film = (LinearLayout) home.findViewById(R.id.linearis);
		List<View> out = new ArrayList<>();
		for (int i = 0; i < film.getChildCount(); i++)
			if (film.getChildAt(i).getTag() instanceof UPicture)
				out.add(film.getChildAt(i));
		return out;
	}

	@Test
	public void refusedStorageShowsTheNoAccessPanelUntilGrantedInSettings() {
		// AppTest grants storage in setUp, so it must be denied here before the activity is built.
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		ActivityController<StartScreen> c = Robolectric.buildActivity(StartScreen.class).setup();
		StartScreen home = c.get();
		// StartScreen asks for storage with request code 1002 during setup.
		assertEquals(1002, shadowOf(home).getLastRequestedPermission().requestCode);
		// Robolectric does not answer permission requests by itself, so the test delivers the
		// denial straight to the activity.
		home.onRequestPermissionsResult(1002, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE},
				new int[] {PackageManager.PERMISSION_DENIED});
		assertEquals(View.VISIBLE, home.findViewById(R.id.noaccess).getVisibility());

		home.findViewById(R.id.button_settings).performClick();
		Intent settings = shadowOf(home).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
		// The settings intent targets this app's details page through a package: URI.
		assertEquals("package:" + home.getPackageName(), settings.getDataString());

		// the user grants storage there and comes back
		c.pause().stop();
		shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		c.restart();
		shadowOf(home).receiveResult(settings, 0, null);
		c.resume();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.noaccess).getVisibility());
		waitFor("the film", () -> !thumbs(home).isEmpty());
	}

	@Test
	public void explanationLeadsToThePromptOrToNoAccess() {
		shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		// With the rationale flag set, StartScreen shows an explanation dialog instead of
		// requesting at once.
		shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE, true);
		StartScreen home = launch();
		AlertDialog why = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(home.getString(R.string.permission_explanation), shadowOf(why).getMessage().toString());
		// The negative button makes no request and shows the no-access panel instead.
		why.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, home.findViewById(R.id.noaccess).getVisibility());
		assertNull(shadowOf(home).getLastRequestedPermission());

		// A second launch answers the dialog positively, which sends the request with code 1002.
		home = launch();
		((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1002, shadowOf(home).getLastRequestedPermission().requestCode);
	}

	@Test
	public void filmShowsTheNewestBestPicturesAndOpensOne() {
		StartScreen home = home();
		List<View> thumbs = thumbs(home);
		// a page of ten of the twelve seeded pictures, newest first, then the arrow tile
		assertEquals(11, thumbs.size());
		// The first tile is picture 12, and the tile at index 10 is picture 3.
		assertEquals(12, ((UPicture) thumbs.get(0).getTag()).id);
		assertEquals(3, ((UPicture) thumbs.get(10).getTag()).id);

		// The second tile, picture 11, opens in ViewPicLayout, which keeps the picture as the tag
		// of its author panel; uid 2 is its author's id.
		thumbs.get(1).performClick();
		ViewPicLayout view = open(ViewPicLayout.class);
		UPicture shown = (UPicture) view.findViewById(photofram.es.core.R.id.authorPanel).getTag();
		assertEquals(11, shown.id);
		assertEquals(2, shown.uid);
	}

	@Test
	public void signInKeyGivesWayToTheUserPanel() {
		StartScreen home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.imageKey).getVisibility());
		assertEquals(View.INVISIBLE, home.findViewById(R.id.userPanel).getVisibility());

		home.findViewById(R.id.imageKey).performClick();
		// Signing in as Boris swaps the key for the user panel showing his name.
		signIn(home, "boris@mail.example", "boris-pass");
		assertEquals(View.INVISIBLE, home.findViewById(R.id.imageKey).getVisibility());
		assertEquals(View.VISIBLE, home.findViewById(R.id.userPanel).getVisibility());
		assertEquals("Boris", ((TextView) home.findViewById(R.id.loginName)).getText().toString());

		home.findViewById(R.id.userPanel).performClick();
		Intent profile = shadowOf(home).getNextStartedActivity();
		assertNotNull(profile);
		assertEquals(UserProfile.class.getName(), profile.getComponent().getClassName());
		// The profile intent carries the signed-in user's id, which is 2 for Boris.
		assertEquals(2, profile.getIntExtra("id", 0));
		assertTrue(core.Core.getInstance().isSigned());
	}

	@Test
	public void galleryButtonShowsTheSavedPicturesAndOpensOne() throws Exception {
		// The pictures go into the app's folder on external storage, the one the gallery lists.
		File dir = new File(Environment.getExternalStorageDirectory(), app.getString(photofram.es.R.string.folder_name));
		dir.mkdirs();
		File older = new File(dir, "PIC-1.jpg"), newer = new File(dir, "PIC-2.jpg"); // as the editor saves them
		for (File f : new File[] {older, newer})
			Files.copy(new File("src/main/assets/bokeh/0.jpg").toPath(), f.toPath());
		// Setting the older file a minute before the newer one makes the newer file come first
		// when the gallery sorts by modification time.
		older.setLastModified(newer.lastModified() - 60000);
		StartScreen home = home();
		home.findViewById(R.id.gallery_btn).performClick();
		GalleryAcivity gallery = open(GalleryAcivity.class);
		GridView grid = (GridView) gallery.findViewById(photofram.es.R.id.gridview);
		assertEquals(2, grid.getAdapter().getCount());
		// Position 0 is the newest picture, so the view intent must point at the newer file.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, 0); // newest first
		Intent view = shadowOf(gallery).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("image/*", view.getType());
		assertEquals(Uri.fromFile(newer), view.getData());
	}
}
