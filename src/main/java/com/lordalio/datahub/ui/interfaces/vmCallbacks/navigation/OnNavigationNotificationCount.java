package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

public interface OnNavigationNotificationCount {
    /**
     * Passes the chat count first, then the notification count.
     */
    void onNotificationCountChanges(int chatCount, int notificationCount);
}
