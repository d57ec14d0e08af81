package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.widget.Toast;

// Async task — loads track display configuration from the server in the background,
// then applies the result to the UI on the main thread.
class LoadConfigTask extends AsyncTask {
    LoadConfigTask(TrackConfigActivity activity, ProgressDialog progressDialog) {
        this.activity = activity;
        this.progressDialog = progressDialog;
    }

    final TrackConfigActivity activity;
    final ProgressDialog progressDialog;

    /**
     * Runs on the background thread and forwards to the typed loadConfig(Void...).
     */
    protected Object doInBackground(Object[] params) {
        return loadConfig((Void[]) params);
    }

    // Worker — runs on a background thread; fetches the config from the backend via NetworkService
    protected AutotrackSettings loadConfig(Void... params) {
        return NetworkService.getTrackDisplayConfig();
    }

    /**
     * Runs on the main thread, where the widgets below may be changed.
     */
    protected void onPostExecute(Object result) {
        applyConfig((AutotrackSettings) result);
    }

    // Completion callback — dismiss the progress dialog and populate the UI with the loaded config.
    // If the config is null (load failed), disable all config widgets and show an error toast.
    protected void applyConfig(AutotrackSettings config) {
        // Dismiss failures are swallowed, for example when the dialog's window is already gone, so
        // the widget update still runs.
        if (this.progressDialog != null) {
            try {
                this.progressDialog.dismiss();
            } catch (Exception ignored) {
            }
        }
        // All config widgets are switched together. After a failed load the screen stays disabled
        // until a reload.
        boolean configAvailable = config != null;
        this.activity.trackTypeSpinner.setEnabled(configAvailable);
        this.activity.filterSpinner.setEnabled(configAvailable);
        this.activity.dateButton.setEnabled(configAvailable);
        this.activity.timeButton.setEnabled(configAvailable);
        this.activity.trackOffsetHoursInput.setEnabled(configAvailable);
        this.activity.trackOffsetMinutesInput.setEnabled(configAvailable);
        this.activity.timeOffsetHoursInput.setEnabled(configAvailable);
        this.activity.timeOffsetMinutesInput.setEnabled(configAvailable);
        this.activity.absoluteDateView.setEnabled(configAvailable);
        this.activity.noFilterView.setEnabled(configAvailable);
        this.activity.timeOffsetView.setEnabled(configAvailable);
        this.activity.trackOffsetView.setEnabled(configAvailable);
        this.activity.saveButton.setEnabled(configAvailable);
        if (config == null) {
            // Both fields are cleared so neither keeps the config from an earlier load.
            this.activity.savedTrackConfig = null;
            this.activity.trackConfig = null;
            Toast.makeText(
                    this.activity,
                    "Could not load configuration from server. Please check your internet connection. Push the menu button to reload configuration.",
                    Toast.LENGTH_LONG).show();
        } else {
            this.activity.trackConfig = config;
            // showConfig runs only after both fields are set.
            this.activity.savedTrackConfig = config.copy();
            this.activity.showConfig();
        }
    }
}
