// Stand-in for MPAndroidChart's Utils (no registry here serves MPAndroidChart): number formatting and dp to pixels.
package com.github.mikephil.charting.utils;

import android.content.res.Resources;

import java.text.NumberFormat;

public final class Utils {
    public static String formatNumber(float number, int digitCount, boolean separateThousands) {
        NumberFormat format = NumberFormat.getNumberInstance();
        format.setGroupingUsed(separateThousands);
        format.setMinimumFractionDigits(digitCount);
        format.setMaximumFractionDigits(digitCount);
        return format.format(number);
    }

    /**
     * Needs no Utils.init call, unlike MPAndroidChart, which returns dp unchanged before init.
     */
    public static float convertDpToPixel(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density;
    }
}
