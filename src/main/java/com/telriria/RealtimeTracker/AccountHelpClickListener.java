package com.telriria.RealtimeTracker;

import android.view.View;

/**
 * Opens the context help screen for the account activity on click.
 */
class AccountHelpClickListener implements View.OnClickListener
{
  final AccountActivity activity;

  AccountHelpClickListener (AccountActivity accountactivity)
  {
    activity = accountactivity;
  }

  @Override
  public void onClick (View view)
  {
    ContextHelpActivity.showDefaultHelp (activity);
  }
}
