/*
 * Shows each FilterGetResultData as a row with its Text and paints the row at the selected index
 * blue. setPosition stores that index. _position starts at 0, so the first row is highlighted
 * until it is set, and a new value only shows once rows are redrawn.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.FilterGetResultData;

public class FilterDialogListAdapter extends ArrayAdapter<FilterGetResultData> {

    private int _layoutResourceId;
    private Context _context;
    private int _position;

    public FilterDialogListAdapter(Context context, int layoutResourceId, FilterGetResultData[] listData) {
        super(context, layoutResourceId, listData);

        _context = context;
        _layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FilterGetResultData filterGetResultData = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        TextView tvName;
        View itemView  = inflater.inflate(_layoutResourceId, parent, false);
        if (position == _position) {
            itemView.setBackgroundResource(R.color.colorBlue);
        }

        tvName = itemView.findViewById(R.id.tvName);
        // A null or empty Text leaves tvName with whatever text the layout defines.
        if (filterGetResultData.Text != null && !filterGetResultData.Text.isEmpty()) {
            tvName.setText(filterGetResultData.Text);
        }

        return itemView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    public void setPosition(int position) {
        _position = position;
    }
}
