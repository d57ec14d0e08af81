// Stand-in for Google Cloud Messaging's client, com.google.android.gms.gcm.GoogleCloudMessaging.
// There is no transport: register() answers a registration id made from its input, and pushes are
// delivered as the push service delivers them, as Intents with the action
// com.google.android.c2dm.intent.RECEIVE (and an optional "message_type" extra) to the app's
// receiver.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;

import java.io.IOException;

public class GoogleCloudMessaging {

	static final String MESSAGE_TYPE_MESSAGE = "gcm";
	static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";

	private final Context context;

	private GoogleCloudMessaging(Context context) {
		this.context = context;
	}

	public static GoogleCloudMessaging getInstance(Context context) {
		return new GoogleCloudMessaging(context);
	}

	/**
	 * The type of a received push: the "message_type" extra, "gcm" for a plain data message, null
	 * for an Intent that is no push.
	 */
	public String getMessageType(Intent intent) {
		if (intent == null || !ACTION_RECEIVE.equals(intent.getAction())) {
			return null;
		}
		String messageType = intent.getStringExtra("message_type");
		return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
	}

	/** The registration id of this app for these senders, made from the package and sender ids. */
	public String register(String... senderIds) throws IOException {
		// Builds the id locally, never blocking or throwing; the library's register() asks the
		// server, blocks, and throws IOException on failure.
		StringBuilder sb = new StringBuilder("reg:").append(context.getPackageName());
		for (String senderId : senderIds) {
			sb.append(':').append(senderId);
		}
		return sb.toString();
	}

	/** Nothing to undo without a transport. */
	public void unregister() throws IOException {
	}
}
