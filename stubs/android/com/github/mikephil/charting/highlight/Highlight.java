// Stand-in for MPAndroidChart's Highlight (no registry here serves MPAndroidChart): the selected value and its data set.
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float _x;
    private final float _y;
    private final int _dataSetIndex;

    public Highlight(float x, float y, int dataSetIndex) {
        _x = x;
        _y = y;
        _dataSetIndex = dataSetIndex;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public int getDataSetIndex() {
        return _dataSetIndex;
    }
}
