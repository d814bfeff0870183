package com.lordalio.datahub.ui.interfaces.vmCallbacks.chat;

import com.lordalio.datahub.datamodel.NotificationResultData;

public interface OnAddChatListListener {
    /**
     * shouldSelectFirst is passed alongside the data so the listener can decide selection with it.
     */
    void onAddChatList(NotificationResultData notificationResultData, boolean shouldSelectFirst);
}
