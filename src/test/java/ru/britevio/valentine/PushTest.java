/*
 * Drives push messages end to end under Robolectric. push() broadcasts a receive intent, checks
 * which service the receiver started, runs that service's handleIntent and drains the main looper.
 * The tests then read the shared notification with id 786, the home screen's badges and banner,
 * and the GCMContainer queue. Tests of likes and comments sign in first through AppTest's home()
 * and signIn(), because a like for a signed-out user shows nothing. The registration tests instead
 * poll the private preferences until the keys appear, then read what the server recorded.
 */
package ru.britevio.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import core.GCMContainer;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import layouts.LookLayout;
import layouts.SimpleLog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNotificationManager;

import testsupport.AppTest;
import tools.ObjectSerializer;

/** Push registration and push messages, as the push service delivers them, seen on the home screen. */
public class PushTest extends AppTest {

	/** A message as the push service delivers it: to GcmBroadcastReceiver, which starts GcmIntentService. */
	void push(String... extras) {
		// The receive action, with the app's package as its category, addresses the broadcast to
		// the app's push receiver in the same form the push service uses.
		Intent msg = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName());
		// Extras come as key, value pairs, so ("act", "1", "obj", "12") puts act=1 and obj=12;
		// with an odd count the last key has no value and extras[i + 1] throws.
		for (int i = 0; i < extras.length; i += 2)
			msg.putExtra(extras[i], extras[i + 1]);
		app.sendBroadcast(msg);
		// Robolectric delivers the broadcast only while the main looper runs, so idling it lets
		// the receiver start its service.
		shadowOf(Looper.getMainLooper()).idle();
		// getNextStartedService returns null when the receiver started nothing, and the assertion
		// below then fails on the null.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the test builds the service with
		// the same intent and calls handleIntent, which does the work synchronously on this
		// thread.
		Robolectric.buildIntentService(GcmIntentService.class, started).create().handleIntent();
		// A second idle runs whatever handleIntent posted to the main looper, so the screen
		// updates have landed before the caller asserts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * The shadow's getNotification(786) returns the notification that every push here replaces, or
	 * null once it has been cancelled.
	 */
	ShadowNotificationManager notifications() {
		return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	static String text(android.app.Activity root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	/**
	 * This is the private preferences file where registration stores "genkey" and "gcm_key".
	 */
	SharedPreferences prefs() {
		return app.getSharedPreferences("photofram.es", Context.MODE_PRIVATE);
	}

	@Test
	public void registrationSendsTheKeys() throws Exception {
		StartScreen home = home();
		// Registration finishes asynchronously, so the test polls until the generated key has its
		// 32 characters.
		waitFor("the generated key", () -> prefs().getString("genkey", "").length() == 32);
		String key = prefs().getString("gcm_key", "");
		// Only the length of the push key is checked, not its content.
		assertTrue(key.length() > 100);

		// signed in, the account gets the key too
		home.findViewById(R.id.imageKey).performClick();
		// After sign-in, the same push key must reach the account. The server's users map stores
		// it, under entry 1, as the gcm field.
		signIn(home, ANNA, ANNA_PASS);
		waitFor("setkey", () -> key.equals(recorded(((Map<?, ?>) recorded(server.api, "users")).get(1), "gcm")));
	}

	@Test
	public void usagePingCarriesTheGeneratedKey() throws Exception {
		StartScreen home = home();
		waitFor("the generated key", () -> prefs().getString("genkey", "").length() == 32);
		home.findViewById(R.id.start_btn).performClick();
		layouts.FrameChooseLayout frames = open(layouts.FrameChooseLayout.class);
		waitFor("the frames", () -> frames.findViewById(photofram.es.R.id.gridview) != null);
		android.widget.GridView grid = (android.widget.GridView) frames.findViewById(photofram.es.R.id.gridview);
		// Picking the first frame is what sends the usage ping.
		grid.performItemClick(grid.getAdapter().getView(0, null, grid), 0, grid.getAdapter().getItemId(0));
		// The ping is the generated key, a space and the action number, here " 1".
		String ping = prefs().getString("genkey", "") + " 1";
		waitFor("the ping", () -> ((List<?>) recorded(server.api, "actions")).contains(ping));
	}

	@Test
	public void likeAndCommentShowNotificationBadgesAndEventLog() {
		StartScreen home = home();
		home.findViewById(R.id.imageKey).performClick();
		signIn(home, ANNA, ANNA_PASS);

		// act 1 is a like, obj is the picture (12) and subj is the user who liked it (2).
		push("act", "1", "obj", "12", "subj", "2", "msg", "Boris likes your picture");
		// The notification text counts the likes and does not show the msg extra.
		assertEquals("1 new like", notifications().getNotification(786).extras.getString(Notification.EXTRA_TEXT));
		assertEquals(View.VISIBLE, home.findViewById(R.id.notiferPanelHeart).getVisibility());
		assertEquals("1", text(home, R.id.notif_like_text));

		// A comment after a like merges into the same notification 786, which then shows both
		// counts, while the like from subj 1 changes nothing.
		push("act", "2", "obj", "12", "subj", "3", "msg", "Clara commented");
		push("act", "1", "obj", "3", "subj", "1"); // Anna's own like: dropped
		assertEquals("1 new like & 1 new comment",
				notifications().getNotification(786).extras.getString(Notification.EXTRA_TEXT));
		assertEquals("1", text(home, R.id.notif_like_text));
		assertEquals("1", text(home, R.id.notif_cmnt_text));
		// The banner appears asynchronously, so the test polls for it rather than asserting at
		// once.
		waitFor("the banner", () -> home.findViewById(R.id.tryplus).getVisibility() == View.VISIBLE);
		HomeMessagesTest.homeApart(home);

		// the like badge opens the event log with the liked picture; a tap opens it and clears the badge
		home.findViewById(R.id.notiferPanelHeart).performClick();
		// Opening the like log cancels notification 786 at once.
		assertNull(notifications().getNotification(786));
		SimpleLog log = open(SimpleLog.class);
		ListView list = (ListView) log.findViewById(photofram.es.core.R.id.listView1);
		// The log fills its adapter asynchronously; the test expects two pictures.
		waitFor("the pictures", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
		// Clicking entry 1 opens LookLayout on that picture, whose server data gives 3 likes and
		// the author Clara.
		list.getAdapter().getView(1, null, list).performClick();
		LookLayout look = open(LookLayout.class);
		waitFor("the picture's likes", () -> text(look, photofram.es.core.R.id.textLikesCnt).equals("3"));
		assertEquals("Clara", text(look, photofram.es.core.R.id.textAuthorName));
		// After the liked picture has been viewed, the like badge is hidden.
		assertEquals(View.INVISIBLE, home.findViewById(R.id.notiferPanelHeart).getVisibility());

		// the comment badge's log empties with its clear button
		home.findViewById(R.id.notiferPanelComm).performClick();
		log = open(SimpleLog.class);
		log.findViewById(photofram.es.core.R.id.clear_list_btn).performClick();
		// The clear button's effect on the badge goes through the main looper, hence the idle
		// before the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.notiferPanelComm).getVisibility());
	}

	@Test
	public void aPushThatStartsTheProcessKnowsWhoIsSignedIn() throws Exception {
		StartScreen home = home();
		home.findViewById(R.id.imageKey).performClick();
		signIn(home, "boris@mail.example", "boris-pass");
		// freshProcess resets the app's singletons, so the like still notifying shows that the
		// signed-in account is recovered without any in-memory state.
		freshProcess(); // the app is gone; the push service starts it again
		push("act", "1", "obj", "2", "subj", "1"); // Anna likes Boris's picture
		assertEquals("1 new like", notifications().getNotification(786).extras.getString(Notification.EXTRA_TEXT));
	}

	@Test
	public void aLoneLikeAndALoneCommentCanBeTakenFromTheQueue() {
		StartScreen home = home();
		home.findViewById(R.id.imageKey).performClick();
		signIn(home, ANNA, ANNA_PASS);
		push("act", "1", "obj", "12", "subj", "2");
		push("act", "2", "obj", "7", "subj", "3");
		// Taking the single queued like and the single queued comment leaves both counters at
		// zero, so their sum is 0.
		assertEquals(12, GCMContainer.getInstance().getLastLike().object);
		assertEquals(7, GCMContainer.getInstance().getLastCmnt().object);
		assertEquals(0, GCMContainer.getInstance().getLikesCnt() + GCMContainer.getInstance().getCommentsCnt());
	}

	@Test
	public void likesOfTheSignedOutAreDropped() {
		home();
		push("act", "1", "obj", "12", "subj", "2");
		assertNull(notifications().getNotification(786));
	}

	@Test
	public void linkPushOpensThroughTheActionReceiverAndShowsTheBanner() throws Exception {
		// an earlier push with another link, whose notification the next one replaces
		push("act", "3", "title", "Spring frames", "url", "http://www.app-site.example/spring", "btn", "Open");
		push("act", "3", "title", "Wedding frames", "msg", "New frames for the big day",
				"img", "http://gallery-host.example/pics/1.jpg", "url", "http://www.app-site.example/wedding",
				"btn", "Open");
		Notification n = notifications().getNotification(786);
		assertEquals("Wedding frames", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals("Open", n.actions[0].title);
		// Sending the action's PendingIntent runs the action receiver on the main looper. That
		// receiver cancels the notification and starts an ACTION_VIEW activity for the url extra.
		n.actions[0].actionIntent.send();
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(notifications().getNotification(786));
		Intent view = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("http://www.app-site.example/wedding", view.getDataString());

		// the home screen shows the message in its banner (the user has dismissed the cross-promotion)
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("shown_ads", ObjectSerializer.serialize(new HashSet<>(Arrays.asList(1, 2)))).commit();
		StartScreen home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tryplus).getVisibility());
		assertEquals("Wedding frames", text(home, R.id.plusTitle));
		// The button text is shown upper-cased: btn "Open" appears as "OPEN".
		assertEquals("OPEN", text(home, R.id.plusTry));
		home.findViewById(R.id.plusTry).performClick();
		// The banner button opens the same url as the notification action.
		assertEquals("http://www.app-site.example/wedding", shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void bannerOfAPushWithoutALinkOnlyCloses() {
		// Ids 1 and 2 are marked as shown so that the banner shows this push.
		PreferenceManager.getDefaultSharedPreferences(app).edit()
				.putString("shown_ads", ObjectSerializer.serialize(new HashSet<>(Arrays.asList(1, 2)))).commit();
		// This push has no url extra, unlike the link pushes above.
		push("act", "3", "title", "Thank you", "msg", "For your pictures", "img", "http://gallery-host.example/pics/1.jpg",
				"btn", "Fine");
		StartScreen home = home();
		assertEquals(View.VISIBLE, home.findViewById(R.id.tryplus).getVisibility());
		// Without a url, the banner button only hides the banner and starts no activity.
		home.findViewById(R.id.plusTry).performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tryplus).getVisibility());
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
