/*
 * Plays a view's TransitionDrawable background forward or in reverse over one duration fixed at
 * construction.
 */
package com.lordalio.datahub.common;

import android.graphics.drawable.TransitionDrawable;
import android.view.View;

public class ColorAnimator {

	 TransitionDrawable transition;

	 private int duration;
	  
	 public boolean valid = false;
	  
	  public ColorAnimator(View v, int duration) {
	          
		  this.duration = duration;
	    // The cast throws ClassCastException unless the view's background is a TransitionDrawable.
	    transition = (TransitionDrawable) v.getBackground();
	  }
	  
	  public void startAnimation() {
		  transition.startTransition(duration);
	  }
	  
	  public void reverseAnimation() {
		  transition.reverseTransition(duration);
	  }
	}
