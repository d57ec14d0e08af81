/*
 * Runs the account check off the UI thread: calls the activity's verifyAccount, turns any
 * exception into a fixed failure message, then posts a VerificationResultRunnable holding this
 * thread and the message back to the UI thread.
 */
package com.telriria.RealtimeTracker;

import android.app.ProgressDialog;

class AccountTestThread extends Thread
{
  final AccountActivity activity;
  final ProgressDialog dialog;
  final Runnable callback;

  AccountTestThread(AccountActivity activity, ProgressDialog dialog, Runnable callback) {
      super();
      this.activity = activity;
      this.dialog = dialog;
      this.callback = callback;
  }

  public void run()
  {
      String result;
      try
          {
              result = activity.verifyAccount();
          }
      catch( Exception e )
          {
              AppLogger.logError( "Exception test Account:", e );
              result = "Account could not be verified";
          }
      try
        {
          activity.runOnUiThread(new VerificationResultRunnable(this, result));
        }
      catch( Exception e )
        {
          // A failure to post is only logged, so in that case nothing reaches the UI.
          AppLogger.logError( "Exception in AccountActivity.testAccount", e );
        }
  }
}
