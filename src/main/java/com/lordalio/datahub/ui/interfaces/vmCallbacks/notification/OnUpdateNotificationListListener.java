package com.lordalio.datahub.ui.interfaces.vmCallbacks.notification;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnUpdateNotificationListListener {
    /**
     * showLoading asks for the loader if the list reloads; isFcmNotification tells a push that
     * came through FCM from one that came over the chat socket.
     */
    void onUpdateNotificationList(NotificationResultData notificationResultData, boolean showLoading, boolean isFcmNotification);
}
