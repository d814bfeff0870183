package com.lordalio.datahub.common.swipeListItem;

/**
 * Adapters with swipeable rows implement this; each row position maps to one swipe layout resource
 * id.
 */
public interface SwipeAdapterInterface {

    /**
     * @param position which position, in ListView-like widget, it should be position exclude header views and footer views.
     * @return return the resource id of the swipe whole layout.
     */
    int getSwipeLayoutResourceId(int position);


    /**
     * notify dataset changed.
     */
    void notifyDatasetChanged();
}
