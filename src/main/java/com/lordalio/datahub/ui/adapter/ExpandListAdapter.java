/*
 * Drives an expandable settings list in which each group is a header string from _listDataHeader.
 * The group's children are the SettingsExpandableListItemData list stored under that same string
 * in _listData. Child rows show a name, an optional description and three switches whose listeners
 * write straight back into the item, so the caller reads the choices from the same objects it
 * passed in. The listeners keep one rule: issues-only may stay on only while email or text is on.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.SettingsExpandableListItemData;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ExpandListAdapter extends BaseExpandableListAdapter {

    private int _layoutGroupResourceId;
    private int _layoutChildResourceId;
    private Context _context;
    private ArrayList<String> _listDataHeader;
    private HashMap<String, List<SettingsExpandableListItemData>> _listData;
    private ViewManagerList _viewManagerList;

    public ExpandListAdapter(Context context, int layoutGroupResourceId, int layoutChildResourceId,
                             ArrayList<String> listDataHeader, HashMap<String, List<SettingsExpandableListItemData>> listData) {

        _context = context;
        _layoutGroupResourceId = layoutGroupResourceId;
        _layoutChildResourceId = layoutChildResourceId;
        _listDataHeader = listDataHeader;
        _listData = listData;
    }

    @Override
    public int getGroupCount() {
       return _listDataHeader.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // An empty map reports zero children for every group. Otherwise each header must be a key
        // in the map, or get returns null and size() throws.
        return (_listData.size() == 0)?0:_listData.get(_listDataHeader.get(groupPosition)).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return _listDataHeader.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return _listData.get(_listDataHeader.get(groupPosition)).get(childPosition);
    }

    /**
     * Ids are plain positions and hasStableIds is false, so an id does not follow its item when
     * the lists change.
     */
    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
                             ViewGroup parent) {
        String headerTitle = (String) getGroup(groupPosition);

        View itemView  = LayoutInflater.from(_context).inflate(_layoutGroupResourceId, null, false) ;
        TextView tvGroupName = itemView.findViewById(R.id.tvGroupName);
        ImageView ibCollapsed = itemView.findViewById(R.id.ibCollapsed);

        tvGroupName.setText(headerTitle);
        if (isExpanded) {
            ibCollapsed.setImageResource(R.drawable.expand_black);
        } else {
            ibCollapsed.setImageResource(R.drawable.collapse_black);
        }

        return itemView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
                             View convertView, ViewGroup parent) {
        final SettingsExpandableListItemData listItemData = (SettingsExpandableListItemData) getChild(groupPosition, childPosition);

        View itemView  = LayoutInflater.from(_context).inflate(_layoutChildResourceId, null, false) ;
        TextView tvName = itemView.findViewById(R.id.tvName);
        TextView tvDesc = itemView.findViewById(R.id.tvDesc);
        SwitchCompat scEmail = itemView.findViewById(R.id.scEmail);
        SwitchCompat scText = itemView.findViewById(R.id.scText);
        SwitchCompat scIssuesOnly = itemView.findViewById(R.id.scIssuesOnly);
        TextView tvIssuesOnly = itemView.findViewById(R.id.tvIssuesOnly);

        tvName.setText(listItemData.Name);
        // A null Desc leaves tvDesc with whatever text the layout defines.
        if (listItemData.Desc != null) {
            tvDesc.setText(listItemData.Desc);
        }
        if (listItemData.isIssuesOnlyVisible) {
            scIssuesOnly.setVisibility(View.VISIBLE);
            tvIssuesOnly.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE rather than GONE keeps the space of the hidden issues-only controls, so
            // every child row keeps the same layout.
            scIssuesOnly.setVisibility(View.INVISIBLE);
            tvIssuesOnly.setVisibility(View.INVISIBLE);
        }

        // States are set before the listeners are attached, so binding a row does not run the
        // rules below or write back into the item.
        scEmail.setChecked(listItemData.isEmailChecked);
        scText.setChecked(listItemData.isTextChecked);
        scIssuesOnly.setChecked(listItemData.isIssuesOnlyChecked);

        scEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                listItemData.isEmailChecked = isChecked;
                // Turning off email while text is also off clears a visible, checked issues-only
                // switch. That setChecked(false) runs the issues-only listener, which stores false
                // in the item. Example: with email on, text off and issues-only on, switching
                // email off leaves all three false.
                if (!isChecked && !scText.isChecked() && scIssuesOnly.isChecked() && listItemData.isIssuesOnlyVisible) {
                    scIssuesOnly.setChecked(false);
                }
            }
        });

        scText.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                listItemData.isTextChecked = isChecked;
                // Same rule as for email, with the roles of email and text swapped.
                if (!isChecked && !scEmail.isChecked() && scIssuesOnly.isChecked() && listItemData.isIssuesOnlyVisible) {
                    scIssuesOnly.setChecked(false);
                }
            }
        });

        scIssuesOnly.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton btn, boolean isChecked) {
                listItemData.isIssuesOnlyChecked = isChecked;
                // Switching issues-only on while both channels are off turns email on, and the
                // email listener then stores isEmailChecked as true.
                if (isChecked && !scEmail.isChecked() && !scText.isChecked()) {
                    scEmail.setChecked(true);
                }
            }
        });

        return itemView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return false;
    }
}
