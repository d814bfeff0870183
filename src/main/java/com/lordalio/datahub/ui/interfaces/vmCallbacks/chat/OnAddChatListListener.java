package com.lordalio.datahub.ui.interfaces.vmCallbacks.chat;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnAddChatListListener {
    /**
     * reloadChat asks the listener to load the chat again instead of adding the message itself.
     */
    void onAddChatList(NotificationResultData notificationResultData, boolean reloadChat);
}
