package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

import photofram.es.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;

/** The info screen from the home screen's info button, its web pages and mails, and the legal screen. */
public class InfoTest extends AppTest {

	/** Taps row i of the info list and returns what it started. */
	static Intent tap(Info2Activity info, int row) {
		ListView lv = (ListView) info.findViewById(R.id.listView1);
		lv.getAdapter().getView(row, null, lv).performClick();
		return shadowOf(info).getNextStartedActivity();
	}

	/** Opens a link as the system does, in the activity its intent filter names; returns the page loaded. */
	String page(Intent link) throws Exception {
		ResolveInfo ri = app.getPackageManager().resolveActivity(link, 0);
		assertEquals(InternalWeb.class.getName(), ri.activityInfo.name);
		InternalWeb web = Robolectric.buildActivity(InternalWeb.class, link).setup().get();
		String url = shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl();
		assertTrue(get(url).contains("<html>")); // the site serves it
		web.findViewById(R.id.undo_btn).performClick();
		assertTrue(web.isFinishing());
		return url;
	}

	@Test
	public void infoPagesMailsAndVersion() throws Exception {
		StartScreen home = launch();
		home.findViewById(R.id.infoButton).performClick();
		Info2Activity info = open(Info2Activity.class);
		// rows: LEGAL, Terms, Privacy, Open-source, Graphics, VOLUNTARY, Translation, ABOUT, Whats New, Feedback, Version
		ListView lv = (ListView) info.findViewById(R.id.listView1);
		View row = lv.getAdapter().getView(1, null, lv);
		for (int id : new int[] {android.R.id.text1, android.R.id.text2}) // light on the dark screen
			assertTrue(Color.luminance(((TextView) row.findViewById(id)).getCurrentTextColor()) > 0.5f);
		assertEquals("http://www.gallery-site.example/minfo/terms/1.html", page(tap(info, 1)));
		assertEquals("http://www.gallery-site.example/minfo/privacy.html", page(tap(info, 2)));
		assertEquals("http://www.gallery-site.example/minfo/whatsnew/1/1.0.html", page(tap(info, 8)));

		Intent mail = tap(info, 9).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, mail.getAction());
		assertEquals("support@app-site.example", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
		assertEquals("Valentine Frames feedback", mail.getStringExtra(Intent.EXTRA_SUBJECT));
		mail = tap(info, 6).getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals("Valentine Frames translation", mail.getStringExtra(Intent.EXTRA_SUBJECT));

		assertNull(tap(info, 10)); // the version row opens nothing
	}

	@Test
	public void legalScreenShowsTheBundledText() throws Exception {
		InfoActivity legal = Robolectric.buildActivity(InfoActivity.class).setup().get();
		assertEquals("file:///android_asset/legal.html",
				shadowOf((WebView) legal.findViewById(R.id.webView1)).getLastLoadedUrl());
		try (InputStream in = app.getAssets().open("legal.html")) {
			assertTrue(in.read() >= 0);
		}
		assertTrue(((TextView) legal.findViewById(R.id.textView1)).getText().toString().contains("1.0 at "));
	}
}
