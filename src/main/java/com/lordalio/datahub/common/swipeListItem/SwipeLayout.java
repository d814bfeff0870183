/*
 * A plain FrameLayout with the two usual view constructors, so it can be created in code or
 * inflated from XML.
 */
package com.lordalio.datahub.common.swipeListItem;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * The row layout that SwipeItemMangerInterface opens and closes.
 */
public class SwipeLayout extends FrameLayout {

    public SwipeLayout(Context context) {
        super(context);
    }

    public SwipeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
