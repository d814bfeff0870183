// Stand-in for MPAndroidChart's Legend (no registry here serves MPAndroidChart).
package com.github.mikephil.charting.components;

public class Legend extends ComponentBase {
}
