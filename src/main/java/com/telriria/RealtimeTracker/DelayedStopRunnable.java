package com.telriria.RealtimeTracker;

/**
 * When run, advances the owner's animation chain to its next animation.
 */
class DelayedStopRunnable implements Runnable
{
  final AnimationChainListener owner;

  DelayedStopRunnable (AnimationChainListener owner)
  {
    this.owner = owner;
  }

  @Override
  public void run ()
  {
    owner.chain.playNext ();
  }
}
