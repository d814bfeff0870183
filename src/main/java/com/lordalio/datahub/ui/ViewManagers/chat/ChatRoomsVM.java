package com.lordalio.datahub.ui.ViewManagers.chat;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.ChatRoomsListAdapter;
import com.lordalio.datahub.ui.common.EndlessListViewOnScrollListener;
import com.lordalio.datahub.ui.common.loadingview.LoadingView;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.chat.OnRefreshChatRoomListListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class ChatRoomsVM extends ViewManagerBase implements OnRefreshChatRoomListListener
{
    private static final String ONLY_NON_DELIVERED_KEY = "ONLY_NON_DELIVERED";

    private SwipeRefreshLayout _swipeRefreshLayout;
    private ChatRoomsListAdapter _adapter;
    private boolean _isDataLoading;
    private ListView _lvChat;
    private LinearLayout _llNoChat, _llHasChat, _llNoResultChat;
    private EndlessListViewOnScrollListener _pagedScrollListener;
    private LoadingView _loadingView;

    private TextView _tvShowAll, _tvShowUnread, _tvMarkAllAsRead;
    private Boolean _onlyNonDelivered = null;
    private RelativeLayout _rlMarkAllAsRead;

    public ChatRoomsVM(ViewManagerList viewManagerList, BaseActivity activity, int parentResourceId, Bundle savedBundleValue, boolean isFragment)
    {
        loadContent(viewManagerList, activity, parentResourceId, R.layout.chat_rooms_layout, isFragment);
        initialize(savedBundleValue);
    }

    public ChatRoomsVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedBundleValue)
    {
        loadContent(viewManagerList, activity, R.id.fragment_container_chat, R.layout.chat_rooms_layout);
        initialize(savedBundleValue);
    }

    private void initialize(Bundle savedBundleValue)
    {
        if (savedBundleValue != null && savedBundleValue.containsKey(ONLY_NON_DELIVERED_KEY))
        {
            _onlyNonDelivered = savedBundleValue.getBoolean(ONLY_NON_DELIVERED_KEY);
        }

        final NotificationResultData newChatData = _activity.getIntentExtraData(NotificationResultData.class);

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _llNoChat = _currentView.findViewById(R.id.llNoChat);
        _llHasChat = _currentView.findViewById(R.id.llHasChat);
        _llNoResultChat = _currentView.findViewById(R.id.llNoResultChat);
        _lvChat = _currentView.findViewById(R.id.lvChatRooms);
        _tvShowAll = _currentView.findViewById(R.id.tvShowAll);
        _tvShowUnread = _currentView.findViewById(R.id.tvShowUnread);
        _tvMarkAllAsRead = _currentView.findViewById(R.id.tvMarkAllAsRead);
        _rlMarkAllAsRead = _currentView.findViewById(R.id.rlMarkAllAsRead);

        setupListView();

        _adapter = new ChatRoomsListAdapter(_activity, R.layout.chat_rooms_list_item, new ArrayList<NotificationResultData>());
        _lvChat.setAdapter(_adapter);

        _lvChat.setOnScrollChangeListener(new View.OnScrollChangeListener()
        {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY)
            {
                if (!_swipeRefreshLayout.isRefreshing())
                {
                    _swipeRefreshLayout.setEnabled(_lvChat.getChildCount() == 0 || _lvChat.getChildAt(0).getTop() == 0);
                }
            }
        });

        _lvChat.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> parent, View v, int position, long id)
            {
                final NotificationResultData ntData = _adapter.getItem(position);

                if (ntData.DeliveredResolved == 1)
                {
                    StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null,
                            ntData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
                else
                {
                    loadChatMarkReadDataAsync(position, ntData.ID, true, false, true, true);
                }
            }
        });

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener()
        {
            @Override
            public void onRefresh()
            {
                resetRequest(false);
            }
        });

        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);

        btnTryAgain.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                resetRequest(true);
            }
        });

        _tvShowAll.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _tvShowUnread.setVisibility(View.VISIBLE);
                _tvShowAll.setVisibility(View.GONE);

                resetRequest(true);
            }
        });

        _tvShowUnread.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                _tvShowUnread.setVisibility(View.GONE);
                _tvShowAll.setVisibility(View.VISIBLE);

                resetRequest(true);
            }
        });

        _tvMarkAllAsRead.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // id -1 marks every chat as read
                loadChatMarkReadDataAsync(-1, true, false, true);
            }
        });

        resetRequest(true);

        if (newChatData != null)
        {
            StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null,
                    newChatData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data)
    {
        if(data == null)
        {
            return;
        }

        if (resultCode == Activity.RESULT_OK)
        {
            final NotificationResultData returnedData = StartActivity.getReturnDataFromIntent(NotificationResultData.class, data);

            if (returnedData == null)
            {
                return;
            }

            if(requestCode == Constants.ChatRC)
            {
                for (int i = 0; i < _adapter.getCount(); i++)
                {
                    final NotificationResultData ntData = _adapter.getItem(i);

                    if (returnedData.ID != null && returnedData.ID.equals(ntData.ID) && ntData.DeliveredResolved == 0)
                    {
                        loadChatMarkReadDataAsync(i, ntData.ID, true, false, false, true);
                    }
                }
            }
        }
    }

    private void resetRequest(boolean showLoading)
    {
        _pagedScrollListener.reset();
        _adapter.clear();
        _adapter.notifyDataSetChanged();
        _pagedScrollListener.onLoadMore(0, showLoading);
        loadChatCountDataAsync(true, false);
    }

    private void loadChatRoomsDataAsync(int offSet, boolean showLoading)
    {
        loadChatRoomsDataAsync(false, offSet, showLoading);
    }

    private  void loadChatRoomsDataAsync( boolean onlyNonDelivered, int offSet, final boolean showLoading)
    {
        final Integer userId = DataCach.getInt("UserID");
        if (userId != null && userId > 0)
        {
             _isDataLoading = true;

            ListRequestData listData = new ListRequestData();
            listData.ServiceAction = "Notification";
            listData.Offset = offSet;
            listData.PageSize = 20;
            listData.Condition.put("OnlyChat", 1);

            if (onlyNonDelivered)
            {
                listData.Condition.put("OnlyNonDelivered", onlyNonDelivered);
            }

            DataHelper.GetNotificationData(_activity, listData, new Callback<NotificationResultData[]>()
            {
                @Override
                public void call(NotificationResultData[] result)
                {
                    _swipeRefreshLayout.setRefreshing(false);

                    if (result != null && result.length > 0)
                    {
                        for (NotificationResultData chatRoom : result) {
                            _adapter.add(chatRoom);
                        }

                        _adapter.notifyDataSetChanged();
                    }

                    _lvChat.removeFooterView(_loadingView);
                    _isDataLoading = false;

                    if (result == null || result.length == 0)
                    {
                        if(_adapter.getCount() == 0)
                        {
                            _llNoResultChat.setVisibility(View.VISIBLE);
                        }

                        toggleView(_llNoChat, _llHasChat, false);
                    }
                    else
                    {
                        toggleView(_llNoChat, _llHasChat, _adapter.getCount() == 0);
                        _llNoResultChat.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void callError(VolleyError error)
                {
                    _lvChat.removeFooterView(_loadingView);
                    _isDataLoading = false;
                    _swipeRefreshLayout.setRefreshing(false);

                    if (error instanceof NoConnectionError)
                    {
                        toggleView(_llNoChat, _llHasChat, _adapter.getCount() == 0);
                        _llNoResultChat.setVisibility(View.INVISIBLE);
                    }
                }
            }, showLoading);
        }
    }



    private void loadChatCountDataAsync(boolean showLoading)
    {
        loadChatCountDataAsync(false, showLoading);
    }


    private void loadChatCountDataAsync(boolean onlyNonDelivered, final boolean showLoading)
    {
        final Integer userId = DataCach.getInt("UserID");
        if (userId != null && userId > 0)
        {
            _isDataLoading = true;

            ListRequestData listData = new ListRequestData();
            listData.ServiceAction = "Notification";
            listData.Condition.put("OnlyChat", 1);

            if (onlyNonDelivered)
            {
                listData.Condition.put("OnlyNonDelivered", onlyNonDelivered);
            }

            DataHelper.GetNotificationCountData(_activity, listData, new Callback<Integer>()
            {
                @Override
                public void call(Integer result)
                {
                    if (result == null)
                    {
                        return;
                    }

                    Constants.ChatCount = result;
                    _viewManagerList.onNavigationToolbarCount();
                }

                @Override
                public void callError(VolleyError error)
                {

                }
            }, showLoading);
        }
    }

    private void loadChatMarkReadDataAsync(int id, boolean chat, boolean notification, boolean showLoading)
    {
        loadChatMarkReadDataAsync(-1, id, chat, notification, false, showLoading);
    }


    private void loadChatMarkReadDataAsync(int position, int id, boolean chat, boolean notification,
                                           final boolean startChatActivity, final boolean showLoading)
    {
        // Position -1 (mark all as read) has no row.
        final NotificationResultData ntData  = position == -1 ? null : _adapter.getItem(position);

        DataHelper.GetNotificationMarkAsReadData(_activity, id, chat, notification,
                new Callback<String>()
                {
                    @Override
                    public void call(String result)
                    {
                        if (id == -1)
                        {
                            resetRequest(true);
                        }
                        else
                        {
                            ntData.DeliveredResolved = 1;
                            ntData.Delivered = true;
                            _adapter.notifyDataSetChanged();

                            if(startChatActivity)
                            {
                                StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null,
                                        ntData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                            }
                        }

                        getNotificationOrChatMenuCountDataAsync(true, true, false);
                    }

                    @Override
                    public void callError(VolleyError error)
                    {
                        if(startChatActivity)
                        {
                            StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null,
                                    ntData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        else if (ntData != null)
                        {
                            ntData.DeliveredResolved = 1;
                            ntData.Delivered = true;
                            _adapter.notifyDataSetChanged();
                        }
                    }
                }, showLoading);
    }

    private void setupListView()
    {
        _loadingView = new LoadingView(_activity);
        _pagedScrollListener = new EndlessListViewOnScrollListener()
        {
            @Override
            public void onLoadMore(int offSet, boolean showLoading)
            {
                if (_onlyNonDelivered != null && _onlyNonDelivered)
                {
                    _tvShowUnread.setVisibility(View.GONE);
                    _tvShowAll.setVisibility(View.VISIBLE);

                    loadChatRoomsDataAsync(true, offSet, showLoading);
                    _onlyNonDelivered = null;
                }
                else if (_onlyNonDelivered != null && !_onlyNonDelivered)
                {
                    _tvShowUnread.setVisibility(View.VISIBLE);
                    _tvShowAll.setVisibility(View.GONE);

                    loadChatRoomsDataAsync(offSet, showLoading);
                    _onlyNonDelivered = null;
                }
                else
                {
                    if (_tvShowAll.getVisibility() == View.VISIBLE)
                    {
                        loadChatRoomsDataAsync(true, offSet, showLoading);
                    }
                    else
                    {
                        loadChatRoomsDataAsync(offSet, showLoading);
                    }
                }
            }

            @Override
            public boolean isDataLoading()
            {
                if (_isDataLoading)
                {
                    _lvChat.removeFooterView(_loadingView);
                } else
                {
                    if (_lvChat.findViewById(R.id.loading_paging_view) == null)
                    {
                        _lvChat.addFooterView(_loadingView);
                    }
                }

                return _isDataLoading;
            }
        };
        _lvChat.setOnScrollListener(_pagedScrollListener);
    }

    private void toggleView(LinearLayout llNoChat, LinearLayout llHasChat, boolean isVisibleNoChat)
    {
        if (isVisibleNoChat)
        {
            llNoChat.setVisibility(View.VISIBLE);
            llHasChat.setVisibility(View.INVISIBLE);
        }
        else
        {
            llHasChat.setVisibility(View.VISIBLE);
            llNoChat.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onRefreshChatRoomList(NotificationResultData notificationResultData, boolean showLoading)
    {
        resetRequest(showLoading);
    }

    @Override
    public void onSaveInstanceState(Bundle bundle)
    {
        super.onSaveInstanceState(bundle);

        bundle.putBoolean(ONLY_NON_DELIVERED_KEY, (_tvShowAll.getVisibility() == View.VISIBLE));
    }
}
