package com.lordalio.datahub.ui.common.loadingview;

import android.content.Context;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.lordalio.datahub.R;
import com.lordalio.datahub.lib.Dimen;

/**
 * List footer shown while the next page loads: a small spinner in the middle of a row.
 */
public class LoadingView extends FrameLayout {

    public LoadingView(Context context) {
        super(context);
        setId(R.id.loading_paging_view);
        int padding = Dimen.getInstance(context).size_10;
        setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        addView(progressBar, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER));
    }
}
