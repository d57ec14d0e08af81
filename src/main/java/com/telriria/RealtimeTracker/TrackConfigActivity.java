package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * Track display limits: how far back the own track (on the friends' maps) and the friends' tracks
 * (on the own map) are shown. The limits are loaded from the server and saved back to it.
 */
public class TrackConfigActivity extends Activity {

    // Positions of trackTypeSpinner.
    private static final int OWN_TRACK = 0;

    Spinner trackTypeSpinner;
    Spinner filterSpinner;
    Button dateButton;
    Button timeButton;
    Button saveButton;
    EditText trackOffsetHoursInput;
    EditText trackOffsetMinutesInput;
    EditText timeOffsetHoursInput;
    EditText timeOffsetMinutesInput;
    View absoluteDateView;
    View noFilterView;
    View timeOffsetView;
    View trackOffsetView;
    View filterInputContainer;

    AutotrackSettings trackConfig;
    AutotrackSettings savedTrackConfig;
    // Start of the visible track for the AbsoluteDate filter; null while none is set.
    Calendar trackStartCalendar;

    // The track type whose limits the widgets show.
    private int shownTrackType = OWN_TRACK;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.trackconfig);

        trackTypeSpinner = (Spinner) findViewById(R.id.spinnerTrackType);
        ArrayAdapter<String> trackTypeAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        trackTypeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        trackTypeAdapter.add("Own track visible to others");
        trackTypeAdapter.add("Friends' tracks visible to you");
        trackTypeSpinner.setAdapter(trackTypeAdapter);
        trackTypeSpinner.setOnItemSelectedListener(new ConfigSelectionListener(this));

        // Entries in TrackFilter order, as FilterSelectedListener reads them.
        filterSpinner = (Spinner) findViewById(R.id.spinnerFilter);
        ArrayAdapter<String> filterAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item);
        filterAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        for (TrackFilter filter : TrackFilter.values()) {
            filterAdapter.add(filter.getLabel());
        }
        filterSpinner.setAdapter(filterAdapter);
        filterSpinner.setOnItemSelectedListener(new FilterSelectedListener(this));

        findViewById(R.id.ivTracksHelp).setOnClickListener(new TracksHelpClickListener(this));
        findViewById(R.id.ivFilterHelp).setOnClickListener(new FilterHelpClickListener(this));

        filterInputContainer = findViewById(R.id.llFilterInput);
        trackOffsetView = findViewById(R.id.llTrackOffset);
        timeOffsetView = findViewById(R.id.llTimeOffset);
        absoluteDateView = findViewById(R.id.llAbsoluteDate);
        noFilterView = findViewById(R.id.tvNoFilter);

        trackOffsetHoursInput = (EditText) findViewById(R.id.tbTrackOffsetHours);
        trackOffsetMinutesInput = (EditText) findViewById(R.id.tbTrackOffsetMinutes);
        timeOffsetHoursInput = (EditText) findViewById(R.id.tbTimeOffsetHours);
        timeOffsetMinutesInput = (EditText) findViewById(R.id.tbTimeOffsetMinutes);

        dateButton = (Button) findViewById(R.id.bDate);
        dateButton.setOnClickListener(new DatePickerClickListener(this));
        timeButton = (Button) findViewById(R.id.bTime);
        timeButton.setOnClickListener(new TimePickerClickListener(this));
        setTrackStartDate(null);

        // Enabled once a configuration has been loaded.
        saveButton = (Button) findViewById(R.id.bSaveConfig);
        saveButton.setOnClickListener(new SaveConfigClickListener(this));

        if (!NetworkService.isRunning()) {
            AlertDialogUtil.showMessageDialog(this, "Service not running", "Please start the service first", new ActivityFinishCallback(this));
        } else {
            loadConfig();
        }
    }

    final void loadConfig() {
        ProgressDialog progressDialog = ProgressDialog.show(this, "", "Loading configuration...");
        new LoadConfigTask(this, progressDialog).execute(new Void[0]);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.trackconfig_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.miReloadConfig) {
            loadConfig();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    final void hideFilterViews() {
        trackOffsetView.setVisibility(View.GONE);
        timeOffsetView.setVisibility(View.GONE);
        absoluteDateView.setVisibility(View.GONE);
        noFilterView.setVisibility(View.GONE);
    }

    /**
     * Another track type was chosen: the widgets' values go into trackConfig for the type shown so
     * far, then the chosen type is shown.
     */
    final void applySelectedConfig() {
        if (trackConfig == null)
            return;
        readConfig();
        showConfig();
    }

    /**
     * Shows the limits of the selected track type. The set limit picks the filter; none set is
     * NoFilter.
     */
    final void showConfig() {
        shownTrackType = trackTypeSpinner.getSelectedItemPosition();
        long maxOffsetEnd;
        long maxOffsetNow;
        long minDate;
        if (shownTrackType == OWN_TRACK) {
            maxOffsetEnd = trackConfig.ownAutotrackMaxOffsetEnd;
            maxOffsetNow = trackConfig.ownAutotrackMaxOffsetNow;
            minDate = trackConfig.ownAutotrackMinDate;
        } else {
            maxOffsetEnd = trackConfig.friendAutotrackMaxOffsetEnd;
            maxOffsetNow = trackConfig.friendAutotrackMaxOffsetNow;
            minDate = trackConfig.friendAutotrackMinDate;
        }

        TrackFilter filter = TrackFilter.NoFilter;
        if (maxOffsetEnd > -1)
            filter = TrackFilter.Trackoffset;
        else if (maxOffsetNow > -1)
            filter = TrackFilter.Timeoffset;
        else if (minDate > -1)
            filter = TrackFilter.AbsoluteDate;

        showOffset(maxOffsetEnd, trackOffsetHoursInput, trackOffsetMinutesInput);
        showOffset(maxOffsetNow, timeOffsetHoursInput, timeOffsetMinutesInput);
        if (minDate > -1) {
            trackStartCalendar = Calendar.getInstance();
            trackStartCalendar.setTimeInMillis(minDate);
            setTrackStartDate(trackStartCalendar.getTime());
        } else {
            trackStartCalendar = null;
            setTrackStartDate(null);
        }
        filterSpinner.setSelection(filter.ordinal());
    }

    private static void showOffset(long offsetMs, EditText hoursInput, EditText minutesInput) {
        if (offsetMs > -1) {
            hoursInput.setText(String.valueOf(offsetMs / 3600000L));
            minutesInput.setText(String.valueOf(offsetMs / 60000L % 60));
        } else {
            hoursInput.setText("");
            minutesInput.setText("");
        }
    }

    /**
     * Writes the widgets into trackConfig for the shown track type: only the chosen filter's limit
     * is set, the others become -1.
     */
    private void readConfig() {
        long maxOffsetEnd = -1;
        long maxOffsetNow = -1;
        long minDate = -1;
        switch (TrackFilter.values()[filterSpinner.getSelectedItemPosition()]) {
            case Trackoffset:
                maxOffsetEnd = readOffset(trackOffsetHoursInput, trackOffsetMinutesInput);
                break;
            case Timeoffset:
                maxOffsetNow = readOffset(timeOffsetHoursInput, timeOffsetMinutesInput);
                break;
            case AbsoluteDate:
                if (trackStartCalendar != null)
                    minDate = trackStartCalendar.getTimeInMillis();
                break;
            default:
                break;
        }
        if (shownTrackType == OWN_TRACK) {
            trackConfig.ownAutotrackMaxOffsetEnd = maxOffsetEnd;
            trackConfig.ownAutotrackMaxOffsetNow = maxOffsetNow;
            trackConfig.ownAutotrackMinDate = minDate;
        } else {
            trackConfig.friendAutotrackMaxOffsetEnd = maxOffsetEnd;
            trackConfig.friendAutotrackMaxOffsetNow = maxOffsetNow;
            trackConfig.friendAutotrackMinDate = minDate;
        }
    }

    // Hours and minutes in milliseconds; an empty or invalid box counts as 0.
    private static long readOffset(EditText hoursInput, EditText minutesInput) {
        return (readNumber(hoursInput) * 60 + readNumber(minutesInput)) * 60000L;
    }

    private static long readNumber(EditText input) {
        try {
            return Long.parseLong(input.getText().toString().trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    final void saveConfig() {
        readConfig();
        ProgressDialog progressDialog = ProgressDialog.show(this, "", "Saving configuration...");
        new SaveConfigTask(this, progressDialog).execute(new Void[0]);
    }

    final void setTrackStartDate(Date date) {
        if (date == null) {
            dateButton.setText("Select date");
            timeButton.setText("Select time");
        } else {
            dateButton.setText(DateFormat.getDateInstance(DateFormat.MEDIUM).format(date));
            timeButton.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(date));
        }
    }

    @Override
    public void onBackPressed() {
        if (trackConfig != null) {
            readConfig();
            if (trackConfig.differs(savedTrackConfig)) {
                AlertDialogUtil.showConfirmationDialog(this, "Save changes",
                        "Your track configuration has been changed. Would you like to save it?",
                        new BackPressDialogListener(this));
                return;
            }
        }
        super.onBackPressed();
    }
}
