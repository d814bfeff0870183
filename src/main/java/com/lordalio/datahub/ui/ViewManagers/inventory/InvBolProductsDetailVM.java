/*
 * Shows inventory detail for the product whose ID comes from the intent's BolProductsResultData,
 * fetched through DataHelper.GetBolProductsDetailData. Loading starts in initialize with a
 * progress dialog. It runs again on swipe-to-refresh without a dialog, or from the try-again
 * button with one. Text fields come from the first returned row, while the quantity, available and
 * assigned totals are summed over all rows. A connection failure swaps the content for a
 * no-inventory panel, and a later successful response swaps it back.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.widget.NestedScrollView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.BolProductsDetailResultData;
import com.lordalio.datahub.datamodel.BolProductsResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

public class InvBolProductsDetailVM extends ViewManagerBase {
    private SwipeRefreshLayout _swipeRefreshLayout;
    /**
     * This panel and _nsvHasInventory alternate, and toggleView keeps exactly one of them VISIBLE.
     */
    private LinearLayout _llNoInventory;
    private NestedScrollView _nsvHasInventory;

    private TextView _tvProducer;
    private TextView _tvProduct;
    private TextView _tvBolNumber;
    private TextView _tvReceivedQuantity;
    private TextView _tvAvailableQuantity;
    private TextView _tvAssignedQuantity;
    private TextView _tvQuantity;
    private TextView _tvWarehouse;
    private TextView _tvLabel;
    private TextView _tvSize;

    /**
     * Read from the intent in initialize. Its ID keys every request, so the intent must carry this
     * data.
     */
    private BolProductsResultData _bolProductResultData;

    public InvBolProductsDetailVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.inventory_bol_products_detail_layout);
        initialize(savedInstanceState);
    }

    private void initialize(Bundle savedInstanceState) {
        // Must be set before the first load, because loadBolProductsDetailDataAsync reads its ID.
        this._bolProductResultData = this._activity.getIntentExtraData(BolProductsResultData.class);
        this._swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        this._llNoInventory = _currentView.findViewById(R.id.llNoInventory);
        this._nsvHasInventory = _currentView.findViewById(R.id.nsvHasInventory);

        this._tvProducer = _currentView.findViewById(R.id.tvProducer);
        this._tvProduct = _currentView.findViewById(R.id.tvProduct);
        this._tvBolNumber = _currentView.findViewById(R.id.tvBolNumber);
        this._tvQuantity = _currentView.findViewById(R.id.tvQuantity);
        this._tvAvailableQuantity = _currentView.findViewById(R.id.tvAvailableQuantity);
        this._tvReceivedQuantity = _currentView.findViewById(R.id.tvReceivedQuantity);
        this._tvAssignedQuantity = _currentView.findViewById(R.id.tvAssignedQuantity);
        this._tvWarehouse = _currentView.findViewById(R.id.tvWarehouse);
        this._tvLabel = _currentView.findViewById(R.id.tvLabel);
        this._tvSize = _currentView.findViewById(R.id.tvSize);

        // The pull gesture already shows the refresh spinner, so no progress dialog is requested.
        this._swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                loadBolProductsDetailDataAsync(false);
            }
        });

        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);

        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadBolProductsDetailDataAsync(true);
            }
        });
        loadBolProductsDetailDataAsync(true);
    }


    /**
     * A request is sent only when the cached UserID is a positive number. With no user or an id of
     * 0, nothing is sent and the views stay as they are.
     */
    private void loadBolProductsDetailDataAsync(boolean showProgressDialog) {
        Integer userId = DataCach.getInt("UserID");

        if (userId != null && userId > 0) {
            ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "INVENTORY";
            // Filters inventory rows by the selected product's ID. The response may contain
            // several rows for it, which the totals below add up.
            requestData.Condition.put("BillOfLadingProductID", _bolProductResultData.ID);

            DataHelper.GetBolProductsDetailData(_activity, requestData, new Callback<BolProductsDetailResultData[]>() {
                @Override
                public void call(BolProductsDetailResultData[] data) {
                    // Stops the pull-to-refresh spinner however the request was started.
                    _swipeRefreshLayout.setRefreshing(false);
                    if (data != null && data.length > 0) {

                        // Descriptive fields come from the first row only. A null or empty value
                        // shows "N/A".
                        if (data[0].ProducerName != null && !data[0].ProducerName.isEmpty()) {
                            _tvProducer.setText(data[0].ProducerName);
                        } else {
                            _tvProducer.setText("N/A");
                        }

                        if (data[0].ProductName != null && !data[0].ProductName.isEmpty()) {
                            _tvProduct.setText(data[0].ProductName);
                        } else {
                            _tvProduct.setText("N/A");
                        }

                        if (data[0].BillOfLadingNo != null && !data[0].BillOfLadingNo.isEmpty()) {
                            _tvBolNumber.setText(data[0].BillOfLadingNo);
                        } else {
                            _tvBolNumber.setText("N/A");
                        }

                        // Received quantity also comes only from the first row, and it falls back
                        // to 0, not N/A, when null.
                        if (data[0].RcvdQuantity != null) {
                            _tvReceivedQuantity.setText(String.valueOf(data[0].RcvdQuantity));
                        } else {
                            _tvReceivedQuantity.setText(String.valueOf(0));
                        }

                        if (data[0].WarehouseName != null && !data[0].WarehouseName.isEmpty()) {
                            _tvWarehouse.setText(data[0].WarehouseName);
                        } else {
                            _tvWarehouse.setText("N/A");
                        }

                        if (data[0].Label != null && !data[0].Label.isEmpty()) {
                            _tvLabel.setText(data[0].Label);
                        } else {
                            _tvLabel.setText("N/A");
                        }

                        if (data[0].Size != null && !data[0].Size.isEmpty()) {
                            _tvSize.setText(data[0].Size);
                        } else {
                            _tvSize.setText("N/A");
                        }

                        int quantity = 0;
                        int availableQuantity = 0;
                        int assignedQuantity = 0;

                        // Totals cover every row and skip nulls field by field. For rows with
                        // Quantity 5, null and 3, the quantity shows 8. A field that is null in
                        // every row shows 0.
                        for (BolProductsDetailResultData row : data) {
                            if (row.Quantity != null) {
                                quantity += row.Quantity;
                            }
                            if(row.AvailableQuantity != null){
                                availableQuantity += row.AvailableQuantity;
                            }
                            if(row.AWBQuantity != null){
                                assignedQuantity += row.AWBQuantity;
                            }
                        }

                        _tvQuantity.setText(String.valueOf(quantity));

                        _tvAvailableQuantity.setText(String.valueOf(availableQuantity));

                        _tvAssignedQuantity.setText(String.valueOf(assignedQuantity));

                    } else {
                        // A null or empty response still shows the content panel, with every
                        // field, including the totals, set to N/A.
                        _tvProducer.setText("N/A");
                        _tvProduct.setText("N/A");
                        _tvBolNumber.setText("N/A");
                        _tvReceivedQuantity.setText("N/A");
                        _tvWarehouse.setText("N/A");
                        _tvLabel.setText("N/A");
                        _tvSize.setText("N/A");
                        _tvQuantity.setText("N/A");
                        _tvAvailableQuantity.setText("N/A");
                        _tvAssignedQuantity.setText("N/A");
                    }
                    // Runs in both branches, so any successful response hides a no-inventory panel
                    // left by an earlier connection failure.
                    toggleView(_llNoInventory, _nsvHasInventory, false);
                }

                @Override
                public void callError(VolleyError error) {
                    _swipeRefreshLayout.setRefreshing(false);
                    // Only a missing connection switches to the no-inventory panel, whose
                    // try-again button reloads. Any other error leaves the current panel as it
                    // was.
                    if (error instanceof NoConnectionError) {
                        toggleView(_llNoInventory, _nsvHasInventory, true);
                    }
                }
            }, showProgressDialog);
        }
    }

    /**
     * showNoInventory true shows the no-inventory panel and false shows the content. The hidden
     * panel is INVISIBLE, so it keeps its layout space.
     */
    private void toggleView(LinearLayout llNoInventory, NestedScrollView nsvHasInventory, boolean showNoInventory) {
        if (!showNoInventory) {
            nsvHasInventory.setVisibility(View.VISIBLE);
            llNoInventory.setVisibility(View.INVISIBLE);
        } else {
            nsvHasInventory.setVisibility(View.INVISIBLE);
            llNoInventory.setVisibility(View.VISIBLE);
        }
    }

}
