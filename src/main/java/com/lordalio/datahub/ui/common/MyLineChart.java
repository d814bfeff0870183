package com.lordalio.datahub.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lordalio.datahub.R;
import com.lordalio.datahub.lib.widget.MyMarkerView;
import com.github.mikephil.charting.charts.LineChart;

/**
 * Line chart whose marker is only drawn on the canvas, so a touch on the marker's details button
 * (where MyMarkerView.draw records it) is handed to the marker instead of selecting a value.
 */
public class MyLineChart extends LineChart {
    private boolean _isMarkerTouch;

    public MyLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            _isMarkerTouch = isOnMarkerButton(event.getX(), event.getY());
        }
        if (_isMarkerTouch) {
            getMarker().onTouchEvent(event);
            return true;
        }
        return super.onTouchEvent(event);
    }

    private boolean isOnMarkerButton(float x, float y) {
        if (getHighlight() == null || !(getMarker() instanceof MyMarkerView)) {
            return false;
        }
        MyMarkerView marker = (MyMarkerView) getMarker();
        View button = marker.findViewById(R.id.viewDetailsButton);
        return x >= marker.drawingPosX && x <= marker.drawingPosX + button.getWidth()
                && y >= marker.drawingPosY && y <= marker.drawingPosY + button.getHeight();
    }
}
