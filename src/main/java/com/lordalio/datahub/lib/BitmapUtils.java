/*
 * Builds GradientDrawables filled with one colour, with all four corners, only the top two, or
 * only the bottom two rounded by the same radius.
 */
package com.lordalio.datahub.lib;

import android.graphics.drawable.GradientDrawable;

/**
 * Solid colour backgrounds with rounded corners.
 */
public class BitmapUtils {

    public static GradientDrawable getRoundCornersColorDrawable(int radius, int color) {
        return getColorDrawable(new float[]{radius, radius, radius, radius, radius, radius, radius, radius}, color);
    }

    public static GradientDrawable getRoundTopCornersColorDrawable(int radius, int color) {
        // A radius of 8 gives {8,8,8,8,0,0,0,0}: the top left and top right corners are round, and
        // the bottom right and bottom left stay square; the radius is in pixels.
        return getColorDrawable(new float[]{radius, radius, radius, radius, 0, 0, 0, 0}, color);
    }

    public static GradientDrawable getRoundBottomCornersColorDrawable(int radius, int color) {
        return getColorDrawable(new float[]{0, 0, 0, 0, radius, radius, radius, radius}, color);
    }

    // Radii go clockwise from the top left corner, two values per corner.
    private static GradientDrawable getColorDrawable(float[] radii, int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        drawable.setCornerRadii(radii);
        return drawable;
    }
}
