/*
 * Plays a list of animations on one view in sequence: playNext advances to the next entry and
 * resets to idle after the last one. index holds the entry being played, with -1 meaning idle, and
 * isActive reports that. EmptyAnimation entries are not run on the view; they only wait out their
 * duration through a posted runnable.
 */
package com.telriria.RealtimeTracker;

import android.view.View;
import android.view.animation.Animation;

import java.util.ArrayList;
import java.util.List;

public class AnimationChain {

	View view;
	
	private List animations = new ArrayList();
	private int index=-1;
	
	Animation.AnimationListener listener = new AnimationChainListener(this);
	
	public AnimationChain(View view, Animation... animations) {
		index=-1;
		this.view = view;
		
		this.animations = new ArrayList();
		for( Animation anim : animations ) {
			addAnimation(anim);
		}
		
	}
	
	public void addAnimation(Animation anim ){
		animations.add(anim);
		anim.setAnimationListener(listener);
	}
	
  
    
    public void restart() {
    	index=-1;
    	playNext();
    }

    final void playNext() {
    	if( index<animations.size()-1 ) {
    		index++;
    		Animation curAnim = ((Animation)animations.get(index));
    		
    		// An EmptyAnimation only waits: a runnable is posted for its duration instead of
    		// animating the view.
    		if( curAnim instanceof EmptyAnimation ) {
        		view.postDelayed(new AnimationEndRunnable(this,curAnim), curAnim.getDuration());
    		}
    		else {
    			view.startAnimation(curAnim);
    		}
    	}
    	else {
    		// Past the last entry the chain goes idle, so isActive turns false.
    		index = -1;
    	}
    }
    
    public void stop() {
		view.clearAnimation();
		index=-1;
    }
    
    /**
     * To start this animation chain from a certain point
     */
    public void startFrom(Animation anim) {
    	this.stop();
    	// anim must already be in the chain; index is set to its position so later playNext calls
    	// continue from there.
    	this.index = this.animations.indexOf(anim);
    	view.startAnimation((Animation)this.animations.get(this.index));
    }
    
    
    
    /**
     * If entry i is playing now, this steps index back so the next playNext replays it; for
     * example, index 3 and rewindTo(3) gives index 2. It returns false and changes nothing once
     * the chain is past i, and returns true unchanged before i.
     */
    public boolean rewindTo(int i) {
		boolean result = true;
		if( index>=i ) {
			if( index==i ) {
				index = i-1;//so next increment will play this animation
			}
			else {
				result = false;
			}
		}
		return result;
	}
 
    public boolean isActive() {
    	return index>=0;
    }
    
}
