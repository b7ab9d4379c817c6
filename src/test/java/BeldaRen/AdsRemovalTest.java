/*
 * Runs the ads-removal purchase from the store screen with billing answering paid, then checks
 * that the store row shows it as purchased, that the home screen loses its remove-ads button and
 * that the comments screen shows no banner.
 */
package BeldaRen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.widget.LinearLayout;

import core.Core;

import layouts.CommentsActivity;
import layouts.PictureTest;
import layouts.StoreActivity;
import layouts.StoreTest;
import layouts.ViewPicLayout;

import org.junit.After;
import org.junit.Test;

import photofram.es.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;

/** What the ads-removal purchase hides; only here is the billing stand-in set to answer paid. */
public class AdsRemovalTest extends AppTest {

	@After
	public void unpaid() {
		// The flag is static, so without this reset a paid answer would carry into later tests.
		IabHelper.sAnswerPaid = false;
	}

	@Test
	public void paidAdsRemovalHidesTheAds() {
		IabHelper.sAnswerPaid = true;
		StartScreen home = home();
		StoreActivity store = StoreTest.store(home);
		StoreTest.row(store, 0).findViewById(R.id.buy_btn).performClick();
		// The purchase completes asynchronously, so the test waits until Core reports ads hidden
		// before checking the row.
		waitFor("the purchase", () -> Core.getInstance().isAdsHidden());
		assertEquals(View.VISIBLE, StoreTest.row(store, 0).findViewById(R.id.purchased_text).getVisibility());

		// back home the remove-ads button is gone, and the comments screen shows no banner
		store.finish();
		back(home, store);
		assertNull(home.findViewById(R.id.rem_ads_btn));
		PictureTest.tile((LinearLayout) home.findViewById(R.id.linearis), 12).performClick();
		ViewPicLayout v = open(ViewPicLayout.class);
		// The panel is clicked only once it is enabled, which the wait ties to the comment count
		// having loaded.
		waitFor("the comment count", () -> v.findViewById(R.id.cmntPanel).isEnabled());
		v.findViewById(R.id.cmntPanel).performClick();
		CommentsActivity c = open(CommentsActivity.class);
		assertEquals(View.GONE, c.findViewById(R.id.adViewComment).getVisibility());
	}
}
