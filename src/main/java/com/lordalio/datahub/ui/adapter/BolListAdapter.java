/*
 * Renders one list row per bill of lading record: number, quantity and warehouse, each showing N/A
 * when missing. Odd positions get a darker background, giving striped rows. A shared
 * PopupWindowAtLocation serves as the row menu. Each tap on a row's menu button points the popup's
 * three items at that row's record: chat, product list and detail. The popup is then shown at the
 * button.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.StartActivity;

import java.util.ArrayList;

public class BolListAdapter extends ArrayAdapter<BolResultData> {

    private int _layoutResourceId;
    private Context _context;
    /**
     * This one popup is shared by all rows. Its item listeners always belong to the row whose menu
     * was tapped last.
     */
    private PopupWindowAtLocation _popupWindow;

    public BolListAdapter(Context context, int resource, PopupWindowAtLocation popupWindow, ArrayList<BolResultData> data) {
        super(context, resource, data);
        _layoutResourceId = resource;
        _context = context;
        _popupWindow = popupWindow;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final BolResultData data = getItem(position);
        View view = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);

        TextView bolNumberTextView = view.findViewById(R.id.tvBolNumber);
        bolNumberTextView.setText(data.BillOfLadingNo == null || data.BillOfLadingNo.isEmpty() ? "N/A" : data.BillOfLadingNo);

        TextView quantityTextView = view.findViewById(R.id.tvQuantity);
        // InvProdQty is a String here, so it is shown as given with no number formatting.
        quantityTextView.setText(data.InvProdQty == null || data.InvProdQty.isEmpty() ? "N/A" : data.InvProdQty);

        TextView warehouseTextView = view.findViewById(R.id.tvWarehouse);
        warehouseTextView.setText(data.WarehouseName == null || data.WarehouseName.isEmpty() ? "N/A" : data.WarehouseName);

        ImageButton ibMenu = view.findViewById(R.id.ibMenu);
        LinearLayout llMenu = view.findViewById(R.id.llMenu);
        // The listener does not touch item visibility, so all three entries show for every bill of
        // lading.
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final View popupView = _popupWindow.getView();
                final TextView tvItem1 = popupView.findViewById(R.id.tvItem1);
                final TextView tvItem2 = popupView.findViewById(R.id.tvItem2);
                final TextView tvItem3 = popupView.findViewById(R.id.tvItem3);

                tvItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        // Builds the chat target with ReferenceType "BOL" and the bill number as
                        // both the visible reference and the text. The current user id is read
                        // from the cache key "UserID".
                        NotificationResultData notificationData = new NotificationResultData();
                        notificationData.ID = data.MainNotificationID;
                        notificationData.NotificationType = "Chat";
                        notificationData.ReferenceType = "BOL";
                        notificationData.ReferenceID = data.ID;
                        notificationData.Reference = data.BillOfLadingNo;
                        notificationData.FromWebUser = true;
                        notificationData.CustomerWebUserID = DataCach.getInt("UserID");
                        StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null, notificationData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        StartActivity.startActivity(StartActivity.ActivityType.inventoryBolProductsActivity, R.string.bol_products_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                // v is the tapped menu button. The inner listeners name their parameter view, so v
                // still points at the button here.
                _popupWindow.show(v);
            }
        });

        // Odd positions, such as 1 and 3, get the darker cell and menu backgrounds. Even positions
        // keep the layout's own background. Every row is freshly inflated, so a dark background
        // never carries over to an even row.
        if (position % 2 != 0) {
            bolNumberTextView.setBackgroundResource(R.drawable.inventory_list_item_darck_background);
            quantityTextView.setBackgroundResource(R.drawable.inventory_list_item_darck_background);
            warehouseTextView.setBackgroundResource(R.drawable.inventory_list_item_darck_background);
            llMenu.setBackgroundResource(R.color.colorInventoryItemBackground);
        }

        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
