// Stand-in for MPAndroidChart's LineDataSet (no registry here serves MPAndroidChart): the entries of one line and how it is drawn.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineDataSet {
    private final List<Entry> _entries;
    private boolean _drawValues = true;
    private int _circleColor = 0xff000000;
    private float _lineWidth = 1;
    private int _color = 0xff000000;
    private int _valueTextColor = 0xff000000;

    public LineDataSet(List<Entry> entries, String label) {
        _entries = entries != null ? entries : new ArrayList<Entry>();
    }

    public List<Entry> getEntries() {
        return _entries;
    }

    // The entry whose x lies nearest to the given x, or null when there are none.
    public Entry getEntryForXValue(float x) {
        Entry nearest = null;
        for (Entry e : _entries) {
            if (nearest == null || Math.abs(e.getX() - x) < Math.abs(nearest.getX() - x)) {
                nearest = e;
            }
        }
        return nearest;
    }

    public void setDrawValues(boolean enabled) {
        _drawValues = enabled;
    }

    public boolean isDrawValuesEnabled() {
        return _drawValues;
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

    public void setValueTextColor(int color) {
        _valueTextColor = color;
    }

    public int getValueTextColor() {
        return _valueTextColor;
    }
}
