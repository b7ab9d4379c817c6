/*
 * Base activity that links in-app billing to the server's purchase records. onCreate starts the
 * billing helper and, on success, queries details for every goods_N_id string resource.
 * mQueryFinishedListener stores those details in GoodsHelper and then queries owned purchases.
 * mGotInventoryListener records ownership, uploads purchases the server lacks when the user is
 * signed in, and calls updateOwned. Signed-in users also fetch server purchases, which feed
 * GoodsHelper as well. Subclasses implement updateOwned and call purchareItem; in GoodsHelper's
 * isolated mode none of the billing setup runs.
 */
package layouts;

import BeldaRen.IabHelper;
import BeldaRen.IabResult;
import BeldaRen.Inventory;
import BeldaRen.Purchase;
import BeldaRen.SkuDetails;

import DataHelpers.GoodsHelper;

import Requests.RequestAddPurchase;
import Requests.RequestGetPurchased;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import core.Core;

import data.ErrorResponse;
import data.PPurchase;
import data.PhotonArray;

import pritanor.GoodsInfo;

import interfaces.BaseRequestData;
import interfaces.IRequestCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import photofram.es.R;

public abstract class BillingV3Activity extends Activity implements IRequestCallback {

	/**
	 * Stays null in isolated mode and is set to null after dispose in onDestroy.
	 */
	private IabHelper mHelper;

    private static final String TAG = "photoframes-hd-Billing-Activity";

    /**
     * Set only once helper setup succeeds; gates purchareItem and the inventory re-query after a
     * purchase.
     */
    private boolean isBillingSupported = false;
    /**
     * Read from R.integer.goods_count; goods ids are string resources named goods_0_id onward.
     * Example: count 3 gives goods_0_id, goods_1_id, goods_2_id.
     */
    private int goodsCount;

    IabHelper.QueryInventoryFinishedListener mQueryFinishedListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

        	// A failed details query ends the chain: ownership is not queried and updateOwned is
        	// not called.
        	if (result.isFailure()) {
        		return;
        	}
        	else
        	{
                HashMap<String,SkuDetails> detailsMap = new HashMap<String,SkuDetails>();

        		for(int i=0;i<goodsCount;i++)
        		{
        			// getIdentifier returns 0 for a missing name, and getString then throws
        			// Resources.NotFoundException.
        			String goodsName = getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName()));

        			detailsMap.put(goodsName, inventory.getSkuDetails(goodsName));
        		}

                GoodsHelper.getInstance(BillingV3Activity.this).setGoodsInfo(detailsMap);

        		// Second query, without details, whose owned-purchase result goes to
        		// mGotInventoryListener.
        		mHelper.queryInventoryAsync(mGotInventoryListener);
        	}
        }
    };


    IabHelper.QueryInventoryFinishedListener mGotInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        public void onQueryInventoryFinished(IabResult result,
                Inventory inventory) {

            Log.i("++BILLING", "onQueryInventoryFinished");

        	// A failed ownership query is ignored and updateOwned is not called.
        	if (result.isFailure()) {

        	}
        	else
        	{
                HashMap<String,String> mOwnedItems = new HashMap<String,String>();

        		for(int i=0;i<goodsCount;i++)
        		{
        			String goodsKey = getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName()));

        			if (inventory.hasPurchase(goodsKey))
        			{
        				Purchase curPurch = inventory.getPurchase(goodsKey);
        				// Keyed by SKU; the order id is what gets sent to the server below.
        				mOwnedItems.put(curPurch.getSku(), curPurch.getOrderId());
        			}
        		}

                GoodsHelper.getInstance(BillingV3Activity.this).setOwned(mOwnedItems);
                // Uploads happen only for signed-in users, on every ownership query, for each good
                // that is purchased but not marked on the server.
                if (Core.getInstance().isSigned())
                {
                    for (GoodsInfo iter : GoodsHelper.getInstance(BillingV3Activity.this).getGoodsArray())
                    {
                        if (GoodsHelper.getInstance(BillingV3Activity.this).isPurchasedGood(iter.goodsID)) {
                            if (!GoodsHelper.getInstance(BillingV3Activity.this).isGoodOnServer(iter.goodsID)) {
                                RequestAddPurchase req = new RequestAddPurchase();
                                req.addOnFailCallback(BillingV3Activity.this);
                                req.addOnOkCallback(BillingV3Activity.this);
                                // The order id is looked up by the good's goodsKey in the map just
                                // built.
                                req.Request(iter.myPhotoframesID, mOwnedItems.get(iter.goodsKey));
                            }
                        }
                    }
                }

				// Runs whether or not the user is signed in.
				updateOwned();
    		}
        }
    };

    IabHelper.OnIabPurchaseFinishedListener mPurchaseFinishedListener = new IabHelper.OnIabPurchaseFinishedListener() {
        public void onIabPurchaseFinished(IabResult result, 
                Purchase purchase) 
        {
        	Log.i("++BILLING", "onIabPurchaseFinished");
        	
            // A failed purchase changes nothing; a successful one re-queries inventory, so
            // ownership and upload go through mGotInventoryListener.
            if (result.isFailure()) {
            	return;
            }      
            else if (isBillingSupported) {	
            	// update UI with ownership and subscription information
				if (mHelper!=null)
					mHelper.queryInventoryAsync(mGotInventoryListener);
            }
        }
    };

	/**
	 * Returns true once the purchase flow is launched, not when it completes; returns false if
	 * setup failed or the helper is gone.
	 */
	public boolean purchareItem(String purchId)
	{
		if (isBillingSupported) {
			if (mHelper!=null)
			{
				mHelper.launchPurchaseFlow(BillingV3Activity.this, purchId, 10001, mPurchaseFinishedListener, "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
				return true;
			}
		}

		return false;
	}

	abstract protected boolean updateOwned();
	abstract protected void setBillingSupported(boolean isSupported);

	@Override
	public void onRequestOk(BaseRequestData data) {

        // Type 25 answers reload server purchases; type 26 answers carry the server's purchase
        // list. Other types are ignored.
        switch(data.requestType)
        {
            case 25:
                refreshPurchases();
                break;
            case 26:
                // Unchecked cast: a type 26 answer of any other class throws ClassCastException.
                PhotonArray<PPurchase> arr = (PhotonArray<PPurchase>) data;
                GoodsHelper.getInstance(BillingV3Activity.this).setOwnedByServr(arr.array);
                updateOwned();
                break;
        }
	}

    /**
     * When signed out, the server info is cleared and the display updates at once, with no
     * request.
     */
    public void refreshPurchases()
    {
        if(Core.getInstance().isSigned()) {
            RequestGetPurchased req = new RequestGetPurchased();
            req.addOnFailCallback(BillingV3Activity.this);
            req.addOnOkCallback(BillingV3Activity.this);
            req.Request(this);
        }
        else
        {
            GoodsHelper.getInstance(BillingV3Activity.this).clearServerInfo();
            updateOwned();
        }
    }

	/**
	 * Server failures are ignored, so GoodsHelper keeps its previous server state.
	 */
	@Override
	public void onRequestFail(ErrorResponse badAnsw) {

	}

    @Override
    public void onNewItems(BaseRequestData data) {

    }

    @Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // In isolated mode nothing is set up and mHelper stays null.
        if (!GoodsHelper.getInstance(BillingV3Activity.this).isIsolated())
        {
            goodsCount = getResources().getInteger(R.integer.goods_count);
            String base64EncodedPublicKey = getResources().getString(R.string.license_key);

            mHelper = new IabHelper(this, base64EncodedPublicKey);

            mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                public void onIabSetupFinished(IabResult result)
                {
                    // On failure isBillingSupported stays false, so purchareItem keeps returning
                    // false.
                    if (!result.isSuccess()) {
                        Toast.makeText(BillingV3Activity.this, getResources().getString(R.string.error_billing_not_supported), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        isBillingSupported = true;

                        List<String> additionalSkuList = new ArrayList<String>();

                        for(int i=0;i<goodsCount;i++)
                        {
                            String goodsKey = getResources().getString(getResources().getIdentifier("goods_"+i+"_id", "string", getPackageName()));

                            additionalSkuList.add(goodsKey);
                        }

                        // The true flag requests SKU details along with the inventory, which
                        // mQueryFinishedListener reads.
                        mHelper.queryInventoryAsync(true, additionalSkuList,mQueryFinishedListener);
                    }
                }
            });

            // Runs alongside billing setup, so either answer may arrive first; both paths end in
            // updateOwned.
            if(Core.getInstance().isSigned()) {

                RequestGetPurchased req = new RequestGetPurchased();
                req.addOnFailCallback(BillingV3Activity.this);
                req.addOnOkCallback(BillingV3Activity.this);
                req.Request(this);

            }
            else
            {
                GoodsHelper.getInstance(BillingV3Activity.this).clearServerInfo();
            }
        }
	}

    @Override
	protected void onStart()
	{
		super.onStart();

        if (GoodsHelper.getInstance(BillingV3Activity.this).isIsolated()) {
        }
	}
	
	@Override
    protected void onStop()
    {
    	super.onStop();

        if (GoodsHelper.getInstance(BillingV3Activity.this).isIsolated()) {
        }
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();

        // Dispose only when setup ran, matching onCreate.
        if (!GoodsHelper.getInstance(BillingV3Activity.this).isIsolated()) {

            if (mHelper != null)
            {
                mHelper.dispose();
            }

            mHelper = null;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) 
    {
        // Results from the purchase flow go to the helper first; only results it does not handle
        // reach super.
        if ((mHelper != null) && 
        		(!mHelper.handleActivityResult(requestCode, resultCode, data))) 
        {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
