/*
 * Tests the store screen, reached from the home screen's remove-ads button. store() waits for all
 * five rows, goods first and then promoted apps; row() builds a row view from the adapter. One
 * test checks that a purchase answered unpaid leaves ads shown and that a promoted app opens its
 * market page. The other records a purchase on the server first and checks that restoring it after
 * sign-in marks only the stickers bought.
 */
package layouts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import core.Core;

import DataHelpers.GoodsHelper;

import org.junit.Test;

import photofram.es.R;
import ru.britevio.valentine.StartScreen;
import testsupport.AppTest;

/** The store, opened from the home screen's remove-ads button; the billing stand-in answers unpaid. */
public class StoreTest extends AppTest {

	/** The store with its goods (2) and promoted apps (3) listed. */
	public static StoreActivity store(StartScreen home) {
		home.findViewById(R.id.rem_ads_btn).performClick();
		StoreActivity store = open(StoreActivity.class);
		ListView list = (ListView) store.findViewById(R.id.list);
		// Five rows means both sources are in: 2 goods then 3 promoted apps, so row 0 is ads, row
		// 1 stickers and row 2 the first app.
		waitFor("the goods", () -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
		return store;
	}

	public static View row(StoreActivity store, int i) {
		ListView list = (ListView) store.findViewById(R.id.list);
		// A null convertView inflates a fresh row each call, so rows are fetched again after any
		// state change rather than reused.
		return list.getAdapter().getView(i, null, list);
	}

	@Test
	public void goodsListedAndPurchaseAnsweredUnpaid() {
		StoreActivity store = store(home());
		View ads = row(store, 0);
		assertEquals("Remove ads", ((TextView) ads.findViewById(R.id.goods_name)).getText().toString());
		assertEquals("Wedding Frames", ((TextView) row(store, 2).findViewById(R.id.goods_name)).getText().toString());

		ads.findViewById(R.id.buy_btn).performClick();
		// Lets the purchase answer queued on the main looper run before the checks.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, row(store, 0).findViewById(R.id.buy_btn).getVisibility());
		// An unpaid answer must leave both the GoodsHelper flag and Core's ads state unset.
		assertFalse(GoodsHelper.getInstance(store).isAdsRemoved());
		assertFalse(Core.getInstance().isAdsHidden());

		// a promoted app opens its store page
		row(store, 2).findViewById(R.id.buy_btn).performClick();
		assertEquals("market://details?id=example.frames.wedding", shadowOf(store).getNextStartedActivity().getDataString());
	}

	@Test
	public void restoreFromServerPurchasesAfterSignIn() throws Exception {
		// Anna bought the stickers on another device: the server holds the purchase
		server.api.storeConfirms = ref -> ref.equals("GPA.1");
		String sid = get("http://backend.example/xml/login.php?email=" + ANNA + "&password=" + ANNA_PASS + "&device=x")
				.replaceAll("(?s).*sid=\"([^\"]*)\".*", "$1");
		// The add_purch call is made with the session from the login just above; the test requires
		// code 1111 in the reply before it goes on.
		assertTrue(get("http://server.example/xml/add_purch.php?good=20001&token=" + sid + "&reference=GPA.1&platform=1")
				.contains("code=\"1111\""));

		StartScreen home = home();
		StoreActivity store = store(home);
		// Before the restore the device knows nothing of the purchase.
		assertFalse(GoodsHelper.getInstance(store).isPurchasedStickers());
		row(store, 1).findViewById(R.id.restore_btn).performClick();
		// The restore needs a session; the sign-in is completed on the home screen.
		signIn(home, ANNA, ANNA_PASS);
		waitFor("the restored purchase", () -> GoodsHelper.getInstance(store).isPurchasedStickers());
		View stickers = row(store, 1);
		assertEquals(View.VISIBLE, stickers.findViewById(R.id.purchased_text).getVisibility());
		assertEquals(View.INVISIBLE, stickers.findViewById(R.id.buy_btn).getVisibility());
		// Only the stickers were bought, so ads stay unpaid.
		assertFalse(GoodsHelper.getInstance(store).isAdsRemoved());
	}
}
