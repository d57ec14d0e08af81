package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

// Async task — saves the current track configuration to the server in the background,
// then shows the result in a Toast on the main thread.
class SaveConfigTask extends AsyncTask {
    SaveConfigTask(TrackConfigActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    final TrackConfigActivity activity;
    final ProgressDialog progressDialog;

    protected Object doInBackground(Object[] params) {
        return saveInBackground((Void[]) params);
    }

    // Worker — runs on a background thread; saves the config to the backend via NetworkService
    protected String saveInBackground(Void... params) {
        // A null result means success. On success savedTrackConfig gets a copy of trackConfig, so
        // later edits of trackConfig still differ from it.
        String errorMessage = NetworkService.saveTrackDisplayConfig(this.activity.trackConfig);
        if (errorMessage == null) {
            this.activity.savedTrackConfig = this.activity.trackConfig.copy();
        }
        return errorMessage;
    }

    protected void onPostExecute(Object result) {
        showResult((String) result);
    }

    // Completion callback on the main thread — show a Toast with the save result
    protected void showResult(String pErrorMessage) {
        // Dismiss failures are ignored so the result toast is still shown.
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception e) {
                // Ignore if the dialog is already gone
            }
        }

        // A null result is replaced by the success text, so any non-null string is shown as given.
        if (pErrorMessage == null)
            pErrorMessage = "Your track configuration has been saved successfully.";
        Toast.makeText(this.activity, pErrorMessage, Toast.LENGTH_LONG).show();
    }
}
