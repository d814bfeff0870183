/*
 * Makes a view round by giving it an outline provider that describes an oval of the view's own
 * size, then clipping to that outline; FloatingActionButton reuses clipToOval.
 */
package com.lordalio.datahub.lib.widget;

import android.content.Context;
import android.graphics.Outline;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewOutlineProvider;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * ImageView that shows its picture inside a circle, as for the user's avatar.
 */
public class RoundedImageView extends AppCompatImageView {

    public RoundedImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        clipToOval(this);
    }

    /** Clips the view, and its shadow, to the oval of its bounds. */
    public static void clipToOval(View view) {
        view.setOutlineProvider(new ViewOutlineProvider() {
            @Override
            public void getOutline(View view, Outline outline) {
                // The size is read each time the outline is requested, so the oval follows layout
                // changes; a square view gives a circle.
                outline.setOval(0, 0, view.getWidth(), view.getHeight());
            }
        });
        view.setClipToOutline(true);
    }
}
