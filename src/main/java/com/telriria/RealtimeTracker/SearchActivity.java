package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.app.ListActivity;
import android.app.ProgressDialog;
import android.app.SearchManager;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

/**
 * Searches places for the query of a search intent and lets the user pick one. The pick is left in
 * selectedLocation and the map shows its marker.
 */
public class SearchActivity extends ListActivity {

	/** The place picked last; read by the map when this activity returns RESULT_OK. */
	static SearchResult selectedLocation;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.search);

		findViewById(R.id.bSearchAgain).setOnClickListener(new SearchClickListener(this));
		findViewById(R.id.bCancelSearch).setOnClickListener(new SearchCancelListener(this));

		handleIntent(getIntent());
	}

	/**
	 * A new search started from this screen comes back here.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		handleIntent(intent);
	}

	private void handleIntent(Intent intent) {
		if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
			String query = intent.getStringExtra(SearchManager.QUERY);
			ProgressDialog dialog = ProgressDialog.show(this, "", "Searching...");
			new LocationSearchTask(this, query, dialog).execute();
		}
	}

	void showSearchResults(List results) {
		setListAdapter(new LocationListAdapter(this, R.layout.listview_row, new ArrayList(results)));
		if (results.isEmpty())
			Toast.makeText(this, "Nothing found.", Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		selectedLocation = (SearchResult) l.getItemAtPosition(position);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
