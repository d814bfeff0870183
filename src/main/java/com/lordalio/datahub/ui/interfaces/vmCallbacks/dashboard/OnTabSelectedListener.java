package com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard;

/**
 * General interface to allow callbacks from the activity regarding tab changing
 */
public interface OnTabSelectedListener {
    /**
     * Receives the tab's position, or -1 while the map's panel is fully expanded.
     */
    void onTabSelected(int tabIndex);
}
