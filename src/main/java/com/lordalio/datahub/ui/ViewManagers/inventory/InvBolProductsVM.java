/*
 * Shows the products of one bill of lading in a pull-to-refresh list. The bill comes from the
 * activity's intent, and its ID is sent as the ParentID condition of a BOL_PRODUCTS request. The
 * returned rows are appended to the adapter. Swipe-to-refresh and the try-again button both clear
 * the adapter before loading again, so a reload replaces the rows instead of duplicating them.
 * After each response toggleView chooses between the no-inventory panel and the list panel.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.BolProductsResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.BolProductsListAdapter;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class InvBolProductsVM extends ViewManagerBase {

    private LinearLayout _llNoInventory;
    private LinearLayout _llHasInventory;
    private ListView _lvBolProduct;
    private BolProductsListAdapter _adapter;
    /**
     * Bill whose products are listed, read once from the intent; it must be present, because
     * loadBolProductsDataAsync reads its ID with no null check.
     */
    private BolResultData _bolResultData;
    private SwipeRefreshLayout _swipeRefreshLayout;

    /**
     * initialize looks views up through _currentView, so it runs only after loadContent.
     */
    public  InvBolProductsVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.inventory_bol_products_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState){
        _bolResultData = _activity.getIntentExtraData(BolResultData.class);

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        _lvBolProduct = _currentView.findViewById(R.id.lvBolProduct);
        _llNoInventory = _currentView.findViewById(R.id.llNoInventory);
        _llHasInventory = _currentView.findViewById(R.id.llHasInventory);

        _adapter = new BolProductsListAdapter(_activity, R.layout.bol_products_list_item, new ArrayList<>());
        _lvBolProduct.setAdapter(_adapter);

        // Swipe-to-refresh is enabled only when the list has no children or the first visible
        // child's top is at 0, so a pull starts a refresh only from the top; the state is left
        // alone while a refresh runs.
        _lvBolProduct.setOnScrollChangeListener(new View.OnScrollChangeListener() {
            @Override
            public void onScrollChange(View v, int scrollX, int scrollY, int oldScrollX, int oldScrollY) {
                if(!_swipeRefreshLayout.isRefreshing())
                {
                    _swipeRefreshLayout.setEnabled(_lvBolProduct.getChildCount() == 0 || _lvBolProduct.getChildAt(0).getTop() == 0);
                }
            }
        });

        _lvBolProduct.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                BolProductsResultData bolProductsResultData = _adapter.getItem(position);
                // A product with a null or empty InvProdQty only shows a toast; the detail screen
                // opens only for products that carry an inventory quantity.
                if (bolProductsResultData.InvProdQty == null || bolProductsResultData.InvProdQty.isEmpty()) {
                    Toast.makeText(_activity, R.string.there_is_no_inventory_msg, Toast.LENGTH_SHORT).show();
                    return;
                }
                StartActivity.startActivity(StartActivity.ActivityType.inventoryBolProductsDetailActivity, R.string.inventory_bol_products_detail_title, null, bolProductsResultData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

        _swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The load callback appends to the adapter, so the old rows are cleared first.
                _adapter.clear();
                _adapter.notifyDataSetChanged();

                // Passes false because the swipe layout is already showing its own spinner; the
                // first load and try-again pass true.
                loadBolProductsDataAsync(false);
            }
        });

        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _adapter.clear();
                _adapter.notifyDataSetChanged();
                loadBolProductsDataAsync(true);
            }
        });

        loadBolProductsDataAsync(true);
    }

    private void loadBolProductsDataAsync(boolean showProgress) {
        Integer userId = DataCach.getInt("UserID");
        // Without a positive cached UserID no request is sent and the list stays as it is.
        if (userId == null || userId <= 0) return;

        ListRequestData requestData = new ListRequestData();
        requestData.ServiceAction = "BOL_PRODUCTS";
        requestData.Offset = 0;
        // Only one request of up to 100 rows is made, starting at row 0; no further pages are
        // fetched.
        requestData.PageSize = 100;

        requestData.Condition.put("DHMOBILE", true);
        requestData.Condition.put("ParentID", _bolResultData.ID); // get only this bol's products

        DataHelper.GetBolProductsData(_activity, requestData, new Callback<BolProductsResultData[]>() {
            @Override
            public void call(BolProductsResultData[] result) {
                _swipeRefreshLayout.setRefreshing(false);
                if (result != null) {
                    for (BolProductsResultData product : result) {
                        _adapter.add(product);
                    }
                    _adapter.notifyDataSetChanged();
                }

                if (result == null || result.length == 0) {
                    toggleView(_llNoInventory, _llHasInventory, false);
                } else {
                    toggleView(_llNoInventory, _llHasInventory, _adapter.getCount() == 0);
                }
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);

                // Only connection failures change the panels, showing the no-inventory panel when
                // the adapter holds no rows; other errors leave the current view as it is.
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoInventory, _llHasInventory, _adapter.getCount() == 0);
                }
            }
        }, showProgress);
    }

    /**
     * isEmpty true shows the no-inventory panel and hides the list panel, and false does the
     * reverse; INVISIBLE keeps both laid out.
     */
    private void toggleView(LinearLayout llNoInventory, LinearLayout llHasInventory, boolean isEmpty) {
        if (isEmpty) {
            llNoInventory.setVisibility(View.VISIBLE);
            llHasInventory.setVisibility(View.INVISIBLE);
        } else {
            llHasInventory.setVisibility(View.VISIBLE);
            llNoInventory.setVisibility(View.INVISIBLE);
        }
    }
}
