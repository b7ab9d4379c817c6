/*
 * Signs in from the home screen and opens UserProfile, then checks the uploads and likes lists,
 * settings and their effect on the home film, logout, renaming with its length check and session
 * loss, picking, cropping and uploading an avatar, and paging of the likes list. The home field
 * keeps the home screen from profile() or the first lines of a test until backHome().
 * openProfile() pauses and stops the homeScreen controller and backHome() restarts and resumes it
 * around back(), so the home screen goes through the lifecycle of being left and returned to.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import core.Core;

import data.UPicture;

import eu.janmuller.android.simplecropimage.CropImage;

import java.io.File;
import java.io.FileOutputStream;
import java.net.URL;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import photofram.es.core.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;

// The profile, opened from the home screen's user panel after an e-mail sign-in.
public class UserProfileTest extends AppTest {

	/**
	 * Set by profile() or at the start of a test; openProfile and backHome read it, so it must be
	 * set before they run.
	 */
	private StartScreen home;

	/**
	 * Order matters: the home screen first, then the key-button sign-in, then the profile opened
	 * from the user panel.
	 */
	private UserProfile profile(String mail, String pass) {
		home = home();
		home.findViewById(ru.britevio.valentine.R.id.imageKey).performClick();
		signIn(home, mail, pass);
		return openProfile();
	}

	private UserProfile openProfile() {
		home.findViewById(ru.britevio.valentine.R.id.userPanel).performClick();
		// The home screen is moved to the background before the profile opens, as it would be on a
		// device.
		homeScreen.pause().stop();
		return open(UserProfile.class);
	}

	private void backHome(UserProfile p) {
		// Restart, then deliver the profile's result, then resume, the order a device follows when
		// a screen comes back.
		homeScreen.restart();
		back(home, p);
		homeScreen.resume();
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** The list on pager page 0 (uploads) or 1 (likes). */
	private static ListView list(UserProfile p, int page) {
		// Depends on the pager keeping both pages as its children in page order.
		return (ListView) ((ViewGroup) p.findViewById(R.id.pager)).getChildAt(page).findViewById(R.id.listView1);
	}

	private static long id(ListView lv, int row) {
		return ((UPicture) lv.getAdapter().getItem(row)).id;
	}

	private static AlertDialog nameDialog(UserProfile p) {
		p.findViewById(R.id.nameEdit).performClick();
		// Idling the main looper lets the dialog be shown before it is fetched.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void uploadsDeleteAndLikesUnlike() throws Exception {
		UserProfile p = profile(ANNA, ANNA_PASS);
		// The ANNA account has 4 uploads and 2 likes in the seed data.
		waitFor("the lists", () -> text(p, R.id.pseudo_btn_1_count).equals("4") && text(p, R.id.pseudo_btn_4_count).equals("2"));
		assertEquals("Anna", text(p, R.id.user_name));
		ListView uploads = list(p, 0), likes = list(p, 1);
		assertEquals(4, uploads.getAdapter().getCount());
		// Newest first: id 10 leads the uploads.
		assertEquals(10, id(uploads, 0));

		uploads.getAdapter().getView(0, null, uploads).findViewById(R.id.un_btn).performClick();
		// The delete asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> text(p, R.id.pseudo_btn_1_count).equals("3"));
		assertEquals(3, uploads.getAdapter().getCount());
		// With 10 gone, 7 is the newest left.
		assertEquals(7, id(uploads, 0));
		// The server's own count for uid 1 shows the deletion reached the server, not just the
		// list.
		assertTrue(get("http://frames-server.example/xml/getphotosbyauth.php?page=0&uid=1").contains("cnt=\"3\""));

		assertEquals(12, id(likes, 0));
		// Unliking shows no dialog, unlike deleting an upload.
		likes.getAdapter().getView(0, null, likes).findViewById(R.id.un_btn).performClick();
		waitFor("the unlike", () -> text(p, R.id.pseudo_btn_4_count).equals("1"));
		assertEquals(1, likes.getAdapter().getCount());
		// Of the two likes, 3 remains after 12 is removed.
		assertEquals(3, id(likes, 0));
	}

	@Test
	public void settingsSaveTogglesFilterTheFilmAndLogOut() {
		UserProfile p = profile(ANNA, ANNA_PASS);
		// Opens the settings tab.
		p.findViewById(R.id.pseudo_btn_5).performClick();
		// One click toggles each box: the first two go from on to off and the type box from off to
		// on, as the asserts below show.
		for (int box : new int[] {R.id.checkBox1, R.id.checkBox2, R.id.checkBoxType})
			((CheckBox) p.findViewById(box)).performClick();
		assertFalse(Core.getInstance().getPreferences().getShowLikes());
		assertFalse(Core.getInstance().getPreferences().getShowComments());
		assertTrue(Core.getInstance().getPreferences().getShowOnlySame());

		// back home, the film holds only pictures of this app's type (seeded 5 and 9 are another)
		p.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		// The back key returns requre_clear true, which tells the home screen to reload its film
		// under the new filter.
		assertTrue(shadowOf(p).getResultIntent().getBooleanExtra("requre_clear", false));
		backHome(p);
		ViewGroup film = (ViewGroup) home.findViewById(ru.britevio.valentine.R.id.linearis);
		// Waits until the reloaded film has children.
		waitFor("the film", () -> film.getChildCount() > 0);
		int shown = 0;
		for (int i = 0; i < film.getChildCount(); i++)
			if (film.getChildAt(i).getTag() instanceof UPicture) {
				long id = ((UPicture) film.getChildAt(i).getTag()).id;
				assertTrue("picture " + id, id != 5 && id != 9);
				shown++;
			}
		// 11 pictures are expected in the filtered film, none of them 5 or 9.
		assertEquals(11, shown);

		UserProfile again = openProfile();
		again.findViewById(R.id.pseudo_btn_5).performClick();
		// A reopened profile shows the setting kept.
		assertFalse(((CheckBox) again.findViewById(R.id.checkBox1)).isChecked());
		again.findViewById(R.id.logoutBtn).performClick();
		waitFor("logout", again::isFinishing);
		assertFalse(Core.getInstance().isSigned());
		assertNull(Core.getInstance().getPreferences().getAuthToken());
		backHome(again);
		// Signed out, the home screen shows the key button again.
		assertEquals(View.VISIBLE, home.findViewById(ru.britevio.valentine.R.id.imageKey).getVisibility());
	}

	@Test
	public void renameChecksLengthAndAnEndedSessionSignsOut() throws Exception {
		UserProfile p = profile("boris@mail.example", "boris-pass");
		p.findViewById(R.id.pseudo_btn_5).performClick();
		waitFor("the name", () -> text(p, R.id.nameText).equals("Boris"));
		AlertDialog d = nameDialog(p);
		EditText ed = (EditText) d.findViewById(R.id.edit_name_txt);
		assertEquals("Boris", ed.getText().toString());
		ed.setText("Bo");
		// "Bo" is too short: the field gets an error and the dialog stays open, so the same dialog
		// is used for the next try.
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertNotNull(ed.getError());
		assertTrue(d.isShowing());
		ed.setText("Boris Green");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the new name", () -> text(p, R.id.nameText).equals("Boris Green"));
		assertEquals("Boris Green", text(p, R.id.user_name));
		// The new name reaches the profile header, the name row and Core's user.
		assertEquals("Boris Green", Core.getInstance().getUser().name);

		// the server ends the session: the next call is answered with code 3 and the app signs out
		get("http://backend.example/xml/logout.php?token=" + Core.getSid());
		d = nameDialog(p);
		((EditText) d.findViewById(R.id.edit_name_txt)).setText("Boris Blue");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor("the sign-out", () -> !Core.getInstance().isSigned());
		assertNull(Core.getInstance().getPreferences().getAuthToken());
		// the name row comes back with the name kept
		assertEquals(View.INVISIBLE, p.findViewById(R.id.nameProgress).getVisibility());
		assertEquals(View.VISIBLE, p.findViewById(R.id.nameText).getVisibility());
		assertEquals("Boris Green", text(p, R.id.nameText));
	}

	@Test
	public void avatarIsPickedCroppedAndUploaded() throws Exception {
		UserProfile p = profile("clara@mail.example", "clara-pass");
		// The first reply is kept to show later that the photo changed.
		String first = get("http://pictureapp.example/xml/getuserinfo.php?uid=3");
		File img = new File(p.getCacheDir(), "picked.jpg");
		try (FileOutputStream os = new FileOutputStream(img)) {
			// A 300×200 JPEG, so the crop to 100×100 changes its size.
			Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, os);
		}
		// with the storage away, no cache folder for the picked copy can be made: the pick leads nowhere
		File sd = Environment.getExternalStorageDirectory();
		// img is a regular file, so img/sd cannot be a directory and no cache folder can be made
		// under it.
		ShadowEnvironment.setExternalStorageDirectory(new File(img, "sd").toPath());
		p.findViewById(R.id.usrPic).performClick();
		Intent pick = shadowOf(p).getNextStartedActivity();
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		shadowOf(Looper.getMainLooper()).idle();
		// No crop screen is started after the failed copy.
		assertNull(shadowOf(p).peekNextStartedActivity());
		// Storage is put back before the real pick.
		ShadowEnvironment.setExternalStorageDirectory(sd.toPath());

		p.findViewById(R.id.usrPic).performClick();
		pick = shadowOf(p).getNextStartedActivity();
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		assertEquals("image/*", pick.getType());
		shadowOf(p).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(img)));
		// The crop screen is started only after the picked image has been copied, so the test
		// waits for it.
		waitFor("the crop screen", () -> shadowOf(p).peekNextStartedActivity() != null);
		// the device turns while the crop screen is open: the new profile screen gets its result
		ShadowActivity.IntentForResult asked = shadowOf(p).getNextStartedActivityForResult();
		// Building and setting up the crop screen is what gives it the result code and intent that
		// are read below.
		CropImage crop = Robolectric.buildActivity(CropImage.class, asked.intent).setup().get();
		UserProfile turned = Robolectric.buildActivity(UserProfile.class, p.getIntent()).setup().get();
		// The result goes to a new UserProfile instance with the original request code, as after
		// the device turns.
		turned.onActivityResult(asked.requestCode, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
		// The progress bar showing right away means the upload started from the crop result.
		assertEquals(View.VISIBLE, turned.findViewById(R.id.progressBar1).getVisibility());
		waitFor("the upload", () -> turned.findViewById(R.id.progressBar1).getVisibility() == View.INVISIBLE);

		// the server now gives Clara the cropped 100x100 picture in place of her first one
		String info = get("http://pictureapp.example/xml/getuserinfo.php?uid=3");
		assertNotEquals(first, info);
		// The photo attribute holds the URL of the current avatar.
		Matcher m = Pattern.compile("photo=\"([^\"]+)\"").matcher(info);
		assertTrue(m.find());
		Bitmap ava = BitmapFactory.decodeStream(new URL(m.group(1)).openStream());
		// 100×100 shows the cropped image was uploaded, not the 300×200 original.
		assertEquals(100, ava.getWidth());
		assertEquals(100, ava.getHeight());
	}

	@Test
	public void likesListPagesToItsEnd() throws Exception {
		home = home();
		home.findViewById(ru.britevio.valentine.R.id.imageKey).performClick();
		signIn(home, "boris@mail.example", "boris-pass");
		// Boris likes 1 and 12; with 2..10 he likes eleven, one more than a page
		for (int pic = 2; pic <= 10; pic++)
			get("http://server.example/xml/addlike.php?pic=" + pic + "&token=" + Core.getSid());
		UserProfile p = openProfile();
		ListView likes = list(p, 1);
		// the list shows its loading footer, which asks for the next page; the last one drops it
		waitFor("the last page", () -> text(p, R.id.pseudo_btn_4_count).equals("11") && likes.getFooterViewsCount() == 0);
		assertEquals(11, likes.getAdapter().getCount());
		// The last row, index 10, is picture 1, the oldest like.
		assertEquals(1, id(likes, 10));
	}
}
