/*
 * Click handler that opens the default context help for the AccountActivity it was built with. The
 * clicked view is ignored.
 */
package com.telriria.RealtimeTracker;

import android.view.View;

class AccountHelpClickListener implements View.OnClickListener
{
  final AccountActivity activity;

  AccountHelpClickListener (AccountActivity activity)
  {
    this.activity = activity;
  }

  @Override
  public void onClick (View view)
  {
    ContextHelpActivity.showDefaultHelp (activity);
  }
}
