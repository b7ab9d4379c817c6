// Stand-in for the in-app billing v3 sample's IabHelper: setup succeeds, the inventory owns
// nothing and a purchase flow answers unpaid (user cancelled). Answers arrive on the main looper.
package BeldaRen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {
	public static final int BILLING_RESPONSE_RESULT_OK = 0;
	public static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

	/** Only a test (in package BeldaRen) sets this, to have purchase flows answer paid. */
	static boolean sAnswerPaid = false;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Map<String, Purchase> mOwned = new HashMap<String, Purchase>();
	private int mRequestCode = -1;
	private boolean mDisposed = false;

	public interface OnIabSetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, Inventory inv);
	}

	public interface OnIabPurchaseFinishedListener {
		void onIabPurchaseFinished(IabResult result, Purchase info);
	}

	public IabHelper(Context ctx, String base64PublicKey) {
	}

	public static String getResponseDesc(int code) {
		switch (code) {
		case BILLING_RESPONSE_RESULT_OK:
			return "OK";
		case BILLING_RESPONSE_RESULT_USER_CANCELED:
			return "User Canceled";
		default:
			return "Unknown: " + code;
		}
	}

	private void post(Runnable r) {
		mHandler.post(new Runnable() {
			public void run() {
				if (!mDisposed)
					r.run();
			}
		});
	}

	public void startSetup(final OnIabSetupFinishedListener listener) {
		post(new Runnable() {
			public void run() {
				listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
			}
		});
	}

	public void queryInventoryAsync(final QueryInventoryFinishedListener listener) {
		queryInventoryAsync(false, null, listener);
	}

	/** No store catalogue here, so no SKU details; owned are only this helper's paid purchases. */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
			final QueryInventoryFinishedListener listener) {
		final Inventory inv = new Inventory(new HashMap<String, Purchase>(mOwned));
		post(new Runnable() {
			public void run() {
				listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inv);
			}
		});
	}

	public void launchPurchaseFlow(Activity act, final String sku, int requestCode,
			final OnIabPurchaseFinishedListener listener, String extraData) {
		mRequestCode = requestCode;
		final boolean paid = sAnswerPaid;
		post(new Runnable() {
			public void run() {
				if (!paid) {
					listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_USER_CANCELED, "Purchase not paid."), null);
					return;
				}
				Purchase p = new Purchase(sku, "stub." + UUID.randomUUID());
				mOwned.put(sku, p);
				listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), p);
			}
		});
	}

	/** Consumes only the request code of the purchase flow it launched. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return requestCode == mRequestCode;
	}

	public void dispose() {
		mDisposed = true;
	}
}
