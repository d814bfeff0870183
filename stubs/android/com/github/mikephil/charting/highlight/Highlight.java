// Stand-in for MPAndroidChart's Highlight (no registry here serves MPAndroidChart): a value selected on the chart.
package com.github.mikephil.charting.highlight;

/**
 * Holds nothing, unlike MPAndroidChart's Highlight, which carries the x, y and data set index.
 */
public class Highlight {
}
