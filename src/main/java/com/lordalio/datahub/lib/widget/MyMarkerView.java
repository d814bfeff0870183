/*
 * A chart marker that fills four text rows from the highlighted entry and opens a temperature
 * detail screen from its button. refreshContent records the entry's SelectedPosition. The button's
 * click handler sends that position, together with the whole chart data list given at
 * construction, to StartActivity, ignoring clicks within 1.5 s of the last accepted one.
 * onTouchEvent turns a press shorter than 200 ms into a button click. draw stores drawingPosX and
 * drawingPosY, the button's position in chart coordinates, in public fields.
 */
package com.lordalio.datahub.lib.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.LocustraxxMapData;
import com.lordalio.datahub.datamodel.LocustraxxResultData;
import com.lordalio.datahub.ui.StartActivity;
import com.github.mikephil.charting.components.MarkerView;
import com.github.mikephil.charting.data.CandleEntry;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;
import com.github.mikephil.charting.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;

public class MyMarkerView extends MarkerView {

    private final TextView tvTemperature, tvStatus, tvLocation, tvDesc;
    private final Button viewDetailsButton;
    public MPPointF mOffset;
    public float drawingPosX, drawingPosY;
    /**
     * Milliseconds of elapsedRealtime that must pass between accepted detail clicks.
     */
    private static final long MIN_CLICK_INTERVAL = 1500;
    /**
     * Set by refreshContent from the entry's data; stays at its last value when a CandleEntry is
     * shown.
     */
    private int _position = 0;

    public MyMarkerView(Context context, int layoutResource, final ArrayList<LocustraxxResultData> chartData) {
        super(context, layoutResource);
        tvTemperature = findViewById(R.id.tvTemperature);
        tvStatus = findViewById(R.id.tvStatus);
        tvLocation = findViewById(R.id.tvLocation);
        tvDesc = findViewById(R.id.tvDesc);
        viewDetailsButton = findViewById(R.id.viewDetailsButton);

        viewDetailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Example: a click at 10,000 ms after one accepted at 9,000 ms has a gap of 1,000
                // < 1,500 and is dropped.
                if (SystemClock.elapsedRealtime() - _lastClickTime < MIN_CLICK_INTERVAL) {
                    return;
                }

                _lastClickTime = SystemClock.elapsedRealtime();
                LocustraxxMapData dataToSend = new LocustraxxMapData();
                // The same list passed to the constructor, sent whole; Position selects the entry
                // within it.
                dataToSend.ChartDataList = chartData;
                dataToSend.Position = _position;

                StartActivity.startActivity(StartActivity.ActivityType.temperatureDetailActivity,
                        R.string.awb_temperature_detail_title, null, dataToSend, Intent.FLAG_ACTIVITY_SINGLE_TOP);

            }
        });
    }
    /**
     * Starts at 0, so the first click passes once elapsedRealtime exceeds 1,500 ms.
     */
    private long _lastClickTime = 0;

    // callbacks every time the MarkerView is redrawn, can be used to update the
    // content (user-interface)
    @Override
    public void refreshContent(Entry e, Highlight highlight) {

        if (e instanceof CandleEntry) {

            CandleEntry candleEntry = (CandleEntry) e;

            tvTemperature.setText("Temperature: " + Utils.formatNumber(candleEntry.getHigh(), 0, true));
            tvStatus.setText("Status: ");
            tvLocation.setText("Location: ");

        } else {

            // Non-candle entries must carry a LocustraxxResultData as data; other data throws
            // ClassCastException, and null data throws NullPointerException on the next line.
            LocustraxxResultData mapData = (LocustraxxResultData) e.getData();
            _position = mapData.SelectedPosition;
            tvTemperature.setText("Temperature: " + Utils.formatNumber(e.getY(), 0, true) + (mapData.IsFahrenheit ? "\u00B0F" : "\u00B0C"));
            tvStatus.setText("Status: " + mapData.MonitorStatusResolved);
            tvLocation.setText("Location: " + mapData.streetAddress);
            // Null and empty descriptions both show the fallback text.
            String description = mapData.Descriptions == null || mapData.Descriptions.isEmpty() ? "No description" : mapData.Descriptions;
            tvDesc.setText("Desc: " + description);
        }

        // this will perform necessary layouting
        super.refreshContent(e, highlight);
    }

    @Override
    public MPPointF getOffset() {
        // Each offset divides a marker dimension by how many button-sized pieces fit in it,
        // rounded. Example: a 300 px wide marker with a 100 px button gives ratio 3, so the x
        // offset is -100, one button width to the left.
        final float widthRatio = this.getWidth() / (float) viewDetailsButton.getWidth();
        final float heightRatio = this.getHeight() / (float) viewDetailsButton.getHeight();
        final float roundedWidthRatio = Math.round(widthRatio);
        final float roundedHeightRatio = Math.round(heightRatio);
        mOffset = new MPPointF(-(getWidth()/roundedWidthRatio), -(getHeight()/roundedHeightRatio));

        return mOffset;
    }

    private long startClickTime;
    private static final int MAX_CLICK_DURATION = 200;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Wall-clock time marks the press start, which ACTION_UP compares against.
                startClickTime = Calendar.getInstance().getTimeInMillis();
                break;
            }
            case MotionEvent.ACTION_UP: {
                long clickDuration = Calendar.getInstance().getTimeInMillis() - startClickTime;
                // Example: down at 1,000 ms and up at 1,150 ms gives 150 < 200, so the button's
                // listener runs.
                if (clickDuration < MAX_CLICK_DURATION) {
                    viewDetailsButton.performClick();
                }
            }
        }
        // The event still goes to the default handling after the tap check.
        return super.onTouchEvent(event);
    }

    @Override
    public void draw(Canvas canvas, float posX, float posY) {
        // Markers with posY of 150 or less are drawn at y 300 instead, and the recorded
        // drawingPos follows the y they are drawn at.
        if (posY > 150) {
            super.draw(canvas, posX, posY);
        } else {
            posY = 300f;
            super.draw(canvas, posX, posY);
        }
        // The offset is taken at the possibly moved y, so it matches where super.draw placed the
        // marker.
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        // The marker's drawn origin (pos plus offset) plus the button's x within the marker gives
        // the button's left edge in chart coordinates.
        drawingPosX = posX + viewDetailsButton.getX() + offset.x;
        drawingPosY = posY + viewDetailsButton.getY() + offset.y;
    }
}
