// Stand-in for MPAndroidChart's CandleEntry (no registry here serves MPAndroidChart): a point with a high and a low.
package com.github.mikephil.charting.data;

public class CandleEntry extends Entry {
    private final float _high;

    /**
     * No open or close, unlike MPAndroidChart.
     */
    public CandleEntry(float x, float high, float low) {
        super(x, (high + low) / 2, null);
        _high = high;
    }

    public float getHigh() {
        return _high;
    }
}
