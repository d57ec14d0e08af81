/*
 * Runs in-app billing for the app through one shared instance. Setup creates the IabHelper and
 * loads the inventory on worker threads, and each owned purchase is then sent for server
 * verification. Purchases go through buyProduct; when setup is not complete, it posts retry tasks
 * on the request's handler in 5 second steps. The flags setupInProgress and setupComplete are
 * shared with the listener and thread classes, which set them when setup ends. A purchase flow
 * starts only when both iabHelper and inventory are non-null. Verified purchases update privileges
 * and are completed on the handler, while invalid ones, and valid ones flagged for consumption,
 * are consumed.
 */
package com.telriria.RealtimeTracker.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.telriria.RealtimeTracker.AlertDialogUtil;
import com.telriria.RealtimeTracker.AppLogger;
import com.telriria.RealtimeTracker.Configuration2;
import com.telriria.RealtimeTracker.DebugFlags;
import com.telriria.RealtimeTracker.NetworkService;
import com.telriria.RealtimeTracker.R;
import com.telriria.RealtimeTracker.TrackingService;

import java.util.List;

import org.json.JSONObject;

public class BillingManager {

	/**
	 * PurchaseCompletionTask compares a purchase's sku with this id to turn ads off.
	 */
	public static String adFreeProductId = "ad_free_1_year";
	/**
	 * PurchaseCompletionTask treats any sku starting with this prefix as a friend slot purchase.
	 */
	String friendSlotPrefix = "friend_slot";
	/**
	 * Created eagerly, so the static entry points can reach it through getInstance without a null
	 * check.
	 */
	private static BillingManager singleton = new BillingManager();
	
	public static BillingManager getInstance() {
		return singleton;
	}
	
	/**
	 * Last queried inventory. While it is null, setupBilling runs again and buyProduct refuses to
	 * buy.
	 */
	private Inventory inventory;
	IabHelper iabHelper;
	/**
	 * Set to false when creating the helper throws an Error, or when the setup result fails.
	 * buyProduct refuses purchases while it is false.
	 */
	boolean billingSupported = true;
	/**
	 * Becomes true only after the inventory has been evaluated following setup. setupInProgress
	 * keeps a second setup from starting while one runs.
	 */
	boolean setupComplete = false;
	boolean setupInProgress = false;
	String publicKey;
	
	
	
	
	public BillingManager() {
	}
	
	/**
	 * Blocking, so it is run from InitAppPurchaseThread. It acts only when no inventory is loaded
	 * or force is set. If another setup is running, it polls up to 6 times at 5000 ms, which is 30
	 * s at most. If that setup is still running after the wait, this call returns without starting
	 * another.
	 */
	final void setupBilling(boolean force, BillingRequest request) {
        if ((inventory == null || force)) {
        	// Wait up to 30 seconds for a setup that is already running
        	if (setupInProgress) {
        		for (int i=0; i<6; i++) {
        			if (setupInProgress) {
        				try {
        					Thread.sleep(5000);
        				} catch (InterruptedException ie) {}
        			} else break;
        		}
        	}
        	
        	if (!setupInProgress) {
        		setupInProgress = true;
        		setupComplete = false;
        		
        		// The helper is reused across calls. It is only created here when it is null, for
        		// example after buyProduct has disposed of it.
        		if (iabHelper == null) {
        			publicKey = "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAnIJ0+QcHsLV0lQGg2h4IoQd5sPJN7Kf39SpVGb7WpRL912mApnYFuJWA85jTlvo0+Nea2Ho6RyawTjpbAqMGcB5LNmWUVHPX3VtFfHNdRPvWOLLl99iXIqgSic52ZovEDoJJo9ryY++7WyBdkvcFr+jAxo9s8khy3rKFsVUHIJnHPIqTez0xAKlaEOXK4J6iF+WedtzsSQCWXSRBd4MoG7hiBJ2/fukTuBW0cKxr+T+5RORHakosK+NfD3LEJSs1YjGFFhuAPiZAM9dvNjRiAdHxI6V6R9gQCYLPU1Vd/o8p2Zo4nIGCjLDTmM8QuFJArd9JaL6SRTzFzbHNUBflbQIDAQAB";
        			
        			// The key string is passed unchanged to the IabHelper constructor.
        			try {
        				iabHelper = new IabHelper(request.context, publicKey);
        			    
        		    } catch (Error ee) {
        		    	AppLogger.logError("iabhelper",ee);
        		    	billingSupported = false;
        		    	return;
        		    }
        		}
        		// A helper that is not yet set up finishes asynchronously, and SetupListener
        		// clears the flags later. A helper that is already set up gets its inventory
        		// refreshed on this thread, and the flags are set directly.
        		if (!iabHelper.isSetupDone()) {
        			iabHelper.startSetup(new SetupListener(this, request));
        		} else {
        			reevaluateInventory(request);
        			setupComplete = true;
        			setupInProgress = false;
        		}
        	}
        }
    }
	
	
	

	
	
	/**
	 * Called with secondTry true from the public purchase methods and false from the retry tasks.
	 * Its checks run in this order: tracking service running, setup complete, billing supported,
	 * helper and inventory present, no existing purchase of the product. Only then is the purchase
	 * flow launched.
	 */
	final void buyProduct(final BillingRequest request, 
			final String userName, 
			final String productName, 
			final String serverPayload,
			final int purchaseRequestCode,
			boolean secondTry) {
		
		if (!TrackingService.running) {
			showToast(request.context, request.handler, R.string.warning_running_service_required, false);
			return;
		}
		
		// An already initialized helper is disposed and billing is set up again
		boolean reinitialized = false;
		// After a completed setup, each purchase drops the helper and inventory and starts a fresh
		// setup on another thread. So the check below sees setupComplete false, and the purchase
		// goes through the retry path, whose call (secondTry false) keeps the fresh helper.
		if (secondTry && setupComplete && iabHelper != null && !iabHelper.isDisposed()) {
			iabHelper.dispose();
			iabHelper = null;
			setupInProgress = false;
			setupComplete = false;
			billingSupported = true;
			inventory = null;
			reinitialized = true;
			initInAppPurchase(false, request);
		}
		
		// If setup is incomplete, the first call posts a PurchaseRetryTask 5000 ms later. A retry
		// call (secondTry false) shows the init problem dialog instead.
		if (!setupComplete) {
			if (!secondTry) {
				showInitProblem(request);
			} else {
				showToast(request.context, request.handler, R.string.info_waiting_for_billing_initialization, true);
				
				// reinitialized becomes retryOnInit, so the retry waits one extra 5 s step only
				// when setup was restarted just above.
				request.handler.postDelayed(new PurchaseRetryTask(this, reinitialized, request, 
						userName, productName, serverPayload, purchaseRequestCode), 5000);
			}
			return;
		} 
		
		if (!billingSupported) {
			showToast(request.context, request.handler, R.string.warning_in_app_billing_not_supported, false);
			return;
		} 
		
		try {
			if (iabHelper == null || inventory == null) {
				showInitProblem(request);
				return;
			}
			// Developer payload with the user name and the server payload
			final JSONObject objPayload = new JSONObject();
		    objPayload.put("username", userName);
		    objPayload.put("serverpayload", serverPayload);
		    
		    //existing purchase
			WalletPurchase existingPurchase = inventory.getPurchase(productName);
			
			
			// Any owned purchase of the same product blocks a new purchase until it is gone from
			// the inventory.
			if (existingPurchase != null) {
				showToast(request.context, request.handler, R.string.warning_cannot_buy_feature_before_prev_expired, false);
				return;
			}
			// Without an activity, no flow is launched and nothing is shown.
			if (request.activity != null) {
				iabHelper.launchPurchaseFlow(request.activity, productName, 
						purchaseRequestCode, new PurchaseFinishedListener(this, request), objPayload.toString());
			}
		} catch (Exception ex) {
			AppLogger.logError("buyProduct", ex);
			showInitProblem(request);
			
			return;
		}
	}
	
	/**
	 * The dialog offers a service restart through RestartServiceCallback. Nothing is shown without
	 * an activity.
	 */
	private void showInitProblem(BillingRequest request) {
		if (request.activity != null) {
			AlertDialogUtil.showConfirmationDialog(
					request.activity, 
					request.activity.getString(R.string.title_initialization_problem), 
					request.activity.getString(R.string.warning_billing_initialization_failed_ask_restart_app), 
					new RestartServiceCallback(this));
		}
	}
	
	/**
	 * Returns true only when the consume call did not throw. When the helper is null it returns
	 * false without a toast or listener call. The listener receives goodPurchase, not whether
	 * consuming succeeded.
	 */
	private boolean consumePurchase(WalletPurchase purchase, BillingRequest request, boolean goodPurchase) {
		boolean result = false;
		if (iabHelper != null) {
			try {
				iabHelper.consume(purchase);
				result = true;
			} catch (Throwable t) {
				AppLogger.logError("Exception consumePurchase", t);
			}
			if (!goodPurchase) showToast(request.context, request.handler, R.string.warning_adfree_purchase_expired, false);
			if (request.consumeFinishedListener != null) {
				try {
					request.consumeFinishedListener.onConsumeFinished(purchase, goodPurchase);
				} catch (Throwable ta) {
					AppLogger.logError("Exception on purchaseConsumedListener " + request.consumeFinishedListener, ta);
				}
			}
		}
		return result;
	}
	
	/**
	 * Makes a blocking network verification, so callers run it off the main thread. When
	 * errorMessage is set, nothing happens and the purchase stays as it is. A valid purchase has
	 * its privileges stored, its completion posted, and is consumed only if needsConsume is set.
	 * An invalid purchase is consumed with goodPurchase false.
	 */
	final void handlePurchase(final WalletPurchase purchase, 
			final BillingRequest request, boolean showMessages) {
		
		final PurchaseVerification result = NetworkService.verifyPurchase(purchase);
		if (result.errorMessage == null) {
			if (result.valid) {
				Configuration2.setPrivileges(purchase.getPayload(), Configuration2.getUsername(), Configuration2.getPassword(), result.resultCode, result.resultText);
				request.handler.post(new PurchaseCompletionTask(this, request, purchase, showMessages, result));
				if (result.needsConsume) {
					consumePurchase(purchase, request, result.valid);
				}
			} else {
				consumePurchase(purchase, request, result.valid);
			}
		}
	}

	final void reevaluateInventory(BillingRequest request) {
		try {
			if (iabHelper != null && iabHelper.isSetupDone()) {
				// The second null check covers buyProduct clearing iabHelper on another thread
				// during this query.
				Inventory newInventory = iabHelper.queryInventory(true, null);
				if (iabHelper != null) {
					inventory = newInventory;
					List<WalletPurchase> purchases = newInventory.getAllPurchases();
					// Each purchase is handled silently (showMessages false). The 8 s pause and
					// second query then make inventory reflect purchases consumed here.
					for (WalletPurchase purchase : purchases) {
						handlePurchase(purchase, request, false);
					}
					pauseLong();
					inventory = iabHelper.queryInventory(true, null);
				}
			}
		} catch (Throwable t) {
			if (DebugFlags.verboseLogging) {
				AppLogger.logError("Exception reevaluateInventory", t, true);
			}
		}
		
	}
	
	/**
	 * Sleeps 8000 ms on the calling thread and ignores interruption.
	 */
	final void pauseLong() {
		try {
			Thread.sleep(8000);
		} catch (InterruptedException ie) {}
	}
	
	/**
	 * Sleeps 1000 ms on the calling thread and ignores interruption.
	 */
	final void pauseShort() {
		try {
			Thread.sleep(1000);
		} catch (InterruptedException ie) {}
	}
	
	/**
	 * Posting to the handler lets worker threads show toasts on the handler's thread.
	 */
	final void showToast(final Context context, Handler handler, int messageId, boolean longDuration) {
		handler.post(new ToastTask(this, context, messageId, longDuration));
	}
	
	

	/**
	 * Returns false when no helper exists, leaving the result to the caller.
	 */
	public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		if (iabHelper == null) return false;
		
		return iabHelper.handleActivityResult(requestCode, resultCode, data);
	}


	/**
	 * secondTry is passed as forceSetup, so true reruns setup even when an inventory is loaded.
	 */
	public static void initInAppPurchase(boolean secondTry, BillingRequest request) {
		try {
			new InitAppPurchaseThread("initInAppPurchase", secondTry, request).start();
		} catch (Throwable t) {
			AppLogger.logError("Ex initInAppPurchase", t);
		}
	}

	/**
	 * Static entry for activities that forwards to the shared instance.
	 */
	public static boolean dispatchActivityResult(int requestCode, int resultCode,
			Intent data) {
		return getInstance().handleActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Same path as purchaseFriendSlot: buyProduct with the current username and secondTry true.
	 * The product id is not checked here.
	 */
	public void purchaseAdFree(BillingRequest request, int purchaseRequestCode, 
			final String productId, final String serverPayload) {
		buyProduct(request, Configuration2.getUsername(), productId, 
				serverPayload, purchaseRequestCode, true);
	}
	


	public void purchaseFriendSlot(BillingRequest request,
			int purchaseRequestCode, final String productId, 
			final String serverPayload) {
		buyProduct(request, Configuration2.getUsername(), productId, 
				serverPayload, purchaseRequestCode, true);
	}
	
	
}
