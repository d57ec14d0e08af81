/*
 * Checks with the server in the background whether the current user may buy the ad-free option,
 * then handles the answer on the UI thread. The progress dialog is dismissed first; a null answer
 * or a refusal is shown as a toast. Otherwise the purchase is started through BillingManager with
 * the server's SKU and payload. The completion listener is a PurchaseListener holding this task,
 * so the later UI refresh can reach the same activity.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

import com.telriria.RealtimeTracker.billing.BillingManager;
import com.telriria.RealtimeTracker.billing.BillingRequest;

/**
 * AsyncTask to fetch purchase license from server in background.
 */
class LicenseFetchTask extends AsyncTask<Void, Void, PurchaseInfo> {
    
    final ConnectingDialogRunnable activityHolder;
    final ProgressDialog progressDialog;

    LicenseFetchTask(ConnectingDialogRunnable activityHolder, ProgressDialog progressDialog) {
        this.activityHolder = activityHolder;
        this.progressDialog = progressDialog;
    }

    @Override
    protected PurchaseInfo doInBackground(Void... voids) {
        // Runs off the UI thread; the returned value is delivered to onPostExecute.
        return fetchLicense(voids);
    }

    @Override
    protected void onPostExecute(PurchaseInfo purchaseInfo) {
        handleLicenseResult(purchaseInfo);
    }
    
    /**
     * The request is fixed: amount 1 of "ad_free", duration 12, unit "month". A null return is
     * treated as a connection failure.
     */
    protected PurchaseInfo fetchLicense(Void... voids) {
        String usr = Configuration2.getUsername();
        String months = "month";
        int amount = 1;
        int duration = 12;
        return NetworkService.checkPurchase(usr, "ad_free", amount, duration, months);
    }
    
    protected void handleLicenseResult(PurchaseInfo purchase) {
        // The dialog is dismissed on every outcome, and any exception from dismissing is
        // swallowed.
        if (progressDialog != null) {
            try {
                progressDialog.dismiss();
            } catch (Exception e) {
                // Ignore any exceptions from dismissing dialog
            }
        }

        if (purchase == null) {
            String msg = "Connecting to server failed. ";
            // The hint depends on whether TrackingService is running.
            if (!TrackingService.running) {
                msg += "Please start the service.";
            } else {
                msg += "Please check your internet connection.";
            }
            Toast.makeText(activityHolder.listener.activity, msg, Toast.LENGTH_LONG).show();
        } else if (!purchase.getBuyRequestedAmountAllowed()) {
            Toast.makeText(activityHolder.listener.activity, "Buying not possible. Please contact Acme support.", Toast.LENGTH_SHORT).show();
        } else {
            BillingRequest config = activityHolder.listener.activity.createPurchaseConfig();
            // The listener is set before purchaseAdFree so that completion reaches
            // PurchaseListener.
            config.purchaseCompletedListener = new PurchaseListener(this);
            BillingManager.getInstance().purchaseAdFree(config, activityHolder.listener.activity.currentTab, purchase.getPurchaseSku(), purchase.getServerPayload());
        }
    }
}
