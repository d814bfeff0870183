/*
 * Renders one list row per product on a bill of lading, showing the product name and quantity. Odd
 * positions get a darker background to stripe the rows.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.BolProductsResultData;

import java.util.ArrayList;

public class BolProductsListAdapter extends ArrayAdapter<BolProductsResultData> {

    private int _layoutResourceId;
    private Context _context;

    public BolProductsListAdapter(Context context, int resource, ArrayList<BolProductsResultData> data) {
        super(context, resource, data);
        _layoutResourceId = resource;
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BolProductsResultData data = getItem(position);
        View view = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);
        // A null item leaves the inflated row as the layout defines it.
        if (data != null) {
            TextView productNameTextView = view.findViewById(R.id.tvProductName);
            if (data.ProductName != null && !data.ProductName.isEmpty()) {
                productNameTextView.setText(data.ProductName);
            } else {
                // A missing name shows as blank, while a missing quantity below shows "N/A".
                productNameTextView.setText("");
            }

            TextView quantityTextView = view.findViewById(R.id.tvQuantity);
            if (data.InvProdQty != null && !data.InvProdQty.isEmpty()) {
                quantityTextView.setText(data.InvProdQty);
            } else {
                quantityTextView.setText("N/A");
            }

            // Uses the same odd-position striping as the bill of lading list. For example, rows 1
            // and 3 are dark and rows 0 and 2 keep the layout background.
            if (position % 2 != 0) {
                productNameTextView.setBackgroundResource(R.drawable.inventory_list_item_darck_background);
                quantityTextView.setBackgroundResource(R.drawable.inventory_list_item_darck_background);
            }
        }
        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
