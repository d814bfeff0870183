// Stand-in for MPAndroidChart's XAxis (no registry here serves MPAndroidChart).
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
    private XAxisPosition _position = XAxisPosition.TOP;
    private float _labelRotationAngle;

    public enum XAxisPosition {
        TOP,
        BOTTOM
    }

    public void setPosition(XAxisPosition position) {
        _position = position;
    }

    public XAxisPosition getPosition() {
        return _position;
    }

    public void setLabelRotationAngle(float angle) {
        _labelRotationAngle = angle;
    }

    public float getLabelRotationAngle() {
        return _labelRotationAngle;
    }
}
