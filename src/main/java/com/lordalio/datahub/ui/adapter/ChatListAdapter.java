package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;

import java.util.ArrayList;

/**
 * RecyclerView adapter for one chat thread. Messages not from a web user use the left layout (view
 * type LEFT_VIEW), and all others use the right layout (view type RIGHT_VIEW).
 */
public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ViewHolder> {

    private int _layoutResourceLeftId;
    private int _layoutResourceRightId;
    private Context _context;
    private ArrayList<NotificationResultData> _listData;

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView tvDateTime;
        TextView tvMessage;
        TextView tvUserName;

        public ViewHolder(View itemView, int viewType) {
            // Stores the itemView in a public final member variable that can be used
            // to access the context from any ViewHolder instance.
            super(itemView);

            // View type LOADER_VIEW skips the lookups, so all three text views stay null.
            // getItemViewType only returns LEFT_VIEW or RIGHT_VIEW.
            if (viewType == Constants.LOADER_VIEW) {
                return;
            }

            tvDateTime = itemView.findViewById(R.id.tvDateTime);
            tvMessage = itemView.findViewById(R.id.tvMessage);
            tvUserName = itemView.findViewById(R.id.tvUserName);
        }
    }

    public ChatListAdapter(Context context, int layoutResourceLeftId, int layoutResourceRightId,
                           ArrayList<NotificationResultData> listData) {

        _layoutResourceLeftId = layoutResourceLeftId;
        _layoutResourceRightId = layoutResourceRightId;
        _context = context;
        _listData = listData;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();

        // Inflate the custom layout
        View messageView;
        // Only LEFT_VIEW gets the left layout; every other type, including RIGHT_VIEW, gets the right one.
        if (viewType == Constants.LEFT_VIEW) {
            messageView = LayoutInflater.from(_context).inflate(_layoutResourceLeftId, parent, false);
        } else {
            messageView = LayoutInflater.from(_context).inflate(_layoutResourceRightId, parent, false);
        }

        // Return a new holder instance
        return new ViewHolder(messageView, viewType);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Get the data model based on position
        NotificationResultData item = _listData.get(position);

        // CreateDateUTC is shown in local time as month/day/year with a 12-hour clock and AM/PM.
        holder.tvDateTime.setText(DateTimeFormatHelper.convertLocalTime(item.CreateDateUTC, "MM/dd/yyyy h:mm a"));
        holder.tvMessage.setText(item.Message);
        holder.tvUserName.setText(item.CreateBy);
    }

    @Override
    public int getItemViewType(int position) {
        NotificationResultData item = _listData.get(position);

        // FromWebUser false returns LEFT_VIEW; true returns RIGHT_VIEW.
        if (!item.FromWebUser) {
            return Constants.LEFT_VIEW;
        } else {
            return Constants.RIGHT_VIEW;
        }
    }

    @Override
    public int getItemCount() {
       return _listData.size();
    }
}
