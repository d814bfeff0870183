package com.lordalio.datahub.ui.interfaces.vmCallbacks.notification;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnUpdateNotificationListListener {
    /**
     * didSelectFirst is passed separately from shouldSelectFirst, so requesting and actually
     * selecting can differ.
     */
    void onUpdateNotificationList(NotificationResultData notificationResultData, boolean shouldSelectFirst, boolean didSelectFirst);
}
