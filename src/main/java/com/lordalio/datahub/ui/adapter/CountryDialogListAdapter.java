/*
 * Shows each CountryDialogData as a row with a flag image loaded by Glide and the label "name
 * (+phoneCode)", and paints the row at the selected index blue. setPosition stores that index.
 * _position starts at 0, so the first row is highlighted until it is set, and a new value only
 * shows once rows are redrawn.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.CountryDialogData;
import com.bumptech.glide.Glide;

public class CountryDialogListAdapter extends ArrayAdapter<CountryDialogData> {

    private int _layoutResourceId;
    private Context _context;
    private int _position;

    public CountryDialogListAdapter(Context context, int layoutResourceId, CountryDialogData[] listData) {
        super(context, layoutResourceId, listData);

        _context = context;
        _layoutResourceId = layoutResourceId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CountryDialogData countryDialogData = getItem(position);

        LayoutInflater inflater = LayoutInflater.from(getContext());
        ImageView ivIcon;
        TextView  tvTypeName;
        View itemView  = inflater.inflate(_layoutResourceId, parent, false);
        if (position == _position) {
            itemView.setBackgroundResource(R.color.colorBlue);
        }
        ivIcon = itemView.findViewById(R.id.ivIcon);
        // The image address is the service_url_dada_hub string followed by imageUri, code2 and
        // ".png", with no separator added between the parts.
        Glide.with(getContext()).load(getContext().getString(R.string.service_url_dada_hub) + countryDialogData.imageUri +
                countryDialogData.code2 + ".png").into(ivIcon);

        tvTypeName = itemView.findViewById(R.id.tvTypeName);
        tvTypeName.setText(countryDialogData.name + " (+" + countryDialogData.phoneCode + ")");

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
