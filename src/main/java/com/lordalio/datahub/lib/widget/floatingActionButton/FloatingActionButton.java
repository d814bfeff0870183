/*
 * An ImageButton clipped to an oval through RoundedImageView.clipToOval; the one-argument
 * constructor passes a null attribute set so the button can be built in code.
 */
package com.lordalio.datahub.lib.widget.floatingActionButton;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

import com.lordalio.datahub.lib.widget.RoundedImageView;

/**
 * A round image button, one entry of a FloatingActionMenu.
 */
public class FloatingActionButton extends ImageButton {

    public FloatingActionButton(Context context) {
        this(context, null);
    }

    public FloatingActionButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        RoundedImageView.clipToOval(this);
    }
}
