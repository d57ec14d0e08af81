/*
 * Screen that lists friend slots through a FriendSlotAdapter and offers slot products in a
 * spinner, with a buy button handled by BuyPermissionClickListener. onCreate builds the views,
 * hides the content and calls loadData. loadData shows the progress view and runs
 * LoadFriendSlotsTask. Purchase results come back through onActivityResult and go to
 * BillingManager before the default handling.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.telriria.RealtimeTracker.billing.BillingManager;

import java.text.DateFormat;
import java.util.ArrayList;

/**
 * Shows the friend slot schedule from the server and sells additional slots.
 */
public class BuyFriendPermissionActivity extends Activity {

	Spinner productSpinner;
	/**
	 * The adapter starts empty, so the spinner shows only the SlotProduct entries added to it
	 * later.
	 */
	ArrayAdapter<SlotProduct> productAdapter;

	/**
	 * The adapter is backed by a list that starts empty. The ListView shows nothing until entries
	 * are supplied.
	 */
	FriendSlotAdapter slotAdapter;

	TextView scheduleTitleView;
	View progressView;

	private View contentView;

	DateFormat dateFormat;

	/**
	 * The Handler is created while the activity is constructed on the main thread, so runnables
	 * posted to it run there.
	 */
	final Handler handler = new Handler();

	/**
	 * This request code identifies this activity's purchase request.
	 */
	final int purchaseRequestCode = 1;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.buyfriendpermission);

		// A date format that follows the device's locale settings, built from this context.
		dateFormat = android.text.format.DateFormat.getDateFormat(this);

		progressView = findViewById(R.id.progressView);
		contentView = findViewById(R.id.llBuyFriendPermissionContent);
		scheduleTitleView = (TextView) findViewById(R.id.tvScheduleTitle);

		slotAdapter = new FriendSlotAdapter(this, this, R.layout.friendslot_row, new ArrayList<FriendSlot>());
		((ListView) findViewById(R.id.lvFriendSlots)).setAdapter(slotAdapter);

		productSpinner = (Spinner) findViewById(R.id.spinnerSlotProducts);
		productAdapter = new ArrayAdapter<SlotProduct>(this, android.R.layout.simple_spinner_item);
		productAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		productSpinner.setAdapter(productAdapter);

		findViewById(R.id.bBuyFriendSlots).setOnClickListener(new BuyPermissionClickListener(this));

		// The content starts hidden; only the progress view, which loadData makes visible, shows
		// at first.
		setContentVisible(false);
		loadData();
	}

	/**
	 * The schedule and the products are shown only once they have been loaded.
	 */
	void setContentVisible(boolean visible) {
		contentView.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	void loadData() {
		progressView.setVisibility(View.VISIBLE);
		// A new task is created on every call, because an AsyncTask instance can be executed only
		// once.
		new LoadFriendSlotsTask(this).execute();
	}

	/**
	 * The purchase flow started by BuyPermissionTask reports back to this activity.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// BillingManager sees every result first. The default handling runs only when it returns
		// false.
		boolean result = BillingManager.dispatchActivityResult(requestCode, resultCode, data);

		if (!result)
			super.onActivityResult(requestCode, resultCode, data);
	}
}
