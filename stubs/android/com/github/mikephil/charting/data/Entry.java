// Stand-in for MPAndroidChart's Entry (no registry here serves MPAndroidChart): one point with the data it stands for.
package com.github.mikephil.charting.data;

public class Entry {
    /**
     * Unlike MPAndroidChart's, x and y cannot change.
     */
    private final float _x;
    private final float _y;
    private final Object _data;

    public Entry(float x, float y, Object data) {
        _x = x;
        _y = y;
        _data = data;
    }

    public float getX() {
        return _x;
    }

    public float getY() {
        return _y;
    }

    public Object getData() {
        return _data;
    }
}
