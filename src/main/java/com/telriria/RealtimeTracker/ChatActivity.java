package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.ProgressDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.format.DateFormat;
import android.text.method.DigitsKeyListener;
import android.text.method.ScrollingMovementMethod;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.inputmethod.EditorInfo;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

/**
 * Chat screen: picks a receiver, sends text through NetworkService and shows the whole
 * conversation as one styled TextView.
 */
public class ChatActivity extends Activity
{
	/**
	 * Non-null only between onResume and onPause, so it is set only while this screen is in the
	 * foreground.
	 */
	public static ChatActivity current = null;
	/**
	 * Shared across instances; when null, loadFriends starts LoadFriendsTask instead of using the
	 * list.
	 */
	public static List friends = null;
	/**
	 * Spinner entries are ChatReceiver receivers; userId is -1 for website viewers.
	 */
	ArrayAdapter receiverAdapter; 
    private Button sendButton;
    private EditText messageInput;
    private Spinner receiverSpinner;
    private TextView messagesView = null;

    /**
     * Every message shown so far; showMessages renders all of them again on each call.
     */
    List messages = new ArrayList();
    
    /** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat);

        receiverSpinner = (Spinner)findViewById(R.id.cbReceiver);
        // Stays disabled until updateReceivers runs with a known username.
        receiverSpinner.setEnabled(false);
        
        sendButton = (Button)findViewById(R.id.bSendMessage);
        messageInput = (EditText)findViewById(R.id.tbSendMessage);
        messageInput.setOnEditorActionListener(new ChatEditorActionListener(this));
        
        sendButton.setOnClickListener(new ChatSendClickListener(this));

        messagesView = (TextView)findViewById(R.id.tvMessages);

       	messagesView.setMovementMethod(ScrollingMovementMethod.getInstance());
    	messagesView.setText("No messages.", TextView.BufferType.SPANNABLE);
    	
    	
    	
    	receiverAdapter = new ArrayAdapter(this, android.R.layout.simple_spinner_item );
    	receiverAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
    	receiverSpinner.setAdapter(receiverAdapter);
    	applyFontSize();
    }

    /**
     * Matches on username. An unknown user leaves the selection unchanged.
     */
    public void selectFriend(TrackedUser user) {
    	int i;
    	
    	try {
    		for(i = 0; i < receiverAdapter.getCount(); i++) {
    			ChatReceiver receiver = (ChatReceiver)receiverAdapter.getItem(i);
    			if (receiver != null && receiver.username != null && receiver.username.equals(user.username)) {
    				receiverSpinner.setSelection(i);
    				return;
    			}
    		}
    	} catch (Exception ex) {
    		AppLogger.logError("selectFriend", ex);
    	}
    }
    
    /**
     * Uses the cached friend list when present, otherwise loads it behind a progress dialog.
     */
    final void loadFriends() {
    	try {
    		if (friends != null) {
    			updateReceivers();
    			checkReceivedMessages();
    		}
    		else {
    			ProgressDialog progressDialog = ProgressDialog.show(ChatActivity.this, "", "Loading friends...");
    			LoadFriendsTask loadFriendsTask = new LoadFriendsTask(this, progressDialog);
    			loadFriendsTask.execute();
    		}
    		
    	} catch (Exception ex) {
    		AppLogger.logError("ChatActivity.Ex2", ex);
    	}
    }
    
    public void updateReceivers() {
    	try { 
    		receiverAdapter.clear();
    		// The first entry is always the website viewers receiver, with id -1.
    		ChatReceiver receiver = new ChatReceiver();
    		receiver.userId = -1;
    		receiver.username = "website viewers";
    		receiver.label = "website viewers";
    		receiver.nickname = "website viewers";
    		receiverAdapter.add(receiver);
    		String username = Configuration2.getUsername();
    		if (username != null) {
    			if (friends != null) {
    				for(Iterator it = friends.iterator(); it.hasNext();) {
    					TrackedUser user = (TrackedUser)it.next();
    					// Skips the logged-in user so one cannot pick oneself as receiver.
    					if (user.username != null && user.username.equals(username)) continue;
    					receiver = new ChatReceiver();
    					receiver.userId = user.userId;
    					receiver.label = user.nickname + " (mobile)";
    					receiver.username = user.username;
    					receiver.nickname = user.nickname;
    					receiverAdapter.add(receiver);
    				}
    			}
    			// Only reached with a username; without one the spinner stays disabled even though
    			// the website viewers entry exists.
    			receiverAdapter.notifyDataSetChanged();
    		    receiverSpinner.setEnabled( !receiverAdapter.isEmpty() );
    		}
    	} catch (Exception ex) {
    		AppLogger.logError("Error on ChatActivity.UpdateReceivers", ex);
    	}
    }
    
    public void sendMessage() {
    	try {
            if (!NetworkService.isRunning()) {
        		Toast.makeText(this, "Please start the service first.", Toast.LENGTH_SHORT).show();
            }
            else {
            	String text = messageInput.getText().toString().trim();
            	if (text.length() != 0) {
            		// -1 is the same id as the website viewers entry.
            		long receiverId = -1;
	            	ChatReceiver receiver = (ChatReceiver)receiverSpinner.getSelectedItem();
	            	if (receiver != null) receiverId = receiver.userId;
	                                
	                NetworkService.addMessage(text, receiverId);
            		messageInput.setText("");
	                
            		UserMessage userMessage = new UserMessage();
            		userMessage.serverTime = new Date();
            		userMessage.clientTime = userMessage.serverTime;
            		userMessage.message = text;
            		// Without a selected receiver the message went to id -1, the website viewers.
            		userMessage.username = receiver != null ? receiver.username : "website viewers";
            		userMessage.nickname = receiver != null ? receiver.nickname : "website viewers";
            		// Ids of zero or less, such as -1 for website viewers, leave userId null.
            		if (receiverId > 0) userMessage.userId = String.valueOf(receiverId);
            		else userMessage.userId = null;
            		// flagged marks an outgoing message; showMessages renders it as "you => name".
            		userMessage.flagged = true;
	                showMessages(Arrays.asList(userMessage));
	    		}
            }
    	} catch (Exception ex) {
			AppLogger.logError("ChatActivity.onSendButtonAction", ex);
    	}
    }

    /**
     * Appends newMessages and rebuilds the full text. Each TextSpan records a color span.
     */
    public void showMessages(List newMessages) {
    	messages.addAll(newMessages);
            
        StringBuilder messagesText = new StringBuilder();
        List styleSnapshots = new ArrayList();

        for(Iterator it = messages.iterator(); it.hasNext();) {
        	UserMessage msg = (UserMessage)it.next();
        	
            TextSpan span = new TextSpan();
            // The header starts at the current end of the text. The date pattern gives 19
            // characters plus a space, so the name starts 20 characters after this.
            span.start = messagesText.length();
            span.span = new ForegroundColorSpan(Color.BLUE);
            span.flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;

            messagesText.append(DateFormat.format("yyyy-MM-dd kk:mm:ss", msg.serverTime));
            messagesText.append(" ");

            if (msg.flagged) {
            	messagesText.append("you => ");
            	messagesText.append(msg.getDisplayName());
            }
            else {
            	messagesText.append(msg.getDisplayName());
            	messagesText.append(" => you");
            }
			messagesText.append(":");
           
			// The blue span ends after the colon, so the space and the body are not blue.
			span.end = messagesText.length();
			styleSnapshots.add(span);

			messagesText.append(" ");

			span = new TextSpan();
			span.start = messagesText.length();
			span.span = new ForegroundColorSpan(Color.BLACK);
			span.flags = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
			messagesText.append(msg.message);                                
			span.end = messagesText.length();
			styleSnapshots.add(span);
			messagesText.append("\n");
        }

        // BufferType.SPANNABLE makes getText return a Spannable. The spans can only be set after
        // this call, because setText replaces the text.
        messagesView.setText(messagesText.toString(), TextView.BufferType.SPANNABLE);
        Spannable spannable = (Spannable)messagesView.getText();
        for(Iterator it = styleSnapshots.iterator(); it.hasNext();) {
        	TextSpan span = (TextSpan)it.next();
			spannable.setSpan(span.span, span.start, span.end, span.flags);
        }
    }

    @Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	public void checkReceivedMessages() {
		try {
	    	// drainMessages takes all pending messages, so each is shown once.
	    	List list = NetworkService.drainMessages();
	    	List messageList = new ArrayList();
	    	for(Iterator it = list.iterator(); it.hasNext();) {
	    		JSONObject jo = (JSONObject)it.next();
	    		messageList.add(UserMessage.fromJson(jo));
	    	}
	    	if (messageList.size() > 0) showMessages(messageList);
		} catch (Exception ex) {
			AppLogger.logError("Error on checkReceivedMessageList", ex);
		}
    }
	
	@Override
	protected void onResume() {
		super.onResume();
		
		current = this;
		// Friends and messages load only while TrackingService is running.
		if (TrackingService.running) loadFriends();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		
		current = null;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
	    MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.chat_menu, menu);
	    return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId())
		{
			case R.id.miSetFontSize:
			{
				showFontSizeDialog();
			}
				break;
		}
		// Falls through to super for all items, including the font size item.
		return super.onOptionsItemSelected(item);
	}
	
	private void showFontSizeDialog()
	{
		// Digits only; the GO action submits.
		AlertDialogUtil.showInputDialogWithFilters(this, "Font size", "Enter the font size", Integer.toString((int)Configuration2.getTextSize(ChatActivity.this)), EditorInfo.IME_ACTION_GO, new InputFilter[] {
			DigitsKeyListener.getInstance()
		},new ChatSettingsInputListener(this));
	}

	public void applyFontSize() {
		// The message text is drawn 2sp smaller than the configured size.
		messagesView.setTextSize(TypedValue.COMPLEX_UNIT_SP, Configuration2.getTextSize(this)-2);		
	}
	
	
}
