/*
 * Animates a view's layout height from its current layout-param value to a target. Each frame
 * rewrites the shared params object and requests a new layout.
 */
package com.lordalio.datahub.common;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {

    private ViewGroup.LayoutParams _params;

    private float _fromHeight;

    private float _toHeight;

    private float _fromWidth;

    private float _toWidth;

    private View _view;

    private long _duration;

    public ResizeAnimation(View view, float toHeight, long duration) {
        _view = view;
        _params = view.getLayoutParams();
        _toHeight = toHeight;
        _fromHeight = _params.height;
        _duration = duration;
        setDuration(duration);
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        if (_toHeight >= 0) {
            // Linear blend: going from 100 to 300 at interpolatedTime 0.5 gives 100 + 200 * 0.5 =
            // 200. A negative target leaves the height untouched.
            _params.height = (int) (_fromHeight + (_toHeight - _fromHeight) * interpolatedTime);
        }
        _view.requestLayout();
    }
}
