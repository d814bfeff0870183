package com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard;

/**
 * General interface to allow callbacks from the activity regarding tab changing
 */
public interface OnTabSelectedListener {
    /**
     * Receives a tab id, not a position, so ids must match the implementer's tabs.
     */
    void onTabSelected(int tabId);
}
