package com.lordalio.datahub.ui.common;

import android.widget.AbsListView;
import android.widget.Adapter;
import android.widget.HeaderViewListAdapter;

/**
 * Asks for the next page when a list nears its end. The server pages by offset, so the offset is
 * the number of rows loaded so far (footers such as the loading view do not count). Each offset
 * is asked for once until reset() is called.
 */
public abstract class EndlessListViewOnScrollListener implements AbsListView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private int _lastOffset = 0;

    public abstract void onLoadMore(int offset, boolean showLoading);

    public abstract boolean isDataLoading();

    public void reset() {
        _lastOffset = 0;
    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem, final int visibleItemCount, final int totalItemCount) {
        // isDataLoading() adds or removes the list's loading footer; ListView calls onScroll in its own
        // layout pass, where that change would leave a row the adapter no longer has, so it runs after it.
        view.post(new Runnable() {
            @Override
            public void run() {
                loadMoreIfNearEnd(view, firstVisibleItem, visibleItemCount, totalItemCount);
            }
        });
    }

    private void loadMoreIfNearEnd(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (firstVisibleItem + visibleItemCount + VISIBLE_THRESHOLD < totalItemCount || isDataLoading())
            return;
        Adapter adapter = view.getAdapter();
        if (adapter instanceof HeaderViewListAdapter)
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        int offset = adapter == null ? 0 : adapter.getCount();
        if (offset > _lastOffset) {
            _lastOffset = offset;
            onLoadMore(offset, false);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }
}
