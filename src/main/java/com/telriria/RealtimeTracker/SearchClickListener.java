/*
 * Click handler that asks SearchActivity to start a search through its onSearchRequested method.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class SearchClickListener implements View.OnClickListener {
  final SearchActivity activity;

  SearchClickListener(SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.onSearchRequested();
  }
}
