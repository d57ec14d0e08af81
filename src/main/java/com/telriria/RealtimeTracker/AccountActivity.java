/*
 * Collects a username and password, preloads both from the default shared preferences, and offers
 * two account options that the code keeps mutually exclusive. The save button calls saveAccount,
 * which shows a progress dialog and starts RegisterThread for a new account or AccountTestThread
 * for an existing one. Those threads call back into register or verifyAccount off the UI thread,
 * and AccountSaveRunnable is handed over for the successful case. Both server calls use the
 * username as normalized by getEnteredUsername, while the password is sent exactly as typed.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.InputFilter;
import android.widget.CompoundButton;
import android.widget.EditText;

import java.util.Locale;

/**
 * Lets the user enter the account credentials: either an existing account, which is verified on
 * the server, or a new one, which is registered there. Only a successful check stores them.
 */
public class AccountActivity extends Activity {

	/**
	 * Read off the UI thread by verifyAccount and register. Its text is preloaded from the
	 * "username" preference in onCreate.
	 */
	EditText usernameField;
	EditText passwordField;

	/**
	 * The default shared preferences, read once in onCreate for the stored "username" and
	 * "password" values.
	 */
	SharedPreferences preferences;

	/**
	 * The exclusivity of these two options is kept in code: checking one unchecks the other
	 * through onExistingAccountChecked and onNewAccountChecked.
	 */
	private CompoundButton existingAccountOption;
	private CompoundButton newAccountOption;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.account);

		preferences = PreferenceManager.getDefaultSharedPreferences(this);

		usernameField = (EditText) findViewById(R.id.tbUsername);
		// Both fields get the same filter from InputFilterProvider. setFilters replaces any
		// filters the layout may have set.
		usernameField.setFilters(new InputFilter[]{InputFilterProvider.getFilter()});
		// The empty default leaves the field blank when nothing is stored, and a blank field
		// selects the new-account option below.
		usernameField.setText(preferences.getString("username", ""));

		passwordField = (EditText) findViewById(R.id.tbPassword);
		passwordField.setFilters(new InputFilter[]{InputFilterProvider.getFilter()});
		passwordField.setText(preferences.getString("password", ""));

		existingAccountOption = (CompoundButton) findViewById(R.id.rbExistingAccount);
		newAccountOption = (CompoundButton) findViewById(R.id.rbNewAccount);
		// Without stored credentials a new account is the likely choice.
		if (usernameField.getText().length() > 0)
			existingAccountOption.setChecked(true);
		else
			newAccountOption.setChecked(true);
		// The listeners are attached only after the default option is set, so that initial
		// setChecked call triggers no callback.
		existingAccountOption.setOnCheckedChangeListener(new ExistingAccountCheckedListener(this));
		newAccountOption.setOnCheckedChangeListener(new NewAccountCheckedListener(this));

		findViewById(R.id.bSaveAccount).setOnClickListener(new AccountSaveClickListener(this));
		findViewById(R.id.bCancelAccount).setOnClickListener(new AccountCancelListener(this));
		findViewById(R.id.ivAccountHelp).setOnClickListener(new AccountHelpClickListener(this));
	}

	/**
	 * "I already have an account" was checked.
	 */
	void onExistingAccountChecked() {
		// Unchecking triggers the other option's own listener with isChecked false.
		newAccountOption.setChecked(false);
	}

	/**
	 * "Create a new account" was checked.
	 */
	void onNewAccountChecked() {
		// This reaches ExistingAccountCheckedListener with isChecked false, which it ignores, so
		// no chain of callbacks follows.
		existingAccountOption.setChecked(false);
	}

	/**
	 * Checks the credentials on the server in the background: an existing account is verified, a
	 * new one registered. On success AccountSaveRunnable stores them and finishes. The only caller
	 * passes false; what true would mean is not known, so it is not used.
	 */
	void saveAccount(boolean flag) {
		try {
			// The dialog is created here on the UI thread, before any background work starts, and
			// is passed to whichever thread runs.
			ProgressDialog dialog = ProgressDialog.show(this, "", "Please wait...");
			// The option that is checked at click time decides the server call. A new account is
			// registered; otherwise the account is verified.
			if (newAccountOption.isChecked())
				new RegisterThread(this, new AccountSaveRunnable(this), dialog).start();
			else
				new AccountTestThread(this, dialog, new AccountSaveRunnable(this)).start();
		} catch (Exception e) {
			// A failure while starting the work is only logged. The activity stays open.
			AppLogger.logError("Exception AccountActivity.saveAccount", e);
		}
	}

	/**
	 * Runs in the background. Returns null when the server accepts the credentials, else the error
	 * text.
	 */
	String verifyAccount() throws Exception {
		// The password is sent as typed, without the trimming and lower-casing applied to the
		// username.
		return NetworkService.login(getEnteredUsername(), passwordField.getText().toString());
	}

	/**
	 * Runs in the background and blocks until the server answered. The result is shown on the UI
	 * thread; on success onSuccess runs there first.
	 */
	void register(Runnable onSuccess) throws Exception {
		// The network call blocks the calling thread. A null error string counts as success.
		String error = NetworkService.register(getEnteredUsername(), passwordField.getText().toString());
		boolean success = error == null;
		// On success, the fixed success text takes the place of the null error, so
		// RegisterResultRunnable always receives a message.
		runOnUiThread(new RegisterResultRunnable(this, success, onSuccess, success ? "Registration successful." : error));
	}

	/**
	 * The username as AccountSaveRunnable stores it: trimmed and lower-case.
	 */
	private String getEnteredUsername() {
		// Locale.US keeps lower-casing independent of the device language. For example, " User1 "
		// becomes "user1".
		return usernameField.getText().toString().trim().toLowerCase(Locale.US);
	}
}
