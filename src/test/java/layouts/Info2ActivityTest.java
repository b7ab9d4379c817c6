/*
 * Checks the info list's adapter in a bare Robolectric activity: a section header row is disabled
 * and its click starts nothing, while an item row is enabled and its click starts a view intent
 * for its web page.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import photofram.es.R;

@RunWith(RobolectricTestRunner.class)
public class Info2ActivityTest {

	@Test
	public void headersAreInertAndItemsOpenTheirPage() {
		Info2Activity a = Robolectric.buildActivity(Info2Activity.class).setup().get();
		ListView lv = (ListView) a.findViewById(R.id.listView1);
		ListAdapter ad = lv.getAdapter();

		// rows: LEGAL, Terms (0), Privacy (1), ...
		assertFalse(ad.isEnabled(0));
		assertEquals("LEGAL", ((TextView) ad.getView(0, null, lv)).getText().toString());
		ad.getView(0, null, lv).performClick();
		// A null next activity shows the header's click was ignored rather than opening a page.
		assertNull(shadowOf(a).getNextStartedActivity());

		assertTrue(ad.isEnabled(2));
		ad.getView(2, null, lv).performClick();
		Intent web = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, web.getAction());
		// Only the end of the link is compared; the item's number in the list shows up as the page
		// parameter.
		assertTrue(web.getDataString().endsWith("gallery-site.example?page=1"));
	}
}
