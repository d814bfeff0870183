/*
 * Converts a fixed set of dp and sp values to whole pixels with TypedValue and keeps them in one
 * shared instance. getInstance with a context must run first. Before that, the no-argument
 * getInstance returns null.
 */
package com.lordalio.datahub.lib;

import android.content.Context;
import android.util.DisplayMetrics;
import android.util.TypedValue;

/**
 * Sizes in pixels for the screen's density, built once from the application's resources.
 */
public class Dimen {
    private static Dimen instance;

    public int size_5;
    public int size_10;
    public int size_20;
    public int size_25;
    public int size_30;
    public int size_35;
    public int size_40;
    public int size_55;
    public int size_70;
    public int size_120;
    public int size_280;
    public int fontSize_14;
    public int fontSize_20;

    private Dimen(Context context) {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        size_5 = dp(metrics, 5);
        size_10 = dp(metrics, 10);
        size_20 = dp(metrics, 20);
        size_25 = dp(metrics, 25);
        size_30 = dp(metrics, 30);
        size_35 = dp(metrics, 35);
        size_40 = dp(metrics, 40);
        size_55 = dp(metrics, 55);
        size_70 = dp(metrics, 70);
        size_120 = dp(metrics, 120);
        size_280 = dp(metrics, 280);
        // Sp values also follow the user's font scale setting, not only the screen density.
        fontSize_14 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, metrics);
        fontSize_20 = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20, metrics);
    }

    private static int dp(DisplayMetrics metrics, int value) {
        // The cast drops the fraction; for example, 5 dp at density 1.5 is 7.5 and becomes 7.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, metrics);
    }

    public static Dimen getInstance(Context context) {
        if (instance == null)
            instance = new Dimen(context.getApplicationContext());
        return instance;
    }

    public static Dimen getInstance() {
        return instance;
    }
}
