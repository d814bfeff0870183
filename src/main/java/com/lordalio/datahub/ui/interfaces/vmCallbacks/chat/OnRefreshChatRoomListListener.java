package com.lordalio.datahub.ui.interfaces.vmCallbacks.chat;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnRefreshChatRoomListListener {
    /**
     * Result data plus a flag telling the listener whether to show its loader while it reloads.
     */
    void onRefreshChatRoomList(NotificationResultData notificationResultData, boolean showLoading);
}
