/*
 * Runnable that, when run, calls onAnimationEnd on the listener of its owning AnimationChain with
 * the stored Animation. The listener field is read when run executes, not at construction.
 */
package com.telriria.RealtimeTracker;

import android.view.animation.Animation;

class AnimationEndRunnable implements Runnable
{
  final AnimationChain owner;
  final Animation animation;

  AnimationEndRunnable (AnimationChain chain, Animation animation)
  {
    owner = chain;
    this.animation = animation;
  }

  @Override
  public void run ()
  {
    owner.listener.onAnimationEnd (animation);
  }
}
