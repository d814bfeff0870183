/*
 * Renders one list row per air waybill record. The row shows identifiers, consignee, reference,
 * flight times and status, coloured by the record's MonitorStatusColor. It also shows or hides the
 * incidents, rating and temperature controls according to flags on the record. One
 * PopupWindowAtLocation serves as the menu for every row. Each tap on a row's menu button rewires
 * the popup's items to that row's record before showing it. Rating goes through showRatePopup,
 * which either opens a blank dialog or fetches the existing review first. showRateDialog then
 * submits the scores, writes the returned average back into the record and redraws the list.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AwbRateData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.datamodel.UpdateData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class AwbListAdapter  extends ArrayAdapter<AwbResultData> {

    private int _layoutResourceId;
    private Context _context;
    /**
     * This single popup is shared by all rows. Its item listeners are replaced whenever a row's
     * menu button is tapped, so they act on the most recently tapped row.
     */
    private PopupWindowAtLocation _popupWindow;

    public AwbListAdapter(Context context, PopupWindowAtLocation popupWindow, int resource, ArrayList<AwbResultData> data) {
        super(context, resource, data);
        _layoutResourceId = resource;
        _context = context;
        _popupWindow = popupWindow;
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AwbResultData data = getItem(position);
        View view = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);

        RelativeLayout rlRoot = view.findViewById(R.id.llRoot);
        // These casts require layer-list backgrounds. The row needs an awbBackground layer, and
        // the status and airline code views need border_color and background_color layers. Any
        // other drawable throws ClassCastException. Each is mutated, so recolouring it leaves other
        // rows' alone.
        LayerDrawable awbRowItem = (LayerDrawable) rlRoot.getBackground().mutate();
        // Recolouring this layer tints the whole row background. The colour is set further down
        // from MonitorStatusColor.
        GradientDrawable awbBackground = (GradientDrawable) awbRowItem.findDrawableByLayerId(R.id.awbBackground);
        TextView tvStatus = view.findViewById(R.id.tvWebStatus);
        LayerDrawable statusBG = (LayerDrawable) tvStatus.getBackground().mutate();
        GradientDrawable statusBorderColor = (GradientDrawable) statusBG.findDrawableByLayerId(R.id.border_color);
        GradientDrawable statusBackgroundColor = (GradientDrawable) statusBG.findDrawableByLayerId(R.id.background_color);

        TextView tvAirlineCode = view.findViewById(R.id.tvAirlineCode);
        LayerDrawable airlineCodeBG = (LayerDrawable) tvAirlineCode.getBackground().mutate();
        GradientDrawable airlineCodeBorderColor = (GradientDrawable) airlineCodeBG.findDrawableByLayerId(R.id.border_color);
        GradientDrawable airlineCodeBackgroundColor = (GradientDrawable) airlineCodeBG.findDrawableByLayerId(R.id.background_color);

        TextView awbNumberTextView = view.findViewById(R.id.tvAwbNumber);
        // Code and number are joined with a hyphen. For example, code 123 and number 45678901 show
        // as 123-45678901.
        awbNumberTextView.setText(data.AWBCode + "-" + data.AirWayBillNo);
        tvAirlineCode.setText(data.AirlineCode == null || data.AirlineCode.isEmpty() ? "N/A" : data.AirlineCode);
        tvStatus.setText(data.MonitorStatus == null || data.MonitorStatus.isEmpty() ? "N/A" : data.MonitorStatus);
        TextView tvConsigneeTextView = view.findViewById(R.id.tvConsigneeName);
        tvConsigneeTextView.setText(data.ConsigneeName == null || data.ConsigneeName.isEmpty() ? "N/A" : data.ConsigneeName);

        TextView tvRefNumber = view.findViewById(R.id.tvRefNumber);
        tvRefNumber.setText(data.ShipperPONo == null || data.ShipperPONo.isEmpty() ? "N/A" : data.ShipperPONo);

        TextView tvDepartureTime = view.findViewById(R.id.tvDepartureTime);
        // The departure time is formatted only when the raw value is non-empty. The arrival time
        // is formatted first and checked afterwards, so a null or empty result from the helper
        // shows N/A.
        tvDepartureTime.setText(data.Flight1DepartureTime == null || data.Flight1DepartureTime.isEmpty() ? "N/A" : DateTimeFormatHelper.getDateTime(data.Flight1DepartureTime, "MM/dd/yyyy h:mm a"));

        TextView tvArrivalTime = view.findViewById(R.id.tvArrivalTime);
        String arrivalDate = DateTimeFormatHelper.getDateTime(data.ArrivalDateTime, "MM/dd/yyyy h:mm a");
        tvArrivalTime.setText(arrivalDate == null || arrivalDate.isEmpty() ? "N/A" : arrivalDate);

        // Set colors
        awbBackground.setColor(data.MonitorStatusColor != null && !data.MonitorStatusColor.isEmpty() ?
                Color.parseColor(data.MonitorStatusColor) : _context.getColor(R.color.status_other));

        // Set colors to airline code layout
        airlineCodeBorderColor.setColor(Color.BLACK);
        // The airline code badge is black on both layers whatever the record holds.
        airlineCodeBackgroundColor.setColor(Color.BLACK);

        // Set colors to status layout
        tvStatus.setTextColor(data.MonitorStatusColor != null && !data.MonitorStatusColor.isEmpty() ? Color.WHITE : Color.BLACK);
        statusBorderColor.setColor(_context.getColor(R.color.shipment_list_item_edge_color));
        // Color.parseColor accepts strings such as "#RRGGBB", "#AARRGGBB" or a named colour. Any
        // other non-empty string throws IllegalArgumentException. The text is white when a server
        // colour is present and black on the status_other fallback.
        statusBackgroundColor.setColor(data.MonitorStatusColor != null && !data.MonitorStatusColor.isEmpty() ?
                Color.parseColor(data.MonitorStatusColor) :_context.getColor(R.color.status_other));

        // Incidents
        ImageButton ibIncidents = view.findViewById(R.id.ibIncidents);
        // DiscrepancyExists equal to 1 shows the yellow icon. If CurrentDiscrepancyExists is also
        // 1, the red icon replaces it. The null checks come first because comparing a null Integer
        // with 1 would throw on unboxing.
        if (data.DiscrepancyExists != null && data.DiscrepancyExists == 1) {
            ibIncidents.setVisibility(View.VISIBLE);
            ibIncidents.setImageResource(R.drawable.dashboard_incidents_yellow_icon);
            if (data.CurrentDiscrepancyExists != null && data.CurrentDiscrepancyExists == 1)
                ibIncidents.setImageResource(R.drawable.dashboard_incidents_red_icon);
        } else {
            ibIncidents.setVisibility(View.GONE);
        }

        ibIncidents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Dialogs.createInstance(getContext()).showIncidentsDialog(data);
            }
        });

        // Set rate view
        LinearLayout llRate = view.findViewById(R.id.llRate);
        Button btnRateIt = view.findViewById(R.id.btnRateIt);

        // The match is exact and case-sensitive. A delivered row with a rating above 0 shows the
        // average. A delivered row with no rating, or a rating of 0 or less, shows the Rate It
        // button. A row that is not delivered shows neither.
        boolean delivered = data.MonitorStatus != null && data.MonitorStatus.equals("Delivered");
        boolean avgRateExists = data.AverageRating != null && data.AverageRating > 0;
        llRate.setVisibility(delivered && avgRateExists ? View.VISIBLE : View.GONE);
        btnRateIt.setVisibility(delivered && !avgRateExists ? View.VISIBLE : View.GONE);

        btnRateIt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The shared menu popup is hidden before the rating dialog opens.
                _popupWindow.hide();
                showRatePopup(data);
            }
        });

        TextView tvAverageRate = view.findViewById(R.id.tvAverageRate);
        // When AverageRating is null the text view keeps whatever its layout sets.
        if (data.AverageRating != null) {
            tvAverageRate.setText(data.AverageRating.toString());
        }

        // Set temperature avg
        LinearLayout llTemperatureAvgContainer = view.findViewById(R.id.llTemperatureAvgContainer);
        llTemperatureAvgContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                StartActivity.startActivity(StartActivity.ActivityType.temperatureActivity, R.string.temperature_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });
        // The temperature shortcut appears only when TripExists is exactly 1. Tapping it opens the
        // same temperature screen as menu item 5.
        llTemperatureAvgContainer.setVisibility(data.TripExists != null && data.TripExists == 1 ? View.VISIBLE : View.GONE);
        // The average is parsed through toString, so any numeric type works. It is then converted
        // as C × 1.8 + 32 and rounded to an int. For example, 20.5 gives 68.9, which shows as
        // "69°F". A null average shows empty text.
        TextView tvTemperatureAvg = view.findViewById(R.id.tvTemperatureAvg);
        // Celsius to Fahrenheit
        tvTemperatureAvg.setText(data.TemperatureAvg != null ? Math.round( ( Float.parseFloat( data.TemperatureAvg.toString() ) * 1.8f ) + 32 ) + "\u00B0F" : "");

        ImageButton ibMenu = view.findViewById(R.id.ibMenu);
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup's views are shared, so visibility is set again on every tap to match
                // this row. Items 1 and 2 are not changed here.
                final View popupView = _popupWindow.getView();
                final TextView tvItem1 = popupView.findViewById(R.id.tvItem1);
                final TextView tvItem2 = popupView.findViewById(R.id.tvItem2);
                final TextView tvItem3 = popupView.findViewById(R.id.tvItem3);
                final TextView tvItem4 = popupView.findViewById(R.id.tvItem4);
                final TextView tvItem5 = popupView.findViewById(R.id.tvItem5);
                final View vItem3 = popupView.findViewById(R.id.vItem3);
                final View vItem4 = popupView.findViewById(R.id.vItem4);
                final View vItem5 = popupView.findViewById(R.id.vItem5);

                // Item 3 (rate) appears only for delivered rows. Item 4 (incidents) appears only
                // when DiscrepancyExists is 1. Item 5 (temperature) appears only when TripExists
                // is 1. Each item has a divider view that shares its visibility.
                boolean delivered = data.MonitorStatus != null && data.MonitorStatus.equals("Delivered");
                vItem3.setVisibility(delivered ? View.VISIBLE : View.GONE);
                tvItem3.setVisibility(delivered ? View.VISIBLE : View.GONE);

                boolean hasDiscrepancies = data.DiscrepancyExists != null && data.DiscrepancyExists == 1;
                tvItem4.setVisibility(hasDiscrepancies ? View.VISIBLE : View.GONE);
                vItem4.setVisibility(hasDiscrepancies ? View.VISIBLE : View.GONE);

                boolean hasTemperatureLogs = data.TripExists != null && data.TripExists == 1;
                tvItem5.setVisibility(hasTemperatureLogs ? View.VISIBLE : View.GONE);
                vItem5.setVisibility(hasTemperatureLogs ? View.VISIBLE : View.GONE);

                tvItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        // Builds the chat target for this waybill. MainNotificationID becomes the
                        // notification id, and ReferenceType is "AWB". The reference uses the same
                        // code-number text as the row, and the customer user id is read from the
                        // cache key "UserID".
                        NotificationResultData notificationData = new NotificationResultData();
                        notificationData.ID = data.MainNotificationID;
                        notificationData.NotificationType = "Chat";
                        notificationData.ReferenceType = "AWB";
                        notificationData.ReferenceID = data.ID;
                        notificationData.Reference = data.AWBCode + "-" + data.AirWayBillNo;
                        notificationData.FromWebUser = true;
                        notificationData.CustomerWebUserID = DataCach.getInt("UserID");
                        StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null, notificationData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        showRatePopup(data);
                    }
                });

                tvItem4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        Dialogs.createInstance(getContext()).showIncidentsDialog(data);
                    }
                });

                tvItem5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        _popupWindow.hide();
                        StartActivity.startActivity(StartActivity.ActivityType.temperatureActivity, R.string.temperature_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                // Here view is the tapped menu button, because this parameter shadows the outer
                // row view. The popup is anchored there.
                _popupWindow.show(view);
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Opens the rating dialog with data as the initial values. The boolean passed is true only
     * when the record has no AverageRating at all. On submit, the scores are sent as an
     * "AWBReview" update keyed by the waybill ID. If the first returned item carries an average,
     * it is stored on the record and the list is redrawn, which swaps the Rate It button for the
     * average under getView's rules. Errors and cancel do nothing.
     */
    private void showRateDialog(final AwbResultData currentResultItem, AwbRateData data) {
        Dialogs.createInstance(getContext()).showRateDialog(data, currentResultItem.AverageRating == null, new Dialogs.OnSubmitCancelListener() {
            @Override
            public void onSubmit(float operationsRating, float customerServiceRating, float reliabilityRating, float shipmentValueRating, String feedback) {
                // All four ratings must be above 0 for the submission to be sent. For example,
                // scores 4, 5, 0, 3 return here with no request; feedback is not checked.
                if (operationsRating <= 0 || customerServiceRating <= 0 || reliabilityRating <= 0 || shipmentValueRating <= 0) {
                    return;
                }

                UpdateData updateData = new UpdateData();
                updateData.ServiceAction = "AWBReview";

                // AirWayBillID goes into both Condition and Values: one selects the waybill and
                // the other is sent with the scores.
                updateData.Condition.put("AirWayBillID", currentResultItem.ID);

                updateData.Values.put("AirWayBillID", currentResultItem.ID);
                updateData.Values.put("OperationsRating", operationsRating);
                updateData.Values.put("CustomerServiceRating", customerServiceRating);
                updateData.Values.put("ReliabilityRating", reliabilityRating);
                updateData.Values.put("ShipmentValueRating", shipmentValueRating);
                updateData.Values.put("Feedback", feedback);

                DataHelper.UpdateRateData(AwbListAdapter.this.getContext(), updateData, new Callback<AwbRateData[]>() {
                    @Override
                    public void call(AwbRateData[] rateResults) {
                        if (rateResults != null && rateResults.length > 0) {
                            currentResultItem.AverageRating = rateResults[0].AverageRating;
                            AwbListAdapter.this.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void callError(VolleyError error) {
                    }
                }, true);
            }

            @Override
            public void onCancel() {

            }
        });
    }

    /**
     * With no rating, or a rating of 0 or less, opens the dialog straight away with a blank
     * AwbRateData that carries only the code and number. Otherwise it loads the existing
     * "AWBReview" for this waybill ID and opens the dialog with the first result. An empty result
     * or an error shows nothing.
     */
    private void showRatePopup(final AwbResultData data) {
        if (data.AverageRating == null || data.AverageRating <= 0) {
            AwbRateData rateData = new AwbRateData();
            rateData.AWBCode = data.AWBCode;
            rateData.AirWayBillNo = data.AirWayBillNo;
            showRateDialog(data, rateData);
            return;
        }

        ListRequestData rateData = new ListRequestData();
        rateData.ServiceAction = "AWBReview";
        rateData.Condition.put("AirWayBillID", data.ID);

        DataHelper.GetRateData(getContext(), rateData, new Callback<AwbRateData[]>() {
            @Override
            public void call(AwbRateData[] rateResults) {
                if (rateResults != null && rateResults.length > 0) {
                    showRateDialog(data, rateResults[0]);
                }
            }

            @Override
            public void callError(VolleyError error) {
            }
        }, false);
    }

}
