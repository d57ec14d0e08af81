package com.telriria.RealtimeTracker;

/**
 * When run, advances the owner's animation chain to its next animation.
 */
class PlayNextAnimationRunnable implements Runnable
{
  final AnimationChainListener owner;

  PlayNextAnimationRunnable (AnimationChainListener owner)
  {
    this.owner = owner;
  }

  @Override
  public void run ()
  {
    owner.chain.playNext ();
  }
}
