// Stand-in for MPAndroidChart's YAxis (no registry here serves MPAndroidChart).
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
