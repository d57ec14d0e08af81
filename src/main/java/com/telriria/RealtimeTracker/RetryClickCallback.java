/*
 * Retry dialog handler. On YES it calls the activity's loadData again; any other answer leaves the
 * screen as it is.
 */
package com.telriria.RealtimeTracker;

class RetryClickCallback implements ConfirmationCallback
{
  final LoadFriendSlotsTask task;

  RetryClickCallback (LoadFriendSlotsTask loadfriendslotstask)
  {
    task = loadfriendslotstask;
  }

  @Override
  public void onAnswer (ConfirmAnswer answer)
  {
    if (answer == ConfirmAnswer.YES)
    {
      task.activity.loadData ();
    }
  }
}
