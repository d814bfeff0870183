package com.lordalio.datahub.ui.interfaces.vmCallbacks.chat;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnRefreshChatRoomListListener {
    /**
     * Same shape as OnAddChatListListener: result data plus a select-first flag.
     */
    void onRefreshChatRoomList(NotificationResultData notificationResultData, boolean shouldSelectFirst);
}
