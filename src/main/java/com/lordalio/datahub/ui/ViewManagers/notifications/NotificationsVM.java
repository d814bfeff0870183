/*
 * Shows the user's notifications as a paged list with pull to refresh, a filter between all and
 * only non-delivered items, and actions that mark one item or all items as read. resetRequest
 * clears the list and asks the endless scroll listener for offset 0; onLoadMore chooses the filter
 * and calls loadNotificationDataAsync, and each reply fills the adapter and switches between the
 * empty and filled panels. The active filter lives in the visibility of _tvShowAll: when it is
 * visible, only non-delivered items are requested. That choice is saved on recreation, held in
 * _onlyNonDelivered and applied once on the first load. The count request writes
 * Constants.NotificationCount and notifies the view manager list, which lets the toolbar badge
 * follow.
 */
package com.lordalio.datahub.ui.ViewManagers.notifications;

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
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.NotificationListAdapter;
import com.lordalio.datahub.ui.common.EndlessListViewOnScrollListener;
import com.lordalio.datahub.ui.common.loadingview.LoadingView;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.notification.OnUpdateNotificationListListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class NotificationsVM extends ViewManagerBase implements OnUpdateNotificationListListener {

    /***
     * UI Elements declaration
     */
    private LoadingView _loadingView;
    /**
     * Tracks the paging offset and calls onLoadMore as the user nears the end of the list. It is
     * created in setupListView, which must run before resetRequest uses it.
     */
    private EndlessListViewOnScrollListener _pagedScrollListener;
    private NotificationListAdapter _adapter;
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * Set while a list request is in flight. The scroll listener reads it through isDataLoading so
     * it does not request the same page twice.
     */
    private boolean _isDataLoading;
    private LinearLayout _llNoNotification, _llNoResultNotification, _llHasNotification;
    private ListView _lvNotification;
    private TextView _tvShowAll, _tvShowUnread, _tvMarkAllAsRead;
    private RelativeLayout _rlMarkAllAsRead;
    private static final String ONLY_NON_DELIVERED_KEY = "ONLY_NON_DELIVERED";
    /**
     * Filter restored from saved state: null means none was saved. It is cleared after the first
     * onLoadMore applies it, so every later page follows the toggle visibility instead.
     */
    private Boolean _onlyNonDelivered = null;

    public NotificationsVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container_notifications, R.layout.notifications_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            if (savedInstanceState.containsKey(ONLY_NON_DELIVERED_KEY)) {
                _onlyNonDelivered = savedInstanceState.getBoolean(ONLY_NON_DELIVERED_KEY);
            }
        }

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _llNoNotification = _currentView.findViewById(R.id.llNoNotification);
        _llHasNotification = _currentView.findViewById(R.id.llHasNotification);
        _llNoResultNotification = _currentView.findViewById(R.id.llNoResultNotification);
        _lvNotification = _currentView.findViewById(R.id.lvNotification);
        _tvShowAll = _currentView.findViewById(R.id.tvShowAll);
        _tvShowUnread = _currentView.findViewById(R.id.tvShowUnread);
        _tvMarkAllAsRead = _currentView.findViewById(R.id.tvMarkAllAsRead);
        _rlMarkAllAsRead = _currentView.findViewById(R.id.rlMarkAllAsRead);
        setupListView();

        _adapter = new NotificationListAdapter(_activity, R.layout.notification_list_item, new ArrayList<NotificationResultData>());
        _lvNotification.setAdapter(_adapter);
        // Pull to refresh is allowed only while the list is empty or scrolled to the very top
        // (first row's top at 0). The state is left alone during a refresh so the running gesture
        // is not disabled.
        _lvNotification.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!_swipeRefreshLayout.isRefreshing()) {
                    _swipeRefreshLayout.setEnabled((_lvNotification.getChildCount() == 0) ||
                            (_lvNotification.getChildAt(0).getTop() == 0));
                }
            }
        });

        _lvNotification.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                NotificationResultData clickedNotification = _adapter.getItem(position);
                // DeliveredResolved of 1 means the item is already read, so the dialog opens at
                // once; otherwise the item is first marked read on the server.
                if (clickedNotification.DeliveredResolved == 1) {
                    showNotificationMessageDialog(clickedNotification);
                } else {
                    // This five-argument call passes the row position, so the reply can update
                    // that row in place.
                    loadNotificationMarkReadDataAsync(position, clickedNotification.ID, false, true, true);
                }
            }
        });

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                resetRequest(false);
            }
        });

        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRequest(true);
            }
        });

        _tvShowAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _tvShowUnread.setVisibility(View.VISIBLE);
                _tvShowAll.setVisibility(View.GONE);
                resetRequest(true);
            }
        });

        _tvShowUnread.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                _tvShowUnread.setVisibility(View.GONE);
                _tvShowAll.setVisibility(View.VISIBLE);
                resetRequest(true);
            }
        });

        _tvMarkAllAsRead.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Id -1 requests marking all items as read; the four-argument overload also passes
                // position -1, so no row is taken from the adapter.
                loadNotificationMarkReadDataAsync(-1, false, true, true);
            }
        });

        // The first page is requested with the loading indicator once every view and listener
        // above is wired.
        resetRequest(true);
    }

    /**
     * The order matters: the paging state is reset and the adapter emptied before offset 0 is
     * requested, otherwise the new first page would be appended after stale rows.
     */
    private void resetRequest(boolean showLoading) {
        _pagedScrollListener.reset();
        _adapter.clear();
        _adapter.notifyDataSetChanged();
        _pagedScrollListener.onLoadMore(0, showLoading);
        // This call passes true as the filter flag and false for showLoading, so the count is
        // taken over non-delivered items without a loading indicator.
        loadNotificationCountDataAsync(true, false);
    }

    private void loadNotificationDataAsync(int offset, boolean showLoading) {
        loadNotificationDataAsync(false, offset, showLoading);
    }

    private void loadNotificationDataAsync(boolean isOnlyNonDeliveredNotification, int offset, boolean showLoading) {
        // Nothing is requested unless a positive UserID is cached. In that case the list and its
        // panels stay as they are.
        Integer currentUserId = DataCach.getInt("UserID");
        if (currentUserId != null && currentUserId > 0) {
            _isDataLoading = true;
            ListRequestData request = new ListRequestData();
            request.ServiceAction = "Notification";
            request.Offset = offset;
            // Pages hold 20 items. Offset comes from the scroll listener, for example 0 for the
            // first page after a reset.
            request.PageSize = 20;
            request.Condition.put("OnlyNotification", 1);
            if (isOnlyNonDeliveredNotification) {
                request.Condition.put("OnlyNonDelivered", isOnlyNonDeliveredNotification);
            }

            DataHelper.GetNotificationData(_activity, request, new Callback<NotificationResultData[]>() {
                @Override
                public void call(NotificationResultData[] response) {
                    _swipeRefreshLayout.setRefreshing(false);
                    //add to _adapter
                    if (response != null && response.length > 0) {
                        // The mark-all bar is shown again only under the non-delivered filter and
                        // only when it was hidden, because rows came back that can be marked.
                        if (isOnlyNonDeliveredNotification && _rlMarkAllAsRead.getVisibility() == View.INVISIBLE) {
                            _rlMarkAllAsRead.setVisibility(View.VISIBLE);
                        }
                        for (NotificationResultData notification : response) {
                            // Rows without a Reference are dropped, so a page of 20 can add fewer
                            // rows, or none at all.
                            if (notification.Reference != null && !notification.Reference.isEmpty())
                                _adapter.add(notification);
                        }
                        _adapter.notifyDataSetChanged();
                    }

                    // UI for empty list
                    _lvNotification.removeFooterView(_loadingView);
                    _isDataLoading = false;
                    // An empty reply shows the no-result panel only when the whole list is still
                    // empty; a later empty page leaves existing rows visible.
                    if (response == null || response.length == 0) {
                        if (_adapter.getCount() == 0) {
                            _llNoResultNotification.setVisibility(View.VISIBLE);
                        }
                        toggleView(_llNoNotification, _llHasNotification, false);
                    } else {
                        // With a non-empty reply whose rows were all dropped for a missing
                        // Reference, for example 3 rows all without one, the adapter count stays 0
                        // and the empty panel is shown.
                        toggleView(_llNoNotification, _llHasNotification, _adapter.getCount() == 0);
                        _llNoResultNotification.setVisibility(View.INVISIBLE);
                    }
                }

                @Override
                public void callError(VolleyError volleyError) {
                    _lvNotification.removeFooterView(_loadingView);
                    _isDataLoading = false;
                    _swipeRefreshLayout.setRefreshing(false);

                    // Only a lost connection changes the panels; other errors just stop the
                    // loading and refresh indicators.
                    if (volleyError instanceof NoConnectionError) {
                        toggleView(_llNoNotification, _llHasNotification, _adapter.getCount() == 0);
                        _llNoResultNotification.setVisibility(View.INVISIBLE);
                    }
                }
            }, showLoading);
        }
    }

    private void loadNotificationCountDataAsync(boolean showLoading) {
        loadNotificationCountDataAsync(false, showLoading);
    }

    private void loadNotificationCountDataAsync(boolean isOnlyNonDeliveredNotification, boolean showLoading) {
        Integer currentUserId = DataCach.getInt("UserID");
        if (currentUserId != null && currentUserId > 0) {
            _isDataLoading = true;
            ListRequestData request = new ListRequestData();
            request.ServiceAction = "Notification";
            request.Condition.put("OnlyNotification", 1);
            if (isOnlyNonDeliveredNotification) {
                request.Condition.put("OnlyNonDelivered", isOnlyNonDeliveredNotification);
            }

            DataHelper.GetNotificationCountData(_activity, request, new Callback<Integer>() {
                @Override
                public void call(Integer response) {
                    // A positive count shows the mark-all bar; zero or null hides it.
                    if (response != null && response > 0) {
                        _rlMarkAllAsRead.setVisibility(View.VISIBLE);
                    } else {
                        _rlMarkAllAsRead.setVisibility(View.INVISIBLE);
                    }
                    // A null count leaves the shared counter untouched, so the toolbar keeps its
                    // previous badge.
                    if (response != null) {
                        Constants.NotificationCount = response;
                        _viewManagerList.onNavigationToolbarCount();
                    }
                }

                @Override
                public void callError(VolleyError volleyError) {
                }
            }, showLoading);
        }
    }

    private void loadNotificationMarkReadDataAsync(int id, boolean chat, boolean notification, boolean showProgress) {
        loadNotificationMarkReadDataAsync(-1, id, chat, notification, showProgress);
    }

    private void loadNotificationMarkReadDataAsync(final int position, final int id, boolean chat, boolean notification, boolean showProgress) {
        // The clicked row is taken now: a push or a reload may move it before the reply. Position
        // -1 (mark all as read) has no row.
        final NotificationResultData clickedNotification = position == -1 ? null : _adapter.getItem(position);
        DataHelper.GetNotificationMarkAsReadData(_activity, id, chat, notification, new Callback<String>() {
            @Override
            public void call(String response) {
                if (id == -1) {
                    _rlMarkAllAsRead.setVisibility(View.INVISIBLE);
                    // After marking all as read, the whole list is reloaded so every row shows its
                    // new state.
                    resetRequest(true);
                } else {
                    // The single row is updated in place.
                    clickedNotification.DeliveredResolved = 1;
                    clickedNotification.Delivered = true;
                    _adapter.notifyDataSetChanged();
                    showNotificationMessageDialog(clickedNotification);
                }
                // Runs after either branch, so the drawer menu counts are refreshed after both
                // single and bulk marking.
                getNotificationOrChatMenuCountDataAsync(false, true, false);
            }

            // Failures are ignored: the row stays unread and no dialog opens.
            @Override
            public void callError(VolleyError volleyError) {

            }
        }, showProgress);
    }

    private void setupListView() {
        _loadingView = new LoadingView(_activity);
        _pagedScrollListener = new EndlessListViewOnScrollListener() {
            @Override
            public void onLoadMore(int offset, boolean showLoading) {
                // Show next page data
                if (_onlyNonDelivered != null && _onlyNonDelivered) {
                    _tvShowUnread.setVisibility(View.GONE);
                    _tvShowAll.setVisibility(View.VISIBLE);
                    loadNotificationDataAsync(true, offset, showLoading);
                    _onlyNonDelivered = null;
                } else if (_onlyNonDelivered != null && !_onlyNonDelivered) {
                    _tvShowUnread.setVisibility(View.VISIBLE);
                    _tvShowAll.setVisibility(View.GONE);
                    loadNotificationDataAsync(offset, showLoading);
                    _onlyNonDelivered = null;
                } else {
                    // Without a restored filter, a visible _tvShowAll means the non-delivered
                    // filter is active.
                    if (_tvShowAll.getVisibility() == View.VISIBLE) {
                        loadNotificationDataAsync(true, offset, showLoading);
                    } else {
                        loadNotificationDataAsync(offset, showLoading);
                    }
                }
            }

            @Override
            public boolean isDataLoading() {
                if (_isDataLoading) {
                    _lvNotification.removeFooterView(_loadingView);
                } else {
                    // The footer is added only when the list does not already contain the loading
                    // view, which prevents a second copy of it.
                    if (_lvNotification.findViewById(R.id.loading_paging_view) == null)
                        _lvNotification.addFooterView(_loadingView);
                }
                return _isDataLoading;
            }
        };

        _lvNotification.setOnScrollListener(_pagedScrollListener);
    }

    private void showNotificationMessageDialog(NotificationResultData notification) {
        Dialogs.createInstance(_activity).showNotificationMessageDialog(notification,
                new Dialogs.OnDoneListener() {
                    @Override
                    public void onDone() {
                    }
                });
    }

    /**
     * Exactly one of the two panels is visible. INVISIBLE keeps the hidden panel's layout space,
     * unlike GONE.
     */
    private void toggleView(LinearLayout llNoNotification, LinearLayout llHasNotification, boolean isEmpty) {
        if (isEmpty) {
            llNoNotification.setVisibility(View.VISIBLE);
            llHasNotification.setVisibility(View.INVISIBLE);
        } else {
            llHasNotification.setVisibility(View.VISIBLE);
            llNoNotification.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onUpdateNotificationList(NotificationResultData notificationResultData, boolean showLoading, boolean isFcmNotification) {
        // A notification pushed through FCM reloads the whole list. Otherwise the item is inserted
        // at the top without a request.
        if (isFcmNotification) {
            resetRequest(showLoading);
            return;
        }
        _adapter.insert(notificationResultData, 0);
        _adapter.notifyDataSetChanged();
        _adapter.notifyDataSetInvalidated();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves whether the non-delivered filter is active, read from the toggle visibility, under
        // the key that initialize reads back.
        outState.putBoolean(ONLY_NON_DELIVERED_KEY, _tvShowAll.getVisibility() == View.VISIBLE);
    }
}
