/*
 * Shows a paged, filterable list of AWB records. Filter state is restored from the saved bundle or
 * starts empty. It changes through the filter dialog or the clear button. Any change, a swipe
 * refresh or a retry calls resetRequest, which empties the list. It then fetches monitor status
 * names with their colours before asking for page 0. Later pages come through the endless-scroll
 * listener, which calls loadAwbDataAsync. The shared _isDataLoading flag tells the listener
 * whether a request is in flight and decides whether the loading footer is attached. Each fetched
 * row gets a colour by matching its MonitorStatus against the fetched status names.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AwbFilterData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.FilterGetResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.AwbListAdapter;
import com.lordalio.datahub.ui.common.EndlessListViewOnScrollListener;
import com.lordalio.datahub.ui.common.loadingview.LoadingView;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class DashboardAwbVM extends ViewManagerBase {


    private LinearLayout _llNoAwb;
    private LinearLayout _llHasAwb;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private RelativeLayout _rlFilter;
    private ListView _lvAwb;
    private AwbListAdapter _adapter;
    private LoadingView _loadingView;
    private EndlessListViewOnScrollListener _pagedScrollListener;
    /**
     * Set just before a page request and cleared in both callbacks. The scroll listener reads it
     * to avoid overlapping loads.
     */
    private boolean _isDataLoading;
    private RelativeLayout _rlFilterContainer;
    /**
     * Current filter. It is replaced, never edited here, and is saved in onSaveInstanceState under
     * FILTER_AWB_KEY.
     */
    private AwbFilterData _filterData;
    private TextView _tvFilterCount;
    private final static String FILTER_AWB_KEY = "FILTER_AWB_KEY";
    /**
     * Passed to the adapter, which uses it for per-row popups.
     */
    private PopupWindowAtLocation _popupWindow;

    public DashboardAwbVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.awb_container, R.layout.dashboard_awb_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _lvAwb = _currentView.findViewById(R.id.lvAwb);
        _llNoAwb = _currentView.findViewById(R.id.llNoAwb);
        _llHasAwb = _currentView.findViewById(R.id.llHasAwb);
        _rlFilter = _currentView.findViewById(R.id.rlFilter);
        _tvFilterCount = _currentView.findViewById(R.id.tvFilterCount);

        // Restores the filter saved by onSaveInstanceState on recreation. Otherwise a fresh, empty
        // filter is used.
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_AWB_KEY))
            _filterData = (AwbFilterData) savedInstanceState.getSerializable(FILTER_AWB_KEY);
        else
            _filterData = new AwbFilterData();

        _popupWindow = new PopupWindowAtLocation(_activity, R.layout.awb_item_popupwindow);

        // An empty filter-count string means no filter is active, so the filter badge is hidden.
        if (_filterData.getFilterCount().isEmpty()) {
            _rlFilter.setVisibility(View.INVISIBLE);
        } else {
            _rlFilter.setVisibility(View.VISIBLE);
            _tvFilterCount.setText(_filterData.getFilterCount());
        }

        // setupListView must run before getStatusColors at the end, because that call uses
        // _pagedScrollListener.
        setupListView();
        _adapter = new AwbListAdapter(_activity, _popupWindow, R.layout.awb_list_item, new ArrayList<AwbResultData>());
        _lvAwb.setAdapter(_adapter);
        _lvAwb.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if (!_swipeRefreshLayout.isRefreshing()) {
                    // Pull-to-refresh is allowed only when the list is empty or scrolled fully to
                    // the top, meaning the first row is visible with its top at 0. The state is
                    // left alone while a refresh is running.
                    _swipeRefreshLayout.setEnabled(_lvAwb.getChildCount() == 0 || (_lvAwb.getFirstVisiblePosition() == 0 && _lvAwb.getChildAt(0).getTop() == 0));
                }
            }
        });
        _lvAwb.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Opens the detail screen with the tapped record as its data and the detail title
                // resource.
                StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity,
                        R.string.awb_detail_title, null, _adapter.getItem(position), Intent.FLAG_ACTIVITY_SINGLE_TOP);

            }
        });

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // No progress dialog here, since the swipe spinner already shows activity.
                resetRequest(false);
            }
        });

        _currentView.findViewById(R.id.btnTryAgain).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRequest(true);
            }
        });

        _rlFilterContainer = _currentView.findViewById(R.id.rlFilterContainer);
        _rlFilterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The dialog receives the current filter. Only onSearch acts: it adopts the
                // returned filter, updates the badge and reloads from the start.
                Dialogs.createInstance(_activity).showAwbFilterDialog(_filterData, new Dialogs.OnClearCancelSearchListener() {
                    @Override
                    public void onClearAll() {
                        //clear, do nothing
                    }

                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onSearch(Object data) {
                        _filterData = (AwbFilterData) data;
                        String filterCount = _filterData.getFilterCount();
                        if (filterCount.equals("")) {
                            _rlFilter.setVisibility(View.INVISIBLE);
                        } else {
                            _rlFilter.setVisibility(View.VISIBLE);
                            _tvFilterCount.setText(filterCount);
                        }
                        resetRequest(true);
                    }
                });

            }
        });

        _currentView.findViewById(R.id.tvClear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing swaps in an empty filter and reloads. The badge text is left as is
                // because the badge is hidden.
                _filterData = new AwbFilterData();
                _rlFilter.setVisibility(View.INVISIBLE);
                resetRequest(true);
            }
        });

        // Initial load. It fetches status colours first, which then triggers page 0.
        getStatusColors(true);
    }

    private void resetRequest(boolean withProgress) {
        // The order matters. The paging state and the adapter are emptied before the new fetch, so
        // rows from the old filter are never mixed with new results.
        _pagedScrollListener.reset();
        _adapter.clear();
        _adapter.notifyDataSetChanged();
        getStatusColors(withProgress);
    }

    /**
     * offset is whatever the scroll listener passes to onLoadMore. Every reset passes 0.
     */
    private void loadAwbDataAsync(int offset, final boolean withProgress) {
        Integer userId = DataCach.getInt("UserID");
        String startDate = DataCach.getString("DataHubStartDate");
        DataCach.getString("CustomerID");
        // Nothing is requested unless a positive user id is cached.
        if (userId != null && userId > 0) {
            _isDataLoading = true;
            final ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "AWB";
            requestData.Offset = offset;
            // Each request asks for up to 100 rows. The start date and the temperature-average
            // flag are always sent.
            requestData.PageSize = 100;
            requestData.Condition.put("CreateDate", startDate);
            requestData.Condition.put("IncludeTempAvg", true);


            // Text filters are sent only when non-empty. The airline and airport ids are sent only
            // when non-null.
            if (!_filterData.ConsigneeName.isEmpty())
                requestData.Condition.put("ConsigneeName", _filterData.ConsigneeName);

            if (!_filterData.AWBCode.isEmpty())
                requestData.Condition.put("AWBCode", _filterData.AWBCode);

            if (!_filterData.AirWayBillNo.isEmpty())
                requestData.Condition.put("AirWayBillNo", _filterData.AirWayBillNo);

            if (!_filterData.FlightNo.isEmpty())
                requestData.Condition.put("FlightNo", _filterData.FlightNo);

            if (!_filterData.ShipperPONo.isEmpty())
                requestData.Condition.put("ShipperPONo", _filterData.ShipperPONo);

            if (_filterData.AirlineID != null)
                requestData.Condition.put("AirlineID", _filterData.AirlineID);

            if (_filterData.AirportID != null)
                requestData.Condition.put("AirportID", _filterData.AirportID);

            // Dialog dates in MM/dd/yyyy are sent as yyyy-MM-dd with T00:00:00 appended. A date
            // that fails to parse drops the condition instead of sending it.
            if (!_filterData.CutoffDateFrom.isEmpty()) {
                String filterDate = getFilterDate(_filterData.CutoffDateFrom, "yyyy-MM-dd");
                if (filterDate != null)
                    requestData.Condition.put("CutoffDateFrom", filterDate + "T00:00:00");
            }
            if (!_filterData.CutoffDateTo.isEmpty()) {
                String filterDate = getFilterDate(_filterData.CutoffDateTo, "yyyy-MM-dd");
                if (filterDate != null)
                    requestData.Condition.put("CutoffDateTo", filterDate + "T00:00:00");
            }

            // The Status filter goes to the server under the key MonitorStatus.
            if (!_filterData.Status.isEmpty())
                requestData.Condition.put("MonitorStatus", _filterData.Status);

            requestData.Condition.put("CalculateFreightFields", true);

            DataHelper.GetAwbData(_activity, requestData, new Callback<AwbResultData[]>() {
                @Override
                public void call(AwbResultData[] data) {
                    _swipeRefreshLayout.setRefreshing(false);
                    if (data != null && data.length > 0) {
                        for (AwbResultData awbResultData : data) {
                            // Colours come from the latest status-name fetch, and are null if that
                            // fetch never succeeded or has no match.
                            awbResultData.MonitorStatusColor = getMonitorStatusColor(awbResultData, _statusColors);
                            _adapter.add(awbResultData);
                        }
                        _adapter.notifyDataSetChanged();
                    }

                    // The footer is removed and the flag cleared after the rows are added, so the
                    // next scroll can trigger the following page.
                    _lvAwb.removeFooterView(_loadingView);
                    _isDataLoading = false;
                    if (data == null || data.length == 0) {
                        toggleView(_llNoAwb, _llHasAwb, false);
                    } else {
                        toggleView(_llNoAwb, _llHasAwb, _adapter.getCount() == 0);
                    }

                }

                @Override
                public void callError(VolleyError error) {
                    _lvAwb.removeFooterView(_loadingView);
                    _isDataLoading = false;
                    _swipeRefreshLayout.setRefreshing(false);
                    // Only a no-connection error changes the layout. The no-data layout shows only
                    // when nothing has been loaded. Other errors leave the current view as it is.
                    if (error instanceof NoConnectionError) {
                        // show the no-data layout only when nothing has been loaded yet
                        toggleView(_llNoAwb, _llHasAwb, _adapter.getCount() == 0);
                    }
                }
            }, withProgress);
        }
    }

    /**
     * Stays null until the first successful status-name fetch. A failed later fetch keeps the
     * earlier array.
     */
    private FilterGetResultData[] _statusColors;

    /**
     * Page 0 is requested only after status names answer. If the fetch fails, page 0 is still
     * requested and its rows keep the colours fetched before, or none.
     */
    private void getStatusColors(final boolean withProgress) {
        // The final false requests no progress indicator for this lookup. Only the page request
        // that follows uses withProgress.
        DataHelper.GetMonitorStatusNames(_activity, new Callback<FilterGetResultData[]>() {
            @Override
            public void call(FilterGetResultData[] data) {
                _statusColors = data;
                _pagedScrollListener.onLoadMore(0, withProgress);
            }

            @Override
            public void callError(VolleyError error) {
                _pagedScrollListener.onLoadMore(0, withProgress);
            }
        }, false);
    }

    /**
     * Returns the Color of the first status whose StatusName equals the row's MonitorStatus. It
     * returns null when there is no status list or no name matches.
     */
    private String getMonitorStatusColor(AwbResultData awbData, FilterGetResultData[] filterData) {
        if (filterData == null)
            return null;

        for (FilterGetResultData data : filterData) {
            if (data.StatusName.equals(awbData.MonitorStatus))
                return data.Color;
        }
        return null;

    }

    private void setupListView() {
        _loadingView = new LoadingView(_activity);
        //Listen to when the list has reached the bottom
        _pagedScrollListener = new EndlessListViewOnScrollListener() {
            @Override
            public void onLoadMore(int page, boolean withProgress) {
                loadAwbDataAsync(page, withProgress);
            }

            @Override
            public boolean isDataLoading() {
                if (_isDataLoading)
                    _lvAwb.removeFooterView(_loadingView);
                else {
                    View loadingFooter = _lvAwb.findViewById(R.id.loading_paging_view);
                    if (loadingFooter == null)
                        _lvAwb.addFooterView(_loadingView);
                }
                return _isDataLoading;

            }
        };
        _lvAwb.setOnScrollListener(_pagedScrollListener);
    }

    /**
     * Converts a date from MM/dd/yyyy to toFormat. It returns null for null or empty input, or
     * when parsing fails. Both formatters use the default locale.
     */
    private String getFilterDate(String date, String toFormat) {
        String filterDate = null;
        if (date == null || date.isEmpty())
            return null;

        String fromFormat = "MM/dd/yyyy";
        SimpleDateFormat fromDateFormat = new SimpleDateFormat(fromFormat);
        SimpleDateFormat toDateFormat = new SimpleDateFormat(toFormat);
        try {
            Date parsedDate = fromDateFormat.parse(date);
            filterDate = toDateFormat.format(parsedDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return filterDate;
    }

    /**
     * INVISIBLE rather than GONE, so both layouts keep their space and only one is shown at a
     * time.
     */
    private void toggleView(LinearLayout llNoAwb, LinearLayout llHasAwb, boolean noAwb) {
        if (noAwb) {
            llNoAwb.setVisibility(View.VISIBLE);
            llHasAwb.setVisibility(View.INVISIBLE);
        } else {
            llHasAwb.setVisibility(View.VISIBLE);
            llNoAwb.setVisibility(View.INVISIBLE);
        }
    }


    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saved under the same key the constructor reads, so the filter survives recreation. This
        // relies on AwbFilterData being Serializable.
        outState.putSerializable(FILTER_AWB_KEY, _filterData);
    }
}
