package com.telriria.RealtimeTracker;

import static org.junit.Assert.*;

import android.widget.EditText;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AccountActivityTest extends AppTest {

	private AccountActivity open(String username, String password, int option) {
		AccountActivity activity = Robolectric.buildActivity(AccountActivity.class).setup().get();
		((EditText) activity.findViewById(R.id.tbUsername)).setText(username);
		((EditText) activity.findViewById(R.id.tbPassword)).setText(password);
		activity.findViewById(option).performClick();
		activity.findViewById(R.id.bSaveAccount).performClick();
		return activity;
	}

	@Test
	public void registersANewUserAndStoresTheCredentials() throws Exception {
		AccountActivity activity = open("Alice", "secret", R.id.rbNewAccount);
		assertTrue(waitFor(10000, activity::isFinishing));
		assertEquals("alice", Configuration2.getUsername());
		assertEquals(null, NetworkService.login("alice", "secret"));
	}
}
