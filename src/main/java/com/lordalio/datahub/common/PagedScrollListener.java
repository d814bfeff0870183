package com.lordalio.datahub.common;

import android.widget.AbsListView;

/**
 * Endless-scroll trigger: onLoadMore fires once the last visible item comes within
 * visibleThreshold of the end. It then stays quiet until onLoaded is called and the item count
 * grows.
 */
public abstract class PagedScrollListener implements AbsListView.OnScrollListener {

    // default is zero reaching bottom
    private int visibleThreshold = 0;
    // The current offset index of data you have loaded
    private int currentPage = 0;
    // The total number of items in the dataset after the last load
    private int previousTotalItemCount = 0;
    // True if we are still waiting for the last set of data to load.
    private boolean loading = true;
    // Sets the starting page index
    private int startingPageIndex = 0;

    /**
     * Cleared when onLoadMore fires, and only onLoaded sets it again, so a load that never calls
     * onLoaded stops all further paging.
     */
    public boolean loaded = true;

    public PagedScrollListener() {
    }

    public PagedScrollListener(int visibleThreshold) {
        this.visibleThreshold = visibleThreshold;
    }

    public PagedScrollListener(int visibleThreshold, int startPage) {
        this.visibleThreshold = visibleThreshold;
        this.startingPageIndex = startPage;
        this.currentPage = startPage;
    }

    // This happens many times a second during a scroll, so be wary of the code you place here.
    // We are given a few useful parameters to help us work out if we need to load some more data,
    // but first we check if we are waiting for the previous load to finish.
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // If the total item count has dropped, assume the
        // list is invalidated and should be reset back to initial state
        if (totalItemCount < previousTotalItemCount) {
            this.currentPage = this.startingPageIndex;
            this.previousTotalItemCount = totalItemCount;
            // An empty list re-arms loading, so the first rows to arrive count as a loaded page.
            if (totalItemCount == 0) {
                this.loading = true;
            }
        }
        // If it’s still loading, we check to see if the dataset count has
        // changed, if so we conclude it has finished loading and update the current page
        if (loading && (totalItemCount > previousTotalItemCount)) {
            loading = false;
            previousTotalItemCount = totalItemCount;
            // Since loading starts true, the first non-empty count already advances the page; for
            // example, startPage 0 becomes 1.
            currentPage++;

            System.out.println("------------ onScroll: currentPage = " + String.format("%d", currentPage) + " ------------");
        }

        // Example: with total 40, visible 10 and threshold 5, this fires once firstVisibleItem
        // reaches 25.
        if (this.loaded && (!loading && (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold))) {
            System.out.println("------------ onScroll: onLoadMore: currentPage = " + String.format("%d", currentPage) + " ------------");
            loaded = false;
            onLoadMore(currentPage, totalItemCount);
        }
    }

    // Defines the process for actually loading more data based on page
    public abstract void onLoadMore(int page, int totalItemsCount);

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        // Don't take any action on changed
    }

    public void onLoaded() {
        this.loading = true;
        this.loaded = true;
    }

    public void setCorrectPageNumber(int totalCount, int dataCount) {
        // Integer division, so dataCount must be nonzero. Example: 45 items at 20 per page gives 1
        // with remainder 5, so currentPage becomes 2; 40 items gives 1.
        int correctPageNumber = totalCount / dataCount - 1;
        System.out.println("------------ correction page number: totalItems = " + String.format("%d", totalCount) + " ------------");
        System.out.println("------------ correction page number: dataCountInOnePage = " + String.format("%d", dataCount) + " ------------");
        System.out.println("------------ correction page number: correctPageNumber = " + String.format("%d", correctPageNumber) + " ------------");
        System.out.println("------------ correction page number: currentPage = " + String.format("%d", currentPage) + " ------------");

        if (totalCount % dataCount != 0) {
            currentPage = correctPageNumber + 1;
        } else if (currentPage != correctPageNumber) {
            currentPage = correctPageNumber;

            System.out.println("------------ correction page number: currentPage nubmer changed to " + String.format("%d", currentPage) + " ------------");
        }
    }
}
