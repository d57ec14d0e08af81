package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Shares the guest link with the recipients of the contacts field: e-mail addresses get the
 * message through the server's mail, phone numbers by SMS.
 */
public class ShareActivity extends Activity {

    EditText messageEdit;
    // "Include guest password in URL".
    CompoundButton guestAccessCheckBox;
    String guestPassword;
    AllowedUsers guestLevel;
    // Names in the saved messages dialog.
    RemovableListAdapter savedMessageNames;

    private ContactsField contactsField;
    private ProgressDialog progressDialog;
    // The message as loaded; Back asks to save when the editor differs from it.
    private String loadedMessage;

    // Longest message that fits two concatenated SMS.
    private static final int MAX_SMS_LENGTH = 306;

    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.share);

        contactsField = (ContactsField) findViewById(R.id.contactsField);

        messageEdit = (EditText) findViewById(R.id.tbShareMessage);
        messageEdit.setText(Configuration2.shareGuestUrlMessage);
        loadedMessage = messageEdit.getText().toString();

        guestAccessCheckBox = (CompoundButton) findViewById(R.id.cbIncludeGuestPassword);
        guestAccessCheckBox.setChecked(Configuration2.includeGuestPwdInShareURL);
        guestAccessCheckBox.setOnCheckedChangeListener(new GuestAccessToggleListener(this));

        findViewById(R.id.bAppendUrl).setOnClickListener(new AppendUrlClickListener(this));
        findViewById(R.id.ivSaveMessage).setOnClickListener(new SaveMessageClickListener(this));
        findViewById(R.id.ivLoadMessage).setOnClickListener(new LoadMessageClickListener(this));
        findViewById(R.id.bSend).setOnClickListener(new SendMessageClickListener(this));
        findViewById(R.id.bClose).setOnClickListener(new CloseClickListener(this));

        showVideoPrompt();
        loadGuestSettings();
    }

    final void loadGuestSettings() {
        showProgress(true);
        new ShareGuestAccessLoadTask(this).execute();
    }

    /**
     * Applies the guest password and level; null means the server could not be asked. Without
     * guest access the user is offered to enable it.
     */
    final void applyGuestSettings(GuestAccess result) {
        showProgress(false);
        if (result == null) {
            Toast.makeText(this, "Connection error while querying server. Please check your data connection.", Toast.LENGTH_LONG).show();
            return;
        }
        guestPassword = result.password;
        guestLevel = result.level;
        // An untouched message stays untouched when only its URL is brought up to date.
        updateShareUrl(messageEdit.getText().toString().equals(loadedMessage));

        if (guestLevel != null && guestLevel != AllowedUsers.GUESTS) {
            AlertDialogUtil.showConfirmationDialog(this, "Guest access",
                    "Your guest access is disabled, so nobody can see your location using your guest URL. Would you like to enable it now?",
                    new PermissionRequestConfirmListener(this));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // PermissionActivity (request 0) may have changed the guest level or password.
        if (requestCode == 0) {
            loadGuestSettings();
        }
    }

    final String getGuestUrl(boolean includePassword) {
        return PermissionActivity.buildGuestUrl(guestPassword, includePassword, true);
    }

    /**
     * The message with every guest URL in it, with or without a password, in the form the
     * password setting asks for.
     */
    final String replaceGuestUrl() {
        Pattern guestUrl = Pattern.compile(Pattern.quote(getGuestUrl(false)) + "(&guestpassword=\\S*)?");
        return guestUrl.matcher(messageEdit.getText().toString())
                .replaceAll(Matcher.quoteReplacement(getGuestUrl(Configuration2.includeGuestPwdInShareURL)));
    }

    /**
     * Rewrites the guest URL in the message. asLoaded: the result counts as the loaded message, not
     * as a change.
     */
    final void updateShareUrl(boolean asLoaded) {
        String message = replaceGuestUrl();
        if (!message.equals(messageEdit.getText().toString())) {
            messageEdit.setText(message);
        }
        if (asLoaded) {
            loadedMessage = message;
        }
    }

    /**
     * true saves the message under a name, false offers the saved messages.
     */
    final void saveOrLoadMessage(boolean save) {
        if (save) {
            if (messageEdit.getText().toString().trim().length() == 0) {
                Toast.makeText(this, "Empty messages cannot be saved.", Toast.LENGTH_SHORT).show();
                return;
            }
            AlertDialogUtil.showInputDialog(this, "Save message", "Please enter the name of the message", new MessageNameCallback(this), 6);
        } else {
            showSavedMessages();
        }
    }

    private void showSavedMessages() {
        try {
            List messages = Configuration2.loadShareUrlMessages();
            if (messages.size() == 0) {
                Toast.makeText(this, "The list of saved messages is empty", Toast.LENGTH_SHORT).show();
                return;
            }

            // Names at the same indices as the messages.
            List names = new ArrayList();
            for (Iterator it = messages.iterator(); it.hasNext(); ) {
                names.add(((SavedMessage) it.next()).name);
            }

            Dialog dialog = new Dialog(this);
            dialog.setTitle("Select a message");
            dialog.setContentView(android.R.layout.list_content);
            dialog.setCancelable(true);
            ListView listView = (ListView) dialog.findViewById(android.R.id.list);
            listView.setOnItemClickListener(new MessagePickListener(this, listView, dialog, messages));

            savedMessageNames = new RemovableListAdapter(this, names, new MessageDeleteRequestListener(this, names, messages, dialog));
            listView.setAdapter(savedMessageNames);
            dialog.show();
        } catch (Exception e) {
            AppLogger.logError("Exception ShareActivity showSavedMessages", e);
            Toast.makeText(this, "An unknown error occurred.", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * pos -1 adds a new message, otherwise the message at pos is replaced.
     */
    final void saveMessage(List messages, String name, int pos) {
        SavedMessage message = new SavedMessage();
        message.name = name;
        message.message = messageEdit.getText().toString();
        if (pos == -1) {
            messages.add(message);
        } else {
            messages.set(pos, message);
        }
        Configuration2.saveShareUrlMessages(messages);
        Toast.makeText(this, "Message '" + name + "' saved", Toast.LENGTH_SHORT).show();
    }

    /**
     * Keeps the message for the next time and closes the screen.
     */
    final void saveChanges() {
        Configuration2.setShareGuestUrlMessage(messageEdit.getText().toString());
        finish();
    }

    /**
     * Send: e-mail addresses through the server, phone numbers by SMS after a confirmation.
     */
    final void sendMessage() {
        String message = messageEdit.getText().toString().trim();
        if (message.length() == 0) {
            Toast.makeText(this, "Please enter a message.", Toast.LENGTH_SHORT).show();
            return;
        }

        List emails = new ArrayList();
        List phoneNumbers = new ArrayList();
        for (Iterator it = contactsField.getContacts().iterator(); it.hasNext(); ) {
            String recipient = ContactAccessor.normalizeNumber((String) it.next());
            if (recipient.contains("@")) {
                emails.add(recipient);
            } else if (recipient.length() > 0) {
                phoneNumbers.add(recipient);
            }
        }
        if (emails.size() == 0 && phoneNumbers.size() == 0) {
            Toast.makeText(this, "Please enter at least one phone number or email address.", Toast.LENGTH_SHORT).show();
            return;
        }

        int difference = message.length() - MAX_SMS_LENGTH;
        if (phoneNumbers.size() > 0 && difference > 0) {
            Toast.makeText(this, "Cannot send SMS because your message is " + difference + " characters too long.", Toast.LENGTH_SHORT).show();
            return;
        }

        if (emails.size() > 0) {
            showProgress(true);
            for (Iterator it = emails.iterator(); it.hasNext(); ) {
                new GuestLinkSendTask(this, (String) it.next(), message).execute();
            }
        }

        if (phoneNumbers.size() > 0) {
            SmsManager smsManager = SmsManager.getDefault();
            ArrayList messageParts = smsManager.divideMessage(message);
            new AlertDialog.Builder(this)
                    .setTitle("Send SMS")
                    .setMessage("Your message will be sent as " + messageParts.size() + " SMS to " + phoneNumbers.size()
                            + " phone number(s). Do you want to continue?")
                    .setPositiveButton("Send", new SmsSendConfirmListener(this, phoneNumbers, smsManager, messageParts))
                    .setNegativeButton("Cancel", null)
                    .show();
        }
    }

    /**
     * Close, as Back.
     */
    final void close() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        if (!messageEdit.getText().toString().equals(loadedMessage)) {
            AlertDialogUtil.showConfirmationDialog(this, "Save changes",
                    "Your message has been changed. Would you like to keep it for the next time?",
                    new BackPressConfirmListener(this));
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Offers the video "How to share my location" while the user has neither watched it nor turned
     * the offer off, counted with the map's offer.
     */
    private void showVideoPrompt() {
        if (Configuration2.getVideoInfo("sendurl_af") != null
                && Configuration2.askSupportSendUrlCounter < 5
                && Configuration2.askSupportSendUrl) {
            Configuration2.incrementAskSupportCounter();
            View dialogLayout = getLayoutInflater().inflate(R.layout.checkboxdialog, null);
            CheckBox dialogCb = (CheckBox) dialogLayout.findViewById(R.id.cbDontShowAgain);
            AlertDialogUtil.showCustomConfirmationDialog(this, "Video tutorial",
                    "Would you like to watch the instruction video \"How to share my location\"?",
                    "Yes", "Not now", dialogLayout, new SendUrlConfirmListener(this, dialogCb));
        }
    }

    @Override
    protected void onDestroy() {
        showProgress(false);
        super.onDestroy();
    }

    private void showProgress(boolean enable) {
        if (enable) {
            if (progressDialog == null)
                progressDialog = ProgressDialog.show(this, "", "Please wait...");
        } else if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }
}
