package com.lordalio.datahub.common.swipeListItem;

import java.util.List;

/**
 * 侧滑可以用得几个方法
 */
public interface SwipeItemMangerInterface {

    /**
     * @return current mode, see the Attributes.Mode.
     */
    Attributes.Mode getMode();

    /**
     * @param mode Attributes.Mode.
     */
    void setMode(Attributes.Mode mode);

    /**
     * Opens and closes by adapter position rather than by layout instance.
     */
    void openItem(int position);

    void closeItem(int position);

    /**
     * @param layout the layout to keep open.
     */
    void closeAllExcept(SwipeLayout layout);

    /**
     * Closes every open item, while closeAllExcept leaves one layout open.
     */
    void closeAllItems();

    void removeShownLayouts(SwipeLayout layout);



    /**
     * return the open items position.
     */
    List<Integer> getOpenItems();

    /**
     * return the open items SwipeLayout.
     */
    List<SwipeLayout> getOpenLayouts();

    /**
     * whether the item at position is open
     */
    boolean isOpen(int position);
}
