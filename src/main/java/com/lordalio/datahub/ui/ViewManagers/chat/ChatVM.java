/*
 * Runs a chat screen for one notification thread, whose NotificationResultData comes from the
 * activity's intent extras. Messages are fetched in pages of 10 through
 * DataHelper.GetNotificationData into _data, which backs a reversed RecyclerView, so index 0 is
 * the newest message and sits at the bottom. Scrolling asks the endless scroll listener for more
 * pages, which calls loadChatDataAsync, and _isDataLoading keeps two page requests from
 * overlapping. Sending serializes a new item with Gson and writes it over the shared TCP client.
 * Replies come back through onAddChatList, which either inserts the message locally or triggers a
 * reload of the newest page.
 */
package com.lordalio.datahub.ui.ViewManagers.chat;

import android.content.Context;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.ViewManagers.navigation.NavigationVM;
import com.lordalio.datahub.ui.adapter.ChatListAdapter;
import com.lordalio.datahub.ui.common.EndlessRecyclerViewScrollListener;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.chat.OnAddChatListListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;
import com.google.gson.Gson;

import java.util.ArrayList;

/**
 * The screen also implements OnAddChatListListener, so the message pipeline can push both the
 * user's own echoed messages and incoming ones into this list.
 */
public class ChatVM extends ViewManagerBase implements OnAddChatListListener {
    private RecyclerView _lvChat;
    private ImageButton _ibSendMessage;
    private EditText _etMessage;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LinearLayout _llNoChat;
    private LinearLayout _llTypeRoot;
    private LinearLayout _llHasChat;

    private ChatListAdapter _adapter;
    private ArrayList<NotificationResultData> _data;
    private NotificationResultData _notificationResultData;
    /**
     * Holds the row count of the last successful response, not an offset; -1 means no response has
     * arrived yet.
     */
    private int _lastOffset = -1;
    private EndlessRecyclerViewScrollListener _pagedScrollListener;
    private boolean _isDataLoading;
    private Vibrator _vibrator;
    private boolean isSendMessagePressed;

    /**
     * loadContent must run before initialize, because initialize looks up every view in
     * _currentView.
     */
    public ChatVM(ViewManagerList parent, BaseActivity activity) {
        super();
        loadContent(parent, activity, R.id.fragment_container,
                R.layout.chat_layout);
        initialize();
    }

    private void initialize() {
        _notificationResultData = _activity.getIntentExtraData(NotificationResultData.class);
        // Registers the thread as the active chat under the key ReferenceType_ReferenceID, for
        // example "Order_42" for ReferenceType "Order" and ReferenceID 42; onDestroy clears it
        // again.
        AppContext.getLoadedInstance().setCurrentActiveChat(_notificationResultData.ReferenceType + "_" + _notificationResultData.ReferenceID);
        _vibrator = (Vibrator) _activity.getSystemService(Context.VIBRATOR_SERVICE);
        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _llNoChat = _currentView.findViewById(R.id.llNoChat);
        _llHasChat = _currentView.findViewById(R.id.llHasChat);
        _llTypeRoot = _currentView.findViewById(R.id.llTypeRoot);
        _lvChat = _currentView.findViewById(R.id.lvChat);
        _etMessage = _currentView.findViewById(R.id.etMessage);
        _ibSendMessage = _currentView.findViewById(R.id.ibSendMessage);

        // region Set Button Enable or Disable

        if (_etMessage.getText().toString().trim().isEmpty()) {
            _ibSendMessage.setEnabled(false);
            _ibSendMessage.setAlpha(0.1f);
        } else {
            _ibSendMessage.setEnabled(true);
            _ibSendMessage.setAlpha(1f);
        }

        _etMessage.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                if (!_etMessage.getText().toString().trim().isEmpty()) {
                    _ibSendMessage.setEnabled(true);
                    _ibSendMessage.setAlpha(1f);
                } else {
                    _ibSendMessage.setEnabled(false);
                    _ibSendMessage.setAlpha(0.1f);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // endregion

        // region Add Data and Config List

        _data = new ArrayList<>();
        // setupListView has to run here because it creates _pagedScrollListener, which the Try
        // Again handler and the initial load at the end of this method both call.
        setupListView();
        _adapter = new ChatListAdapter(_activity, R.layout.chat_left_list_item, R.layout.chat_right_list_item, _data);
        _lvChat.setAdapter(_adapter);
        _lvChat.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!_swipeRefreshLayout.isRefreshing()) {
                    // Pull-to-refresh is only allowed when the list is empty or its first child's
                    // top edge is at 0, so scrolling within the list doesn't start a refresh
                    // gesture.
                    _swipeRefreshLayout.setEnabled(_lvChat.getChildCount() == 0 || _lvChat.getChildAt(0).getTop() == 0);
                }
            }
        });
        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A manual pull only stops the spinner; older pages are fetched by the scroll
                // listener instead.
                _swipeRefreshLayout.setRefreshing(false);
            }
        });

        // endregion

        // region Events

        _currentView.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRequest(true);
            }
        });

        _ibSendMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores a click while the flag is set, so the handler does not run again while a
                // send is still in progress.
                if (isSendMessagePressed) return;
                isSendMessagePressed = true;
                _vibrator.vibrate(5);
                ViewManagerList navigationViewManagerList = AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.navigationActivity);
                // Asks the first NavigationVM of the navigation activity to connect the socket
                // before the message is written to the TCP client.
                connectToSocket(navigationViewManagerList.getManagersByType(NavigationVM.class).get(0));
                NotificationResultData item = new NotificationResultData();
                // NotificationID 0 marks a new message, and MainNotificationID ties it to the
                // thread; FromWebUser true marks it as sent by this user.
                item.NotificationID = 0;
                item.MainNotificationID = _notificationResultData.ID;
                item.NotificationType = _notificationResultData.NotificationType;
                item.ReferenceType = _notificationResultData.ReferenceType;
                item.ReferenceID = _notificationResultData.ReferenceID;
                item.FromWebUser = true;
                item.Message = _etMessage.getText().toString().trim();
                item.CustomerWebUserID = _notificationResultData.CustomerWebUserID;
                String json = new Gson().toJson(item);
                // The input is not cleared here; onAddChatList clears it when the user's own
                // message comes back as non-incoming.
                AppContext.getTcpClientInstance().sendMessageAsync(json.getBytes());
                isSendMessagePressed = false;
            }
        });

        // endregion

        // Load Initial Data
        _pagedScrollListener.onLoadMore(0, true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (_activity.isFinishing())
            AppContext.getLoadedInstance().setCurrentActiveChat("");
    }

    private void resetRequest(boolean reload) {
        // Resets the listener's paging state, empties the list and refreshes the adapter before
        // reloading from offset 0, so fresh rows never mix with stale ones.
        _pagedScrollListener.reset();
        _data.clear();
        _adapter.notifyDataSetChanged();
        _pagedScrollListener.onLoadMore(0, reload);
    }

    /**
     * Load List Data
     *
     * @param offset Current Offset
     * @param reload Is Reload List Or Not
     */
    private void loadChatDataAsync(int offset, final boolean reload) {
        loadChatDataAsync(false, null, offset, reload);
    }

    /**
     * With fromFcmNotification true, pushedMessage supplies the thread ID and the newest page is
     * fetched; otherwise offset drives paging and the thread ID comes from
     * _notificationResultData.
     */
    private void loadChatDataAsync(final boolean fromFcmNotification, NotificationResultData pushedMessage, int offset, final boolean reload) {
        final Integer userId = DataCach.getInt("UserID");
        // With no cached positive UserID, nothing is requested and _isDataLoading is left
        // unchanged.
        if (userId == null || userId <= 0) {
            return;
        }
        if (offset > 0) {
            _swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    // For later pages, the spinner shows unless the previous response came back
                    // empty; the first response sets _lastOffset, so -1 also shows it.
                    _swipeRefreshLayout.setRefreshing(_lastOffset != 0);
                }
            });
        }

        _isDataLoading = true;
        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "Notification";
        // Notification-driven loads fetch page 0, the newest 10 rows, of that notification's
        // thread. Otherwise they page by offset, 10 rows at a time.
        if (fromFcmNotification) {
            requestData.PageIndex = 0;
            requestData.PageSize = 10;
            // A missing or zero thread ID is sent as null, so the query then matches by type and
            // reference alone.
            requestData.Condition.put("MainNotificationID", (pushedMessage.ID == null || pushedMessage.ID == 0) ? null : pushedMessage.ID);
        } else {
            requestData.Offset = offset;
            requestData.PageSize = 10;
            requestData.Condition.put("MainNotificationID", (_notificationResultData.ID == null || _notificationResultData.ID == 0) ? null : _notificationResultData.ID);
        }
        requestData.Condition.put("NotificationType", "Chat");
        requestData.Condition.put("ReferenceID", _notificationResultData.ReferenceID);
        requestData.Condition.put("ReferenceType", _notificationResultData.ReferenceType);
        DataHelper.GetNotificationData(_activity, requestData, new Callback<NotificationResultData[]>() {
            @Override
            public void call(NotificationResultData[] data) {
                _lastOffset = data.length;
                _swipeRefreshLayout.setRefreshing(false);
                if (data != null && data.length > 0) {
                    // A thread opened without an ID adopts one from the first returned row: its
                    // MainNotificationID if set and non-zero, else its own ID. For example, a row
                    // with ID 57 and MainNotificationID 0 gives the thread ID 57.
                    if (_notificationResultData.ID == null || _notificationResultData.ID == 0) {
                        _notificationResultData.ID = (data[0].MainNotificationID == null || data[0].MainNotificationID.equals(0)) ? data[0].ID : data[0].MainNotificationID;
                    }
                    for (NotificationResultData item : data) {
                        if (fromFcmNotification) {
                            // Pushed rows are deduplicated by ID and placed at index 0, the newest
                            // end shown at the bottom. Paged rows are appended, which puts older
                            // messages toward the top.
                            if (!isExistMessage(item)) {
                                _data.add(0, item);
                                _lvChat.scrollToPosition(0);
                            }
                        } else {
                            _data.add(item);
                        }
                    }
                    _adapter.notifyDataSetChanged();
                }
                _isDataLoading = false;
                // An empty page shows the chat layouts rather than the no-chat layout, so the end
                // of paging never hides messages already shown.
                if (data.length == 0)
                    toggleView(_llNoChat, _llHasChat, _llTypeRoot, false);
                else
                    toggleView(_llNoChat, _llHasChat, _llTypeRoot, _adapter.getItemCount() == 0);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);
                _isDataLoading = false;
                // Only a NoConnectionError with an empty list switches to the no-chat layout; any
                // other error leaves the current layout as it is.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoChat, _llHasChat, _llTypeRoot, _adapter.getItemCount() == 0);
                }
            }
        }, reload);
    }

    /**
     * Setup List View
     */
    private void setupListView() {
        // The third argument, reverseLayout true, draws item 0 at the bottom, matching
        // newest-first insertion at index 0.
        final LinearLayoutManager layoutManager = new LinearLayoutManager(_activity, LinearLayoutManager.VERTICAL, true);
        _lvChat.setLayoutManager(layoutManager);
        _pagedScrollListener = new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int offset, boolean reload) {
                loadChatDataAsync(offset, reload);
            }

            @Override
            public boolean isDataLoading() {
                // The endless listener reads this flag and won't request another page while one is
                // loading.
                return _isDataLoading;
            }
        };
        _lvChat.addOnScrollListener(_pagedScrollListener);
    }

    /**
     * State Manager Layout
     *
     * @param llNoChat Layout No Chat
     * @param llHasChat Layout Has Chat
     * @param llTypeRoot Layout Root
     * @param isVisibleNoChat Show the no-chat layout instead of the chat layouts
     */
    private void toggleView(LinearLayout llNoChat, LinearLayout llHasChat, LinearLayout llTypeRoot, boolean isVisibleNoChat) {
        // INVISIBLE instead of GONE keeps the hidden layouts' space, so swapping the layouts
        // doesn't shift the surrounding views.
        if (isVisibleNoChat) {
            llNoChat.setVisibility(View.VISIBLE);
            llHasChat.setVisibility(View.INVISIBLE);
            llTypeRoot.setVisibility(View.INVISIBLE);
        } else {
            llHasChat.setVisibility(View.VISIBLE);
            llTypeRoot.setVisibility(View.VISIBLE);
            llNoChat.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onAddChatList(NotificationResultData result, boolean isIncoming) {
        // An incoming message, one not from this web user, triggers a query by its thread. The
        // user's own message is inserted locally and the input is cleared.
        if (isIncoming) loadChatDataAsync(isIncoming, result, 0, false);
        else {
            _etMessage.setText("");
            if (!isExistMessage(result)) {
                // Only a null thread ID is replaced here, taking the echoed message's
                // NotificationID; a zero ID is left unchanged.
                if (_notificationResultData.ID == null) _notificationResultData.ID = result.NotificationID;
                _data.add(0, result);
                _adapter.notifyDataSetChanged();
                _lvChat.scrollToPosition(0);
            }
        }
    }

    /**
     * Check Exist Items Data ( Check Notification ID )
     *
     * @param item NotificationResultData
     * @return true / false
     */
    private boolean isExistMessage(NotificationResultData item) {
        // An item without an ID never counts as a duplicate, so it is always inserted.
        if (item.ID == null) {
            return false;
        }
        // A linear scan by ID equality, so each check costs time in proportion to the list size.
        for (NotificationResultData data : _data) {
            if (item.ID.equals(data.ID)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onBackPressed(OnBackPressedListener.BackPressedArgs backPressedArgs) {
        super.onBackPressed(backPressedArgs);
        // If the base class cancelled the back press, the screen stays open; otherwise the
        // possibly updated thread data is returned to the caller before finishing.
        if (backPressedArgs.Cancel) return;
        _activity.setReturnData(_notificationResultData);
        _activity.finish();
    }
}
