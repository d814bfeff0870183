// Stand-in for MPAndroidChart's AxisBase (no registry here serves MPAndroidChart): an axis's label step and formatter.
package com.github.mikephil.charting.components;

import com.github.mikephil.charting.formatter.ValueFormatter;

public abstract class AxisBase extends ComponentBase {
    private float _granularity = 1;
    private ValueFormatter _valueFormatter = new ValueFormatter() {
    };

    public void setGranularity(float granularity) {
        _granularity = granularity;
    }

    public float getGranularity() {
        return _granularity;
    }

    public void setValueFormatter(ValueFormatter formatter) {
        _valueFormatter = formatter;
    }

    public ValueFormatter getValueFormatter() {
        return _valueFormatter;
    }
}
