/*
 * Animates a FrameLayout's height between zero and a given height while it shows one given view,
 * to collapse or expand it. setType picks the direction before the animation starts.
 */
package com.lordalio.datahub.common;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.FrameLayout;

public class CustomAnimation extends Animation {

    private int _actualHeight;
    private boolean _isOpen;
    private View _extendedView;
    private FrameLayout _frameLayout;

    public CustomAnimation(View extendedView, FrameLayout frameLayout, int actualHeight, int duration) {
        setDuration(duration);
        _extendedView = extendedView;
        _frameLayout = frameLayout;
        _actualHeight = actualHeight;
    }

    public void setType(boolean isOpen) {
        this._isOpen = isOpen;
    }

    public void setNewDuration(int duration) {
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        super.applyTransformation(interpolatedTime, t);
        int newHeight = 0;
        if (_isOpen) {
            // When _isOpen is true, the height shrinks from full to zero; otherwise it grows from
            // zero. With an _actualHeight of 200 at time 0.25, opening gives 150 and closing gives
            // 50.
            newHeight = (int) (_actualHeight * (1 - interpolatedTime));
        } else {
            newHeight = (int) (_actualHeight * (interpolatedTime));
        }

        // Every frame clears the layout and adds the view again, so the FrameLayout ends up
        // holding only _extendedView. This assumes the view has no other parent.
        _frameLayout.removeAllViews();
        _frameLayout.addView(_extendedView);
        // This needs the FrameLayout to already have layout params; requestLayout then applies the
        // new height.
        _frameLayout.getLayoutParams().height = newHeight;
        _frameLayout.requestLayout();
    }

    @Override
    public void initialize(int width, int height, int parentWidth, int parentHeight) {
        super.initialize(width, height, parentWidth, parentHeight);
    }

    @Override
    public boolean willChangeBounds() {
        // Returning true tells the framework that this animation changes the view's bounds on
        // every frame.
        return true;
    }
}
