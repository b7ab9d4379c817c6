package ru.britevio.valentine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.nio.file.Files;
import java.util.HashSet;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;

import testsupport.AppTest;
import tools.ObjectSerializer;

/** What the server tells the home screen on its own: the cross-promotion banner and the update message. */
public class HomeMessagesTest extends AppTest {

	static String text(StartScreen home, int id) {
		return ((TextView) home.findViewById(id)).getText().toString();
	}

	/** The top row, the badges, the logo, the film, the banner and the buttons, none covering another. */
	static void homeApart(StartScreen home) {
		assertApart(home, R.id.imageKey, R.id.userPanel, R.id.infoButton, R.id.notiferPanelHeart, R.id.notiferPanelComm,
				R.id.imageView1, R.id.scrollContainer, R.id.tryplus, R.id.lin_lay_btns_cont);
	}

	/** Lets the background tasks started so far (they run one after another) finish and report. */
	static void finishBackgroundTasks() {
		AtomicBoolean done = new AtomicBoolean();
		AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
		waitFor("the background tasks", done::get);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bannerPromotesAnAppUntilDismissed() {
		StartScreen home = home();
		waitFor("the banner", () -> home.findViewById(R.id.tryplus).getVisibility() == View.VISIBLE);
		assertEquals("Wedding soon?", text(home, R.id.plusTitle)); // ad 1 of ads.xml, app 3
		ImageView icon = (ImageView) home.findViewById(R.id.plusIcon);
		waitFor("the icon", () -> icon.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) icon.getDrawable()).getBitmap() != null);
		homeApart(home);
		home.findViewById(R.id.plusCancel).performClick();
		assertEquals(View.INVISIBLE, home.findViewById(R.id.tryplus).getVisibility());

		// the next start shows the next ad; its button opens the store page and retires it too
		StartScreen again = launch();
		assertEquals("Sharper frames", text(again, R.id.plusTitle));
		again.findViewById(R.id.plusTry).performClick();
		assertEquals("market://details?id=example.frames.hd", shadowOf(app).getNextStartedActivity().getDataString());
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
		HashSet<?> shown = (HashSet<?>) ObjectSerializer.deserialize(prefs.getString("shown_ads", null));
		assertEquals(new HashSet<>(java.util.Arrays.asList(1, 2)), shown);

		StartScreen third = launch();
		finishBackgroundTasks();
		assertEquals(View.INVISIBLE, third.findViewById(R.id.tryplus).getVisibility());
	}

	@Test
	public void bannerOutlivesAPartialPromotionReply() throws Exception {
		File tools = new File("target/stubserver/frames/tools"); // served before stubs/server-data
		File list = new File(tools, "apps.xml"), desc = new File(tools, "apps_desc_0.xml");
		tools.mkdirs();
		try {
			// the app list comes back empty, the descriptions name an app that list would bring
			Files.write(list.toPath(), new byte[0]);
			String served = new String(Files.readAllBytes(new File("stubs/server-data/frames/tools/apps_desc_0.xml").toPath()));
			Files.write(desc.toPath(), served.replace("</apps>", "<app id=\"5\" t_name=\"New\" a_name=\"New\" a_desc=\"\" "
					+ "alt_title=\"\" alt_desc=\"\" icon=\"tools/icons/5.png\"/></apps>").getBytes());
			StartScreen home = home();
			waitFor("the banner", () -> home.findViewById(R.id.tryplus).getVisibility() == View.VISIBLE);
			assertEquals("Wedding soon?", text(home, R.id.plusTitle));

			// the list comes, its descriptions come back empty: the apps keep the bundled ones
			list.delete();
			Files.write(desc.toPath(), new byte[0]);
			freshProcess();
			StartScreen next = home();
			waitFor("the banner", () -> next.findViewById(R.id.tryplus).getVisibility() == View.VISIBLE);
			assertEquals("Wedding Frames", text(next, R.id.plusTitle));
		} finally {
			list.delete();
			desc.delete();
		}
	}

	@Test
	public void updateMessageIsNotifiedOnce() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		StartScreen home = launch();
		finishBackgroundTasks();
		// message 1 is for this app; message 2 for another language
		Notification n = shadowOf(nm).getNotification(1);
		assertEquals("New frames", n.extras.getString(Notification.EXTRA_TITLE));
		assertEquals(StartScreen.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		assertEquals(1, shadowOf(nm).getAllNotifications().size());

		nm.cancel(1);
		launch();
		finishBackgroundTasks();
		assertNull(shadowOf(nm).getNotification(1));
		assertTrue(shadowOf(nm).getAllNotifications().isEmpty());
	}
}
