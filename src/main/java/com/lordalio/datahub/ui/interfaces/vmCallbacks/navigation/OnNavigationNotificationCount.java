package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

public interface OnNavigationNotificationCount {
    /**
     * Both counts are passed so a listener can compare the old and new values.
     */
    void onNotificationCountChanges(int previousCount, int currentCount);
}
