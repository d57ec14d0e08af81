/*
 * Links the animations of an AnimationChain by posting the next step to the chain's view whenever
 * one of them ends.
 */
package com.telriria.RealtimeTracker;

import android.view.animation.Animation;

/**
 * Listener set on every animation of an AnimationChain. When one ends, the next one is started in
 * a later message, outside the ending animation's callback.
 */
class AnimationChainListener implements Animation.AnimationListener
{
  /**
   * The chain being played. Its view is the target of the post in onAnimationEnd.
   */
  final AnimationChain chain;

  AnimationChainListener (AnimationChain chain)
  {
    this.chain = chain;
  }

  /**
   * Start and repeat need no action; only the end of an animation advances the chain.
   */
  @Override
  public void onAnimationStart (Animation animation)
  {
  }

  @Override
  public void onAnimationRepeat (Animation animation)
  {
  }

  @Override
  public void onAnimationEnd (Animation animation)
  {
    chain.view.post (new PlayNextAnimationRunnable (this));
  }
}
