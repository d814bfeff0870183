/*
 * A Google MapView that, on ACTION_DOWN, asks the view three levels up its parent chain to stop
 * intercepting touch events, so that ancestor leaves the gesture to the map. On ACTION_UP it lets
 * interception resume. Every event is then dispatched to the map as usual.
 */
package com.lordalio.datahub.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.gms.maps.GoogleMapOptions;
import com.google.android.gms.maps.MapView;

public class CustomMapView extends MapView {

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Disallow the enclosing ancestor to intercept touch events.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Needs at least three ancestors; a null getParent() at any level throws here.
                this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(true);

                break;

            case MotionEvent.ACTION_UP:
                // Allow the enclosing ancestor to intercept touch events.
                this.getParent().getParent().getParent().requestDisallowInterceptTouchEvent(false);

                break;
        }

        return super.dispatchTouchEvent(event);
    }

    public CustomMapView(Context context) {
        super(context);
    }

    public CustomMapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomMapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomMapView(Context context, GoogleMapOptions options) {
        super(context, options);
    }
}
