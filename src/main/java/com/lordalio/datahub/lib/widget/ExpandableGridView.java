/*
 * A GridView that, when its layout height is wrap_content, measures against an AT_MOST spec with a
 * very large size instead of the parent's spec. This makes it report the height of all rows rather
 * than a scrollable window. Any other height uses the incoming spec.
 */
package com.lordalio.datahub.lib.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;

public class ExpandableGridView extends GridView {

	public ExpandableGridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public ExpandableGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ExpandableGridView(Context context) {
		super(context);
	}

	/**
	 * The large size is shifted right by two so it fits below the two mode bits of a MeasureSpec;
	 * getLayoutParams must be non-null by measure time.
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With wrap_content the grid is measured tall enough to show all its rows.
		super.onMeasure(widthMeasureSpec,
		                this.getLayoutParams().height == ViewGroup.LayoutParams.WRAP_CONTENT
		                        ? View.MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, View.MeasureSpec.AT_MOST)
		                        : heightMeasureSpec);

	}
}
