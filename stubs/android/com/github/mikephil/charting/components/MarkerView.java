// Stand-in for MPAndroidChart's MarkerView (no registry here serves MPAndroidChart): the inflated layout drawn at the selected value.
package com.github.mikephil.charting.components;

import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.utils.MPPointF;

public class MarkerView extends RelativeLayout {
    private LineChart _chart;

    public MarkerView(Context context, int layoutResource) {
        super(context);
        // The view is not measured or laid out here, unlike MPAndroidChart, which does both right
        // after inflating; its size stays zero until refreshContent runs.
        LayoutInflater.from(context).inflate(layoutResource, this);
    }

    public void setChartView(LineChart chart) {
        _chart = chart;
    }

    // Where the marker's top left lies from the point it marks.
    public MPPointF getOffset() {
        return new MPPointF(0, 0);
    }

    // The offset, moved so that the marker stays inside the chart.
    public MPPointF getOffsetForDrawingAtPoint(float posX, float posY) {
        MPPointF offset = getOffset();
        if (_chart != null) {
            offset.x = Math.max(-posX, Math.min(offset.x, _chart.getWidth() - posX - getWidth()));
            offset.y = Math.max(-posY, Math.min(offset.y, _chart.getHeight() - posY - getHeight()));
        }
        return offset;
    }

    // Called with the selected value once its content is set: lays the marker out at its own size.
    public void refreshContent(Entry e, Highlight highlight) {
        int unspecified = MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        measure(unspecified, unspecified);
        layout(0, 0, getMeasuredWidth(), getMeasuredHeight());
    }

    public void draw(Canvas canvas, float posX, float posY) {
        MPPointF offset = getOffsetForDrawingAtPoint(posX, posY);
        int saved = canvas.save();
        canvas.translate(posX + offset.x, posY + offset.y);
        draw(canvas);
        canvas.restoreToCount(saved);
    }
}
