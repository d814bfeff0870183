/*
 * Lists bills of lading in a paged, filterable, pull-to-refresh list. If an air waybill arrives in
 * the intent, the screen is tied to it: its number appears in a header, the filter bar is hidden,
 * and the filter starts from its AirWayBillNo. Every reload goes through resetRequest, which
 * resets the paging listener, clears the adapter and asks for offset 0. Later pages come from
 * EndlessListViewOnScrollListener calling onLoadMore, which runs loadBolDataAsync. _isDataLoading
 * is shared by the loader and the listener's isDataLoading check, and the filter is kept across
 * recreation through the saved-state bundle.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.InventoryFilterData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.BolListAdapter;
import com.lordalio.datahub.ui.common.EndlessListViewOnScrollListener;
import com.lordalio.datahub.ui.common.loadingview.LoadingView;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class InventoryVM extends ViewManagerBase {
    /**
     * Key under which onSaveInstanceState stores the filter and initialize reads it back.
     */
    private static final String FILTER_INVENTORY_KEY = "FILTER_INVENTORY_KEY";

    private LoadingView _loadingView;
    /**
     * Set to true when a request is built and back to false in both callbacks; the paging listener
     * reads it through isDataLoading.
     */
    private boolean _isDataLoading;
    private LinearLayout _llNoInventory;
    private LinearLayout _llHasInventory;
    private ListView _lvBol;
    private BolListAdapter _adapter;
    private PopupWindowAtLocation _popupWindow;
    private EndlessListViewOnScrollListener _pagedScrollListener;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private InventoryFilterData _filterData;
    private RelativeLayout _rlFilter, _rlFilterContainer;
    private TextView _tvFilterCount;
    /**
     * Non-null only when the screen was opened for a single waybill; it hides the filter bar and
     * changes the paging request.
     */
    private AwbResultData _awbResultData;

    public  InventoryVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container_inventory, R.layout.inventory_layout);
        initialize(savedInstanceState);
    }

    /**
     * Lets the host choose the container and passes isFragmentManagerActive through to
     * loadContent.
     */
    public  InventoryVM(ViewManagerList viewManagerList, BaseActivity activity, int id_frameLayout, Bundle savedInstanceState, boolean isFragmentManagerActive) {
        loadContent(viewManagerList, activity, id_frameLayout, R.layout.inventory_layout, isFragmentManagerActive);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        _awbResultData = _activity.getIntentExtraData(AwbResultData.class);

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _lvBol = _currentView.findViewById(R.id.lvBol);
        _llNoInventory = _currentView.findViewById(R.id.llNoInventory);
        _llHasInventory = _currentView.findViewById(R.id.llHasInventory);
        _rlFilter = _currentView.findViewById(R.id.rlFilter);
        _tvFilterCount = _currentView.findViewById(R.id.tvFilterCount);
        LinearLayout llAwbNumber = _currentView.findViewById(R.id.llAwbNumber);
        TextView tvAwbNumber = _currentView.findViewById(R.id.tvAwbNumber);

        llAwbNumber.setVisibility(_awbResultData == null ? View.GONE : View.VISIBLE);
        // For example, code 123 and number 45678 show as "AWB 123-45678" with the label in bold;
        // the header is hidden with no waybill.
        tvAwbNumber.setText(_awbResultData == null ? "" :
                Html.fromHtml("<b>AWB</b> " + _awbResultData.AWBCode + "-" + _awbResultData.AirWayBillNo));

        // A saved filter wins even when a waybill is present, then the waybill filter, then the
        // default InventoryFilterData(true).
        if (savedInstanceState != null && savedInstanceState.containsKey(FILTER_INVENTORY_KEY)) {
            _filterData = (InventoryFilterData) savedInstanceState.getSerializable(FILTER_INVENTORY_KEY);
        } else if (_awbResultData != null){
            _filterData = new InventoryFilterData(_awbResultData.AirWayBillNo);
        } else {
            _filterData = new InventoryFilterData(true);
        }

        // An empty count string means no active filters, so the badge is hidden; otherwise it
        // shows the count text.
        if (_filterData.getFilterCount().isEmpty()) {
            _rlFilter.setVisibility(View.INVISIBLE);
        } else {
            _rlFilter.setVisibility(View.VISIBLE);
            _tvFilterCount.setText(_filterData.getFilterCount());
        }

        _popupWindow = new PopupWindowAtLocation(_activity, R.layout.bol_detail_item_popupwindow);

        // Creates _pagedScrollListener and _loadingView, which resetRequest and the initial
        // onLoadMore at the end of this method need.
        setupListView();

        _adapter = new BolListAdapter(_activity, R.layout.bol_list_item, _popupWindow, new ArrayList<>());
        _lvBol.setAdapter(_adapter);

        _lvBol.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(!_swipeRefreshLayout.isRefreshing())
                {
                    // Pull-to-refresh is allowed only at the top of the list (no children, or the
                    // first visible child's top at 0), and is not changed during a refresh.
                    _swipeRefreshLayout.setEnabled(_lvBol.getChildCount() == 0 || _lvBol.getChildAt(0).getTop() == 0);
                }
            }
        });

        _lvBol.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Opens the products screen with the tapped bill as the intent extra.
                StartActivity.startActivity(StartActivity.ActivityType.inventoryBolProductsActivity, R.string.bol_products_title, null, _adapter.getItem(position), Intent.FLAG_ACTIVITY_SINGLE_TOP);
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

        _rlFilterContainer = _currentView.findViewById(R.id.rlFilterContainer);
        // The filter dialog can only be reached in full-list mode; in waybill mode the filter
        // keeps the waybill number.
        _rlFilterContainer.setVisibility(_awbResultData == null ? View.VISIBLE : View.GONE);
        _rlFilterContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only onSearch acts: it replaces the filter, updates the badge and reloads;
                // cancel and clear-all leave everything unchanged.
                Dialogs.createInstance(_activity).showBolFilterDialog(_filterData, new Dialogs.OnClearCancelSearchListener() {
                    @Override
                    public void onCancel() {

                    }

                    @Override
                    public void onSearch(Object object) {
                        // The dialog's result object becomes the new filter that later requests
                        // read.
                        _filterData = (InventoryFilterData) object;
                        String filterCount = _filterData.getFilterCount();
                        if (filterCount.equals("")){
                            _rlFilter.setVisibility(View.INVISIBLE);
                        } else {
                            _rlFilter.setVisibility(View.VISIBLE);
                            _tvFilterCount.setText(filterCount);
                        }

                        resetRequest(true);
                    }

                    @Override
                    public void onClearAll() {

                    }
                });
            }
        });

        TextView tvClear = _currentView.findViewById(R.id.tvClear);
        tvClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Resets the filter with the no-arg constructor, not the (true) default used at
                // startup, hides the badge and reloads from offset 0 with progress shown.
                _filterData = new InventoryFilterData();
                _rlFilter.setVisibility(View.INVISIBLE);
                resetRequest(true);
            }
        });

        // First load, at offset 0 with the progress indicator.
        _pagedScrollListener.onLoadMore(0, true);
    }

    /**
     * The listener is reset before the adapter is cleared and offset 0 is requested, so its paging
     * state starts over together with the list; the callbacks append, so without the clear the old
     * rows would stay.
     */
    private void resetRequest(boolean showProgress) {
        // restart paging from the first page
        _pagedScrollListener.reset();
        _adapter.clear();
        _adapter.notifyDataSetChanged();

        _pagedScrollListener.onLoadMore(0, showProgress);
    }

    private void loadBolDataAsync(final int offset, boolean showProgress) {
        // load bill of lading list
        Integer userId = DataCach.getInt("UserID");
        String startDate = DataCach.getString("DataHubStartDate");
        // Returns before _isDataLoading is set, so without a positive cached UserID the loading
        // flag does not change.
        if (userId == null || userId <= 0) return;

        _isDataLoading = true;

        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "BOL";

        // Pages are requested by offset, in full-list mode with 100 rows each. In AWB mode
        // PageIndex 0 with no page size asks for all the rows from the offset on.
        requestData.Offset = offset;
        if (_awbResultData == null) {
            requestData.PageSize = 100;
        } else {
            requestData.PageIndex = 0;
        }

        // Always sent: the mobile marker, the cached start date as CreateDate and the
        // available-quantity flag.
        requestData.Condition.put("DHMOBILE", true);
        requestData.Condition.put("CreateDate", startDate);
        requestData.Condition.put("AvailableQtyOnly", _filterData.AvailableQuantity);

        // Text filters are sent only when non-empty and ID filters only when non-null, so unset
        // criteria are left out; BolNumber and AirWayBillNumber must not be null, since isEmpty is
        // called on them.
        if (!_filterData.BolNumber.isEmpty()) {
            requestData.Condition.put("BillOfLadingNo", _filterData.BolNumber);
        }

        if (!_filterData.AirWayBillNumber.isEmpty()) {
            requestData.Condition.put("AirWayBillNo", _filterData.AirWayBillNumber);
        }

        if (_filterData.ProducerID != null) {
            requestData.Condition.put("ProducerID", _filterData.ProducerID);
        }

        if (_filterData.ProductID != null) {
            requestData.Condition.put("ProductID", _filterData.ProductID);
        }

        DataHelper.GetBolData(_activity, requestData, new Callback<BolResultData[]>() {
            @Override
            public void call(BolResultData[] result) {
                _swipeRefreshLayout.setRefreshing(false);
                if (result != null) {
                    if (result.length > 0) {
                        for (BolResultData bol : result) {
                            _adapter.add(bol);
                        }
                        _adapter.notifyDataSetChanged();
                    }
                }

                // The footer is removed after every response, whether or not rows arrived.
                _lvBol.removeFooterView(_loadingView);

                _isDataLoading = false;

                if (result == null || result.length == 0) {
                    toggleView(_llNoInventory, _llHasInventory, false);
                } else {
                    // When rows arrived, the panel depends on the whole adapter, which also holds
                    // the earlier pages.
                    toggleView(_llNoInventory, _llHasInventory, _adapter.getCount() == 0);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _lvBol.removeFooterView(_loadingView);

                _isDataLoading = false;
                _swipeRefreshLayout.setRefreshing(false);
                // Only connection failures switch panels, showing the no-inventory panel when no
                // rows have loaded yet.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoInventory, _llHasInventory, _adapter.getCount() == 0);
                }
            }
        }, showProgress);
    }

    private void setupListView() {
        _loadingView = new LoadingView(_activity);
        _pagedScrollListener = new EndlessListViewOnScrollListener() {
            @Override
            public void onLoadMore(int offset, boolean showProgress) {
                loadBolDataAsync(offset, showProgress);
            }

            @Override
            public boolean isDataLoading() {
                // While a page loads the footer is removed; when idle it is added back only if the
                // list holds no view with id loading_paging_view yet, so it is never added twice.
                if (_isDataLoading) {
                    _lvBol.removeFooterView(_loadingView);
                } else {
                    View footer = _lvBol.findViewById(R.id.loading_paging_view);

                    if (footer == null) {
                        _lvBol.addFooterView(_loadingView);
                    }
                }

                return _isDataLoading;
            }
        };
        _lvBol.setOnScrollListener(_pagedScrollListener);
    }

    private void toggleView(LinearLayout llNoInventory, LinearLayout llHasInventory, boolean isEmpty) {
        if (isEmpty) {
            llNoInventory.setVisibility(View.VISIBLE);
            llHasInventory.setVisibility(View.INVISIBLE);
        } else {
            llHasInventory.setVisibility(View.VISIBLE);
            llNoInventory.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the current filter; initialize restores it ahead of any waybill in the intent.
        outState.putSerializable(FILTER_INVENTORY_KEY, _filterData);
    }
}
