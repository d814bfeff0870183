// Stand-in for MPAndroidChart's LineDataSet (no registry here serves MPAndroidChart): the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.List;

public class LineDataSet {
    private final List<Entry> _entries;
    private int _circleColor = 0xff000000;
    private float _lineWidth = 1;
    private int _color = 0xff000000;

    public LineDataSet(List<Entry> entries, String label) {
        // The label is dropped, unlike MPAndroidChart, which keeps it for getLabel and the legend.
        _entries = entries;
    }

    public List<Entry> getEntries() {
        return _entries;
    }

    // The values are never written beside their points, so neither setting changes the drawing.
    public void setDrawValues(boolean enabled) {
    }

    public void setValueTextColor(int color) {
    }

    public void setCircleColor(int color) {
        _circleColor = color;
    }

    public int getCircleColor() {
        return _circleColor;
    }

    // In dp.
    public void setLineWidth(float width) {
        _lineWidth = width;
    }

    public float getLineWidth() {
        return _lineWidth;
    }

    public void setColor(int color) {
        _color = color;
    }

    public int getColor() {
        return _color;
    }
}
