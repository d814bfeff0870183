/*
 * Supplies spinner rows from a list of strings, inflating the given layout for each row and
 * writing the string into its android.R.id.text1 TextView.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.ArrayList;

public class SpinnerListAdapter extends ArrayAdapter<String> {

    private int _layoutResourceId;
    private Context _context;
    private int _position;

    public SpinnerListAdapter(Context context, int layoutResourceId, ArrayList<String> items) {
        super(context, layoutResourceId, items);
        this._context = context;
        this._layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final String item = getItem(position);

        // A new view is inflated on every call. The layout must contain a TextView with id
        // android.R.id.text1, otherwise findViewById returns null and setText throws.
        View view = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);

        TextView spinnerItem = view.findViewById(android.R.id.text1);
        spinnerItem.setText(item);

        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public void setPosition(int position) {
        _position = position;
    }

}
