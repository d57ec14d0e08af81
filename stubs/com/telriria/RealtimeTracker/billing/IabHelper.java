// Stand-in for the Play in-app billing helper (IabHelper) that BillingManager calls. There is no
// store here and no signature check, so it answers unpaid: setup succeeds, the inventory is empty,
// a purchase flow ends with a failure result and a null purchase, and no activity result is its.
// Only a test's own call (the static *ForTest methods) puts an owned purchase into it or lets the
// next flow succeed; even then nothing is granted by it: BillingManager still needs the server's
// verifyPurchase and Configuration2's signed privileges code.
package com.telriria.RealtimeTracker.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IabHelper {

	/** The store account's owned purchases, shared by every helper (none unless a test adds one). */
	private static final List<WalletPurchase> owned = new ArrayList<WalletPurchase>();
	private static boolean nextPurchaseSucceeds = false;
	private static int purchaseCount = 0;
	private static String lastLaunchedSku;

	private final Context context;
	private boolean setupDone = false;
	private boolean disposed = false;

	public IabHelper(Context context, String base64PublicKey) {
		this.context = context;
	}

	public boolean isSetupDone() {
		return setupDone;
	}

	/** Reports success at once (on the calling thread). */
	public void startSetup(IabSetupFinishedListener listener) {
		setupDone = true;
		if (listener != null) {
			listener.onSetupFinished(new IabResult(IabResult.RESPONSE_OK, "Setup successful."));
		}
	}

	public boolean isDisposed() {
		return disposed;
	}

	public void dispose() {
		setupDone = false;
		disposed = true;
	}

	/**
	 * Ends at once (on the calling thread) with a failure result and a null purchase, unless a test
	 * called {@link #letNextPurchaseSucceedForTest()}: then the purchase of sku with extraData as
	 * developer payload is owned and reported once.
	 */
	public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
			IabPurchaseFinishedListener listener, String extraData) {
		// Neither setup nor disposal is checked here, whereas the Play sample helper throws
		// IllegalStateException before setup or after dispose.
		WalletPurchase purchase = null;
		synchronized (owned) {
			lastLaunchedSku = sku;
			if (nextPurchaseSucceeds) {
				nextPurchaseSucceeds = false;
				try {
					JSONObject o = new JSONObject();
					purchaseCount++;
					o.put("orderId", "test-order-" + purchaseCount);
					o.put("packageName", context.getPackageName());
					o.put("productId", sku);
					o.put("purchaseTime", System.currentTimeMillis());
					o.put("purchaseState", 0);
					o.put("developerPayload", extraData);
					o.put("purchaseToken", "test-token-" + purchaseCount);
					purchase = new WalletPurchase("inapp", o.toString(), "");
					owned.add(purchase);
				} catch (JSONException e) {
					purchase = null;
				}
			}
		}
		if (listener != null) {
			if (purchase == null) {
				listener.onPurchaseFinished(new IabResult(IabResult.RESPONSE_ERROR, "No store: purchase not possible"), null);
			} else {
				listener.onPurchaseFinished(new IabResult(IabResult.RESPONSE_OK, "Success"), purchase);
			}
		}
	}

	/** Removes the purchase from the owned ones. */
	public void consume(WalletPurchase purchase) {
		synchronized (owned) {
			// Matches by object identity, as WalletPurchase defines no equals, and silently
			// ignores a purchase that is not owned; the Play sample helper consumes by purchase
			// token and throws IabException on failure.
			owned.remove(purchase);
		}
	}

	/** The owned purchases; querySkuDetails and moreSkus change nothing, as no details exist. */
	public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
		// No setup check and no IabException here, unlike the Play sample helper.
		synchronized (owned) {
			return new Inventory(owned);
		}
	}

	/** No purchase flow ever starts an activity, so no result is this helper's. */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	// Test-only entry points --------------------------------------------------

	/** For tests: the store account owns this purchase from now on (until consumed). */
	public static void addOwnedPurchaseForTest(WalletPurchase purchase) {
		synchronized (owned) {
			owned.add(purchase);
		}
	}

	/** For tests: the next purchase flow succeeds and its purchase is owned. */
	public static void letNextPurchaseSucceedForTest() {
		synchronized (owned) {
			nextPurchaseSucceeds = true;
		}
	}

	/** For tests: the SKU of the last purchase flow launched, or null. */
	public static String getLastLaunchedSkuForTest() {
		synchronized (owned) {
			return lastLaunchedSku;
		}
	}

	/** For tests: back to an account that owns nothing, with no pending success. */
	public static void resetForTest() {
		synchronized (owned) {
			owned.clear();
			nextPurchaseSucceeds = false;
			lastLaunchedSku = null;
		}
	}
}
