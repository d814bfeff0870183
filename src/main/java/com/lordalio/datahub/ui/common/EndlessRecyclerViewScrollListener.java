package com.lordalio.datahub.ui.common;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Asks for the next page when a RecyclerView nears its end. The offset is the number of items
 * loaded so far, and each offset is asked for once until reset() is called.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager _layoutManager;
    private int _lastOffset = 0;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        _layoutManager = layoutManager;
    }

    public abstract void onLoadMore(int offset, boolean reload);

    public abstract boolean isDataLoading();

    public void reset() {
        _lastOffset = 0;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        int offset = _layoutManager.getItemCount();
        if (_layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD < offset || isDataLoading())
            return;
        if (offset > _lastOffset) {
            _lastOffset = offset;
            onLoadMore(offset, false);
        }
    }
}
