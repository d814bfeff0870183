/*
 * Shows the dashboard's incident list: it asks DataHelper for the "Discrepancy" entries, fills an
 * IncidentsListAdapter with them and decides which of three panels is visible. These are the list
 * container, an empty-result panel and a panel shown after a lost connection. Every reload goes
 * through resetRequest, which empties the adapter before asking again: on construction, on
 * pull-to-refresh, from the try-again button or from an outside refresh call. The async callbacks
 * then stop the refresh spinner and set the panels from the answer and the adapter's count.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.IncidentsListAdapter;
import com.lordalio.datahub.ui.common.EndlessListViewOnScrollListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.incidents.OnRefreshIncidentsListListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;
import java.util.List;

public class DashboardIncidentsVM extends ViewManagerBase implements OnRefreshIncidentsListListener {
    //region private properties
    private EndlessListViewOnScrollListener _pagedScrollListener;
    private IncidentsListAdapter _adapter;

    private SwipeRefreshLayout _swipeRefreshLayout;
    private ListView _lvIncidents;
    /**
     * _llNoIncidents, _llNoResultIncidents and _llHasIncidents are alternative panels; only the
     * callbacks in loadIncidentsDataAsync change which of them is visible.
     */
    private LinearLayout _llNoIncidents;
    private LinearLayout _llNoResultIncidents;
    private LinearLayout _llHasIncidents;
    //endregion private properties

    private static final String FILTER_AWB_KEY = "FILTER_AWB_KEY";

    //region constructor

    //region Lifecycles
    public DashboardIncidentsVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.incidents_container, R.layout.dashboard_incidents_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _lvIncidents = _currentView.findViewById(R.id.lvIncidents);
        _llNoIncidents = _currentView.findViewById(R.id.llNoIncidents);
        _llNoResultIncidents = _currentView.findViewById(R.id.llNoResultIncidents);
        _llHasIncidents = _currentView.findViewById(R.id.llHasIncidents);

        // The list starts empty; rows are added only in the success callback of
        // loadIncidentsDataAsync.
        ArrayList<IncidentsResultData> listData = new ArrayList<>();
        _adapter = new IncidentsListAdapter(_activity, R.layout.incidents_list_item, listData);
        _lvIncidents.setAdapter(_adapter);

        _lvIncidents.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View view, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                // Pull-to-refresh is enabled only when the list is empty or its first row sits
                // exactly at the top, so a downward drag in the middle of the list scrolls instead
                // of reloading. The check is skipped while a refresh runs, so the gesture is not
                // turned off mid-refresh.
                if (!_swipeRefreshLayout.isRefreshing())
                    _swipeRefreshLayout.setEnabled(_lvIncidents.getChildCount() == 0 || (_lvIncidents.getFirstVisiblePosition() == 0 && _lvIncidents.getChildAt(0).getTop() == 0));
            }
        });

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Passes false for callLoadingAnimation because the swipe layout's own spinner is
                // already showing; both callbacks turn that spinner off.
                resetRequest(false);
            }
        });

        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                resetRequest(true);
            }
        });

        // The first load starts as soon as the views are wired, with the loading animation
        // requested.
        resetRequest(true);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
    }
    //endregion Lifecycles

    //endregion constructor

    //region private methods
    private void resetRequest(boolean callLoadingAnimation) {
        // Clearing first makes the old rows vanish while the request is in flight; if the answer
        // is empty or fails, the list stays empty.
        _adapter.clear();
        _adapter.notifyDataSetChanged();
        loadIncidentsDataAsync(callLoadingAnimation);
    }

    private void loadIncidentsDataAsync(boolean callLoadingAnimation) {
        ListRequestData requestData = new ListRequestData();
        // Only ServiceAction is set; every other field of ListRequestData keeps its default.
        requestData.ServiceAction = "Discrepancy";

        DataHelper.GetIncidentsData(_activity, requestData, new Callback<IncidentsResultData[]>() {
            @Override
            public void call(IncidentsResultData[] response) {
                // The spinner is stopped on every answer, with rows or without.
                _swipeRefreshLayout.setRefreshing(false);
                if (response != null && response.length > 0) {
                    // An answer replaces the rows, so two pending reloads do not list them twice.
                    _adapter.clear();
                    for (IncidentsResultData data : response)
                        _adapter.add(data);
                    _adapter.notifyDataSetChanged();
                }

                // With a null or empty answer, the no-result panel is shown only if nothing is
                // listed, and toggleView(..., false) shows the list container and hides
                // _llNoIncidents. With three rows, the count is 3, so toggleView gets false: the
                // list shows and the no-result panel is hidden.
                if (response == null || response.length == 0) {
                    if (_adapter.getCount() == 0) _llNoResultIncidents.setVisibility(View.VISIBLE);
                    toggleView(_llNoIncidents, _llHasIncidents, false);
                } else {
                    toggleView(_llNoIncidents, _llHasIncidents, _adapter.getCount() == 0);
                    _llNoResultIncidents.setVisibility(View.INVISIBLE);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);
                // Only a NoConnectionError changes the panels: with an empty list _llNoIncidents
                // replaces the list container. Any other error just stops the spinner and leaves
                // the panels as they were.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoIncidents, _llHasIncidents, _adapter.getCount() == 0);
                    _llNoResultIncidents.setVisibility(View.INVISIBLE);
                }
            }
        }, callLoadingAnimation);

    }

    /**
     * Shows one layout and hides the other; true puts foreground in front. INVISIBLE keeps the
     * hidden panel's space in the layout.
     */
    private void toggleView(LinearLayout foreground, LinearLayout background, boolean show) {
        if (show) {
            foreground.setVisibility(View.VISIBLE);
            background.setVisibility(View.INVISIBLE);
            return;
        }

        background.setVisibility(View.VISIBLE);
        foreground.setVisibility(View.INVISIBLE);
    }

    //endregion private methods

    //region Events


    @Override
    public void onRefreshIncidentsList(IncidentsResultData data, boolean callLoadingAnimation) {
        // An outside refresh reloads the whole list through the same path as pull-to-refresh.
        resetRequest(callLoadingAnimation);
    }
    //endregion Events

}
