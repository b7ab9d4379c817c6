/*
 * Drives the picture screen through Robolectric against StubServer: opening a picture from the
 * home film, liking, sharing, paging the thumbnail strip, retrying counts after failures, a screen
 * destroyed before its page arrives, the comments screen and abuse reports. The helpers find
 * thumbnails by their UPicture tag. view() returns only after both count spinners are gone, so
 * each test starts from a settled screen. Several tests stop the server mid-test and then start a
 * new one on the same ports from target/stubserver, assigning it back to the server field so later
 * calls and teardown use the running instance.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import core.Core;

import data.UPicture;

import interfaces.BasePagedRequest;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import photofram.es.core.R;
import ru.britevio.valentine.StartScreen;
import stubserver.StubServer;
import testsupport.AppTest;
import tools.MyDiskCache;

/** Viewing a picture, its comments and a report, from the film of best pictures on the home screen. */
public class PictureTest extends AppTest {

	/** The thumbnail of picture id in a strip of thumbnails. */
	public static View tile(LinearLayout strip, long id) {
		// Only children that are NetworkImageView and carry a UPicture tag with the wanted id
		// match, so spacers and the Next tile are skipped; the first match is returned.
		for (int i = 0; i < strip.getChildCount(); i++) {
			View v = strip.getChildAt(i);
			if (v.getTag() instanceof UPicture && v instanceof NetworkImageView && ((UPicture) v.getTag()).id == id)
				return v;
		}
		// Null when the id is not in the strip yet, for example a picture on a page not loaded;
		// callers that click the result then throw NullPointerException.
		return null;
	}

	/**
	 * Counts by tag alone, so spacers and the Next tile add nothing; the waits use this count to
	 * tell when a page has been added.
	 */
	static int tiles(LinearLayout strip) {
		int n = 0;
		for (int i = 0; i < strip.getChildCount(); i++)
			n += strip.getChildAt(i).getTag() instanceof UPicture ? 1 : 0;
		return n;
	}

	/**
	 * Throws ClassCastException if the id names a view that is not a TextView.
	 */
	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Opens picture id (seed.txt) from the home screen's film, after signing in with the key if asked. */
	static ViewPicLayout view(long id, boolean signed) {
		StartScreen home = home();
		if (signed) {
			// The key button starts the sign-in that signIn then completes on the home screen, so
			// the picture opens with a session already set.
			home.findViewById(ru.britevio.valentine.R.id.imageKey).performClick();
			signIn(home, ANNA, ANNA_PASS);
		}
		// The thumbnail must already be in the film, otherwise tile returns null and the click
		// throws.
		tile((LinearLayout) home.findViewById(R.id.linearis), id).performClick();
		ViewPicLayout v = open(ViewPicLayout.class);
		// Both spinners gone means both count requests have ended, whether they succeeded or
		// failed, so later reads of the counts do not race the network.
		waitFor("the counts", () -> v.findViewById(R.id.imageHeartProgress).getVisibility() != View.VISIBLE
				&& v.findViewById(R.id.imageCmntProgress).getVisibility() != View.VISIBLE);
		return v;
	}

	@Test
	public void viewLikeShareAndPage() {
		// Picture 11, unsigned, starts with zero likes and zero comments in the seed data.
		ViewPicLayout v = view(11, false);
		assertEquals("0", text(v, R.id.textLikesCnt));
		assertEquals("0", text(v, R.id.textCmntCnt));

		// a like asks for a session first, then counts
		v.findViewById(R.id.likePanel).performClick();
		// The sign-in prompt was raised from the picture screen, so it is completed there; once it
		// succeeds the pending like is sent.
		signIn(v, ANNA, ANNA_PASS);
		waitFor("the like", () -> text(v, R.id.textLikesCnt).equals("1"));
		// The second click is made only after the panel is enabled again, the state it returns to
		// once the like request has finished, so the unlike follows a completed like.
		waitFor("the panel", () -> v.findViewById(R.id.likePanel).isEnabled());
		v.findViewById(R.id.likePanel).performClick();
		waitFor("the unlike", () -> text(v, R.id.textLikesCnt).equals("0"));

		v.findViewById(R.id.share_btn).performClick();
		// Sharing goes through a chooser: the started intent wraps the real send intent in
		// EXTRA_INTENT, and the link is that inner intent's EXTRA_TEXT.
		Intent send = shadowOf(v).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("http://www.gallery-site.example/p/11", send.getStringExtra(Intent.EXTRA_TEXT));

		// the strip holds the first page (10 of 12) and a Next tile that brings the rest
		LinearLayout strip = (LinearLayout) v.findViewById(R.id.linearis);
		// The first page holds 10 of the 12 seeded pictures.
		waitFor("the strip", () -> tiles(strip) == 10);
		// The Next tile is always the last child of the strip.
		strip.getChildAt(strip.getChildCount() - 1).performClick();
		waitFor("the next page", () -> tiles(strip) == 12);
		// 12 × 3 + 1 = 37 children once both pages are in.
		assertEquals(12 * 3 + 1, strip.getChildCount()); // each between two spacers, Next last
		assertNotNull(tile(strip, 1));
		strip.getChildAt(strip.getChildCount() - 1).performClick(); // no page left
		// With no page left, no request starts, so the progress bar never becomes visible.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.progressBar2).getVisibility());

		// a thumbnail becomes the picture shown
		tile(strip, 1).performClick();
		// Picture 1 has 2 likes and 2 comments in the seed data, so both counts changing shows
		// that the tapped thumbnail became the shown picture.
		waitFor("its counts", () -> text(v, R.id.textLikesCnt).equals("2") && text(v, R.id.textCmntCnt).equals("2"));
	}

	/**
	 * True only once the tile exists and its image view holds a BitmapDrawable, which is what a
	 * decoded thumbnail gives here.
	 */
	static boolean shown(LinearLayout strip, long id) {
		View t = tile(strip, id);
		return t != null && ((NetworkImageView) t).getDrawable() instanceof BitmapDrawable;
	}

	/**
	 * An empty disk-cache file for thumbnail 12 is left behind, as after a write cut short, and a
	 * fresh process must still show that thumbnail rather than fail on the zero-byte file.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE) // legacy graphics decodes any file to a picture
	public void stripThumbnailsOutliveAnEmptyCacheFile() throws Exception {
		LinearLayout strip = (LinearLayout) view(11, false).findViewById(R.id.linearis);
		waitFor("the thumbnail", () -> shown(strip, 12));
		// The tag's thumb URL is the key MyDiskCache turns into a file name.
		String thumb = ((UPicture) tile(strip, 12).getTag()).thumb;
		// the app ended while writing that thumbnail: the next start finds its file empty
		Files.write(new File(MyDiskCache.getFileName(thumb)).toPath(), new byte[0]);
		// A new process starts with nothing in memory, so the thumbnail has to come through the
		// disk cache again and meet the empty file.
		freshProcess();
		LinearLayout again = (LinearLayout) view(11, false).findViewById(R.id.linearis);
		waitFor("the thumbnail again", () -> shown(again, 12));
	}

	@Test
	public void countsThatFailGiveThePanelsBack() throws Exception {
		ViewPicLayout v = view(11, false);
		LinearLayout strip = (LinearLayout) v.findViewById(R.id.linearis);
		waitFor("the strip", () -> tiles(strip) == 10);
		// The server stops only after the first page is in, so only the count requests for the
		// next tapped picture fail.
		server.stop();
		tile(strip, 12).performClick();
		waitFor("the failed counts", () -> v.findViewById(R.id.imageHeartProgress).getVisibility() != View.VISIBLE
				&& v.findViewById(R.id.imageCmntProgress).getVisibility() != View.VISIBLE);
		// After a failure both panels must be usable again, since tapping a panel is the only way
		// to retry.
		assertTrue(v.findViewById(R.id.likePanel).isEnabled() && v.findViewById(R.id.cmntPanel).isEnabled());
		// the server back, a tap on each panel asks for its count again
		server = StubServer.start(80, 443, new File("target/stubserver"));
		v.findViewById(R.id.likePanel).performClick();
		v.findViewById(R.id.cmntPanel).performClick();
		// Picture 12 has 3 likes and 1 comment in the seed data, so these values show both retries
		// reached the server.
		waitFor("the counts", () -> text(v, R.id.textLikesCnt).equals("3") && text(v, R.id.textCmntCnt).equals("1"));

		// the same on the full-screen picture
		server.stop();
		// The unwrap button opens the full-screen LookLayout, whose count panels must recover from
		// failure in the same way.
		v.findViewById(R.id.unwrap_btn).performClick();
		LookLayout look = open(LookLayout.class);
		waitFor("its failed counts", () -> look.findViewById(R.id.imageHeartProgress).getVisibility() != View.VISIBLE
				&& look.findViewById(R.id.imageCmntProgress).getVisibility() != View.VISIBLE);
		assertTrue(look.findViewById(R.id.likePanel).isEnabled() && look.findViewById(R.id.cmntPanel).isEnabled());
		server = StubServer.start(80, 443, new File("target/stubserver"));
		look.findViewById(R.id.likePanel).performClick();
		// Only the like panel is retried here, which is enough to show the full-screen panel asks
		// again.
		waitFor("its like count", () -> text(look, R.id.textLikesCnt).equals("3"));
	}

	@Test
	public void aPageForAScreenAlreadyGoneLeavesTheNextOneItsStrip() {
		StartScreen home = home();
		tile((LinearLayout) home.findViewById(R.id.linearis), 11).performClick();
		// The intent the tile started is kept so two screen instances can be built from it,
		// standing for the screen before and after the device turns.
		Intent i = shadowOf(app).getNextStartedActivity();
		ActivityController<ViewPicLayout> turned = Robolectric.buildActivity(ViewPicLayout.class, i);
		// While this block holds the lock on server.api, any server handler that synchronizes on
		// the same object waits, so the first page can only be answered after the first instance
		// is destroyed.
		synchronized (server.api) { // the device turns before the first page comes
			turned.setup().pause().stop().destroy();
		}
		// The destroyed instance's requestPic field receiving its 10 pictures shows the page
		// arrived after destroy; the second instance must still end up with its own 10 tiles.
		waitFor("the page", () -> ((BasePagedRequest) recorded(turned.get(), "requestPic")).getData().size() == 10);
		ViewPicLayout v = Robolectric.buildActivity(ViewPicLayout.class, i).setup().get();
		LinearLayout strip = (LinearLayout) v.findViewById(R.id.linearis);
		waitFor("the strip", () -> tiles(strip) == 10);
	}

	@Test
	public void commentsListAddDelete() {
		// Picture 12 is opened signed in, so the comments screen knows which comments belong to
		// the ANNA account.
		ViewPicLayout v = view(12, true);
		assertEquals("1", text(v, R.id.textCmntCnt));
		v.findViewById(R.id.cmntPanel).performClick();
		CommentsActivity c = open(CommentsActivity.class);
		ListView list = (ListView) c.findViewById(R.id.listView1);
		// The adapter is set only when the list arrives, hence the null check before counting.
		waitFor("the comments", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("Thank you!", ((TextView) row.findViewById(R.id.cmnttxt)).getText().toString());
		assertEquals(View.VISIBLE, row.findViewById(R.id.un_btn).getVisibility()); // Anna's own
		assertEquals(View.VISIBLE, c.findViewById(R.id.adViewComment).getVisibility()); // ads not bought

		((EditText) c.findViewById(R.id.editText1)).setText("Nice ribbon");
		c.findViewById(R.id.cmnt_btn).performClick();
		waitFor("the new comment", () -> list.getAdapter().getCount() == 2);
		// Newest comments come first, so the new comment is row 0.
		row = list.getAdapter().getView(0, null, list);
		assertEquals("Nice ribbon", ((TextView) row.findViewById(R.id.cmnttxt)).getText().toString());

		row.findViewById(R.id.un_btn).performClick();
		// Deleting asks for confirmation; the positive button confirms it.
		ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the deletion", () -> list.getAdapter().getCount() == 1);
		((EditText) c.findViewById(R.id.editText1)).setText("Lovely");
		c.findViewById(R.id.cmnt_btn).performClick();
		waitFor("another comment", () -> list.getAdapter().getCount() == 2);

		// back on the picture, the count is asked again
		c.finish();
		back(v, c);
		// 2 is the seeded comment plus the one added last; the deleted one no longer counts.
		waitFor("the count", () -> text(v, R.id.textCmntCnt).equals("2"));
	}

	@Test
	public void commentsWhileTheServerIsAway() throws Exception {
		ViewPicLayout v = view(12, false);
		// The server stops after view() has settled, so only the comments screen's requests fail.
		server.stop(); // neither the list nor the first try reaches it
		v.findViewById(R.id.cmntPanel).performClick();
		CommentsActivity c = open(CommentsActivity.class);
		// Both the failed list and the failed post show this same message.
		String failed = c.getString(R.string.wrong_auth_serv_error);
		waitFor("the failed list", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		// Without the reset, the second wait would pass at once on the toast left by the failed
		// list.
		ShadowToast.reset();
		EditText text = (EditText) c.findViewById(R.id.editText1);
		text.setText("Nice ribbon");
		c.findViewById(R.id.cmnt_btn).performClick();
		waitFor("the failed post", () -> failed.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("Nice ribbon", text.getText().toString()); // kept for another try

		// back again, with Anna signed in: the post brings the list, with the new comment
		server = StubServer.start(80, 443, new File("target/stubserver"));
		// The session is set directly from the login reply; the greedy leading .* makes the regex
		// keep the value of the last sid attribute in the reply.
		Core.setSid(get("http://backend.example/xml/login.php?email=" + ANNA + "&password=" + ANNA_PASS)
				.replaceAll("(?s).*sid=\"([^\"]*)\".*", "$1"), 1);
		// The list never loaded, so a successful post is expected to bring the whole list, the
		// seeded comment and the new one, 2 rows.
		c.findViewById(R.id.cmnt_btn).performClick();
		ListView list = (ListView) c.findViewById(R.id.listView1);
		waitFor("the list", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// The field is cleared only after a post succeeds; after the failed post it kept its text.
		assertEquals("", text.getText().toString());
	}

	@Test
	public void aScreenRestoredWithNoPictureReportsNothing() {
		// An activity built without the picture's intent has no picture to report, yet the menu
		// must still open without crashing.
		ViewPicLayout v = Robolectric.buildActivity(ViewPicLayout.class).setup().get();
		v.findViewById(R.id.menu_btn).performClick();
		((LinearLayout) shadowOf(app).getLatestPopupWindow().getContentView()).getChildAt(0).performClick();
		// The menu's first item is the report entry; with no picture it must start no activity.
		assertNull(shadowOf(v).getNextStartedActivity());
	}

	@Test
	public void reportAbuse() {
		ViewPicLayout v = view(12, false);
		v.findViewById(R.id.menu_btn).performClick();
		PopupWindow menu = shadowOf(app).getLatestPopupWindow();
		((LinearLayout) menu.getContentView()).getChildAt(0).performClick();
		// The first menu item leads to AbuseLayout.
		AbuseLayout a = open(AbuseLayout.class);
		((Spinner) a.findViewById(R.id.spinner)).setSelection(1);
		a.findViewById(R.id.signon_btn).performClick();
		// Sending needs a session, so the report is held until sign-in and then sent.
		signIn(a, ANNA, ANNA_PASS);
		// The screen finishes once the report has been accepted.
		waitFor("the report", a::isFinishing);
		assertEquals(a.getString(R.string.abuse_thanks), ShadowToast.getTextOfLatestToast());
		assertEquals(Arrays.asList("1 12 1"), recorded(server.api, "reports")); // Anna, picture 12, reason 1
	}
}
