// Stand-in for MPAndroidChart's LineData (no registry here serves MPAndroidChart): the lines of a chart.
package com.github.mikephil.charting.data;

import java.util.Arrays;
import java.util.List;

public class LineData {
    private final List<LineDataSet> _dataSets;

    public LineData(LineDataSet... dataSets) {
        // Fixed size: adding to this list throws.
        _dataSets = Arrays.asList(dataSets);
    }

    public List<LineDataSet> getDataSets() {
        return _dataSets;
    }
}
