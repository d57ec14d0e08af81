/*
 * Click handler that sets SearchActivity's result to RESULT_CANCELED before finishing it, so the
 * caller receives that result.
 */
package com.telriria.RealtimeTracker;

import android.app.Activity;
import android.view.View;

class SearchCancelListener implements View.OnClickListener {
  final SearchActivity activity;

  SearchCancelListener(SearchActivity activity) {
    this.activity = activity;
  }

  @Override
  public void onClick(View view) {
    activity.setResult(Activity.RESULT_CANCELED);
    activity.finish();
  }
}
