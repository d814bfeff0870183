// Stand-in for MPAndroidChart's XAxis (no registry here serves MPAndroidChart): its labels are drawn below the chart.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private float _labelRotationAngle;

    public enum XAxisPosition {
        /**
         * Unlike MPAndroidChart, there are no TOP or inside positions.
         */
        BOTTOM
    }

    // Below the chart is the only place the labels are drawn.
    public void setPosition(XAxisPosition position) {
    }

    public void setLabelRotationAngle(float angle) {
        _labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return _labelRotationAngle;
    }
}
