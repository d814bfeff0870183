// Stand-in for MPAndroidChart's Description (no registry here serves MPAndroidChart).
package com.github.mikephil.charting.components;

public class Description extends ComponentBase {
}
