/*
 * Lets the user view and change guest access, meaning a level from AllowedUsers plus a password,
 * and shows the guest link built from the account username. Loading and saving run as async tasks.
 * The progress dialog is shown before each task starts, and applyGuestInfo hides it and fills the
 * widgets from a GuestAccess result. A null result counts as a failed query. Without a running
 * TrackingService, only a dialog is shown and the layout is never set.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.text.InputFilter;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

public class PermissionActivity extends Activity {

	private TextView linkView;
	private Button saveButton;
	private Button refreshButton;
	
	EditText passwordEdit;
	
	ProgressDialog progressDialog;

	Spinner levelSpinner=null;

	/**
	 * Null means no valid server result: saving stays disabled and the link text shows the
	 * connection error.
	 */
	private AllowedUsers selectedLevel=null;
	
	private String selectedPassword=null;
	
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        
        // In this branch the layout and widgets are never set up, so no widget method may run on
        // this path.
        if (!TrackingService.running) {
		    AlertDialogUtil.showMessageDialog(this, "Service not running", "Please start the service first", new FinishOnCallback(this ));	        
        }
        else {
	        
	        // Window features must be requested before setContentView.
	        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
	        requestWindowFeature(Window.FEATURE_PROGRESS);
	        requestWindowFeature(Window.FEATURE_NO_TITLE);
	
	        setContentView(R.layout.permission);
	
	        linkView=(TextView)findViewById(R.id.tvGuestLink);
	        passwordEdit=(EditText)findViewById(R.id.tbGuestPassword);
	        passwordEdit.setFilters(new InputFilter[]{InputFilterProvider.getFilter()});
	        
	        refreshButton=(Button)findViewById(R.id.bRefresh);
	        refreshButton.setOnClickListener(new RequestClickListener(this));
	        
	        saveButton=(Button)findViewById(R.id.bSave);
	        // Enabled only once applyGuestInfo receives a level.
	        saveButton.setEnabled(false);
	        saveButton.setOnClickListener(new SaveClickListener(this));
	        
	        levelSpinner=(Spinner)findViewById(R.id.spinnerGuestViewLevel);
	        ArrayAdapter<AllowedUsers> spinnerArrayAdapter = 
	    		new ArrayAdapter<AllowedUsers>(PermissionActivity.this, android.R.layout.simple_spinner_item);
	    	spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	    	// The spinner lists every AllowedUsers value in declaration order, so spinner
	    	// positions follow that order.
	    	AllowedUsers[] levels=AllowedUsers.values();
	    	for (AllowedUsers level : levels) {
	    		spinnerArrayAdapter.add(level);				
			}
	    	levelSpinner.setAdapter(spinnerArrayAdapter);
	    	levelSpinner.setOnItemSelectedListener(new UserSelectionListener(this));
	    	
		        loadGuestInfo();
       }
    }

    /**
     * The progress dialog is shown before the task starts, so at most one dialog covers each
     * request.
     */
    final void saveGuestSettings(AllowedUsers level, String password) {
		showProgress(true);
        
        GuestAccessSaveTask task=new GuestAccessSaveTask(this, level, password);
        task.execute();
	}	

    final void loadGuestInfo() {
		showProgress(true);
        
        GuestAccessLoadTask task=new GuestAccessLoadTask(this);
        task.execute();
	}	
    
    @Override
	protected void onDestroy() {
		// Dismisses a dialog still open when the activity goes away, such as during a pending
		// task.
		if (progressDialog!=null) {
			progressDialog.dismiss();
			progressDialog=null;
		}
		super.onDestroy();
	}
    
    /**
     * showProgress(false) clears the link text first, so updateLinkText must run last to fill it
     * again.
     */
    void applyGuestInfo(GuestAccess result) {
		showProgress(false);
    	
    	selectedLevel=null;
    	selectedPassword=null;
    	if (result!=null) {
	    	selectedLevel=result.level;
	    	selectedPassword=result.password;
    	}
    	passwordEdit.setText(selectedPassword);
    	levelSpinner.setSelection(-1);
    	// Items are matched by reference, which works because the spinner holds the enum constants
    	// themselves.
    	for (int i=0; i<levelSpinner.getCount(); i++) {
    		if (levelSpinner.getItemAtPosition(i)==selectedLevel)
    			levelSpinner.setSelection(i);
    	}
    	saveButton.setEnabled(selectedLevel!=null);
    	updateLinkText();
    }

    /**
     * The password is added only when includePassword is true and it is non-empty. With encode
     * true, both username and password go through Uri.encode, so a username "ann b" becomes
     * viewuser=ann%20b.
     */
    public static String buildGuestUrl(String password, boolean includePassword, boolean encode) {
    	String url="http://www.bluefield.example/RealtimeTracker/index.php?viewuser="+(encode? Uri.encode(Configuration2.getUsername()): Configuration2.getUsername());
    	if (includePassword && password!=null && password.length()>0)
    		url+="&guestpassword="+(encode? Uri.encode(password): password);
    	return url;
    }
    
    private void updateLinkText() {
    	// There are three cases: no level gives the error text, GUESTS gives the link, with the
    	// password only if Configuration2 allows it, and any other level gives instructions.
    	String t=selectedLevel==null?"Connection error while querying server. Please refresh.": selectedLevel==AllowedUsers.GUESTS?"Your guest link:\n"+buildGuestUrl(selectedPassword, Configuration2.includeGuestPwdInShareURL, true):
    		"To enable your guest link select '"+AllowedUsers.GUESTS+"' above and save.";
    	linkView.setText(t);    	
    }
    
    /**
     * "Yes" is handled by LeaveGuestModeConfirmListener and "No" only closes the dialog. Errors
     * while building the dialog are logged, not thrown.
     */
    final void confirmDisableGuestMode() {
    	try {
	        AlertDialog.Builder b = new AlertDialog.Builder(this)
	        .setIcon(android.R.drawable.ic_dialog_alert)
	        .setTitle("Confirm")
	        .setMessage("You are going to disable guest mode, i.e. your guest url is disabled and no guests can see your location. Do you really want to continue?")	        
	        .setPositiveButton("Yes", new LeaveGuestModeConfirmListener(this))
	        .setNegativeButton("No", null);
	        
	        b.show();
	        
    	} catch (Exception e) {
    		AppLogger.logError("Exception ShareActivity confirmDisableGuestMode", e);
    	}
    }
    
    
    /**
     * Keeps at most one progress dialog and overwrites the link text in both directions.
     */
    private void showProgress(boolean enable) {
    	setProgressBarVisibility(enable);
       	if (enable) {
	       	linkView.setText("Please wait.");
	       	if (progressDialog==null)
	       		progressDialog=ProgressDialog.show(this, "", "Please wait...");
    	}
       	else {
	       	linkView.setText("");
	       	if (progressDialog!=null) {
	       		progressDialog.dismiss();
	       		progressDialog=null;
	       	}
       	}
    }
    
}
