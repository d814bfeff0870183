/*
 * Binds each shipment record to one list row: AWB number, airline, status, consignee, reference,
 * departure and arrival times, status colours, an incident icon, average temperature and a route
 * bar. getView inflates the row and fills the text fields, using N/A as the fallback. It recolours
 * mutated layer backgrounds from MonitorStatusColor. It then shows one of five route layouts,
 * chosen by ConnectingFlightCount and by whether MonitorStatus is exactly In the Air. Click
 * handlers open the incidents dialog, the temperature screen or a menu. The menu lives in a single
 * PopupWindowAtLocation shared by all rows, and its item listeners are rebound to the tapped row's
 * shipment each time it opens.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.dialogs.Dialogs;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;

import java.util.ArrayList;

public class ShipmentListAdapter extends ArrayAdapter<AwbResultData> {
    private int _layoutResourceId;
    private Context _context;
    /**
     * One popup instance serves every row; the menu handler in getView resets its item visibility
     * and listeners before each show.
     */
    PopupWindowAtLocation _popupWindow;
    private boolean _isClickedIncidents;

    private static final String Loaded = "Loaded";
    private static final String Shipped = "Shipped";
    private static final String InTheAir = "In the Air";
    /**
     * Of these labels, only InTheAir is compared with MonitorStatus here. The match is exact and
     * case-sensitive, so a status such as in the air shows the static route layouts.
     */
    private static final String Arrived = "Arrived";
    private static final String Transit = "Transit";
    private static final String Delay = "Delay";
    private static final String Canceled = "Canceled";

    /**
     * The list goes to ArrayAdapter, which backs getItem and getCount; the context is kept for
     * inflation and colour lookups.
     */
    public ShipmentListAdapter(Context context, PopupWindowAtLocation popupWindow, int layoutResourceId,
                               ArrayList<AwbResultData> shipmentResults) {
        super(context, layoutResourceId, shipmentResults);
        this._layoutResourceId = layoutResourceId;
        this._context = context;
        this._popupWindow = popupWindow;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final AwbResultData shipmentData = getItem(position);

        // Every call inflates a fresh row and ignores convertView, so each widget found below
        // starts from its layout state and only what this method sets differs between rows.
        View view = LayoutInflater.from(_context).inflate(_layoutResourceId, parent, false);

        LinearLayout llLeftColorLayout = view.findViewById(R.id.llLeftColorLayout);

        TextView tvAWB = view.findViewById(R.id.awb);
        TextView tvAirlineCode = view.findViewById(R.id.airlineCode);
        TextView tvStatus = view.findViewById(R.id.status);
        TextView tvConsigneeName = view.findViewById(R.id.tvConsigneeName);
        TextView tvDepartureTime = view.findViewById(R.id.tvDepartureTime);
        TextView tvArrivalTime = view.findViewById(R.id.tvArrivalTime);
        ImageButton ibIncidents = view.findViewById(R.id.ibIncidents);

        // The icon shows only when DiscrepancyExists is 1. It is yellow by default and switches to
        // red when CurrentDiscrepancyExists is also 1. A current discrepancy with
        // DiscrepancyExists null or 0 keeps the button hidden.
        if(shipmentData.DiscrepancyExists != null && shipmentData.DiscrepancyExists.intValue() == 1) {
            ibIncidents.setVisibility(View.VISIBLE);
            ibIncidents.setImageResource(R.drawable.dashboard_incidents_yellow_icon);
            if(shipmentData.CurrentDiscrepancyExists != null && shipmentData.CurrentDiscrepancyExists.intValue() == 1){
                ibIncidents.setImageResource(R.drawable.dashboard_incidents_red_icon);
            }
        } else {
            ibIncidents.setVisibility(View.GONE);
        }

        // The listener is attached even when the button is GONE; a hidden button receives no taps,
        // so it only acts on rows with a discrepancy.
        ibIncidents.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Dialogs.createInstance(getContext()).showIncidentsDialog(shipmentData);
            }
        });

        // These casts require the row and label backgrounds to be layer-lists holding
        // GradientDrawable layers with these ids; any other background type throws
        // ClassCastException. Each is mutated, so recolouring it leaves other rows' alone.
        LayerDrawable llLeftColorLayoutBackground = (LayerDrawable) llLeftColorLayout.getBackground().mutate();
        GradientDrawable leftColorForBackground = (GradientDrawable) llLeftColorLayoutBackground.findDrawableByLayerId(R.id.shipmentBackground);

        LayerDrawable airlineCodeBackground = (LayerDrawable) tvAirlineCode.getBackground().mutate();
        GradientDrawable airlineCodeBorder = (GradientDrawable) airlineCodeBackground.findDrawableByLayerId(R.id.border_color);
        GradientDrawable airlineCodeFill = (GradientDrawable) airlineCodeBackground.findDrawableByLayerId(R.id.background_color);

        LayerDrawable statusBackground = (LayerDrawable) tvStatus.getBackground().mutate();
        GradientDrawable statusBorder = (GradientDrawable) statusBackground.findDrawableByLayerId(R.id.border_color);
        GradientDrawable statusFill = (GradientDrawable) statusBackground.findDrawableByLayerId(R.id.background_color);

        //set AWB
        String awbNumber=shipmentData.AWBCode + "-" + shipmentData.AirWayBillNo;
        // AWBCode and AirWayBillNo are joined by a dash: 123 and 45678901 give 123-45678901. A
        // null part appears as the text null, because string concatenation has no fallback here.
        tvAWB.setText(awbNumber);

        // Airline, status, consignee and reference all fall back to N/A when the field is null or
        // empty.
        String airlineCode = (shipmentData.AirlineCode !=null && !shipmentData.AirlineCode.isEmpty()?shipmentData.AirlineCode:"N/A");
        tvAirlineCode.setText(airlineCode);

        String status = (shipmentData.MonitorStatus !=null && !shipmentData.MonitorStatus.isEmpty()?shipmentData.MonitorStatus:"N/A");
        tvStatus.setText(status);

        String consigneeName = (shipmentData.ConsigneeName !=null && !shipmentData.ConsigneeName.isEmpty()?shipmentData.ConsigneeName:"N/A");
        tvConsigneeName.setText(consigneeName);

        TextView tvRefNumber = view.findViewById(R.id.tvRefNumber);
        String refNumber = (shipmentData.ShipperPONo!=null && !shipmentData.ShipperPONo.isEmpty()?shipmentData.ShipperPONo:"N/A");
        tvRefNumber.setText(refNumber);

        //set departure time
        String departureTime = (shipmentData.Flight1DepartureTime != null && !shipmentData.Flight1DepartureTime.isEmpty() ?
                DateTimeFormatHelper.getDateTime(shipmentData.Flight1DepartureTime, "MM/dd/yyyy h:mm a") : "N/A");
        tvDepartureTime.setText(departureTime);

        //set arrival time
        String arrivalTime = DateTimeFormatHelper.getDateTime(shipmentData.ArrivalDateTime, "MM/dd/yyyy h:mm a");
        // Unlike departure, arrival is formatted first, so the helper receives ArrivalDateTime
        // even when it is null or empty. N/A is substituted only if the formatted result comes
        // back null or empty.
        arrivalTime = (arrivalTime == null || arrivalTime.isEmpty() ? "N/A" : arrivalTime);
        tvArrivalTime.setText(arrivalTime);

        //left color background
        int statusColor = (shipmentData.MonitorStatusColor != null && !shipmentData.MonitorStatusColor.isEmpty() ?
                Color.parseColor(shipmentData.MonitorStatusColor) : _context.getColor(R.color.status_other));
        // A non-empty MonitorStatusColor must be a string Color.parseColor accepts, such as
        // #RRGGBB or #AARRGGBB; any other text throws IllegalArgumentException and binding the row
        // fails. A null or empty value uses R.color.status_other.
        leftColorForBackground.setColor(statusColor);

        //airline code background
        airlineCodeBorder.setColor(Color.BLACK);
        // The airline badge is black in both layers for every shipment, whatever the status.
        airlineCodeFill.setColor(Color.BLACK);

        //ms color
        tvStatus.setTextColor(shipmentData.MonitorStatusColor != null && !shipmentData.MonitorStatusColor.isEmpty() ? Color.WHITE : Color.BLACK);

        //Status background
        statusBorder.setColor(_context.getColor(R.color.shipment_list_item_edge_color));
        // The status pill uses the same colour as the left stripe. It gets white text when a
        // colour was supplied and black text on the status_other fallback, and the colour string
        // is parsed a second time here.
        statusFill.setColor(shipmentData.MonitorStatusColor != null && !shipmentData.MonitorStatusColor.isEmpty() ?
                Color.parseColor(shipmentData.MonitorStatusColor) : _context.getColor(R.color.status_other));

        LinearLayout layoutTemperature = view.findViewById(R.id.llTemperatureAvgContainer);
        // Tapping the temperature block opens the temperature screen for this shipment, the same
        // target as menu item 5.
        layoutTemperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StartActivity.startActivity(StartActivity.ActivityType.temperatureActivity,
                        R.string.temperature_title, null, shipmentData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

        // The block shows only when the integer part of TemperatureAvg is above 0. For example,
        // 0.5 truncates to 0 and hides it, while the text below is still filled in as 33°F.
        layoutTemperature.setVisibility(shipmentData.TemperatureAvg != null && shipmentData.TemperatureAvg.intValue() >0 ? View.VISIBLE : View.GONE);

        //set average temperature in Fahrenheit
        TextView tvTemperatureAvg = view.findViewById(R.id.tvTemperatureAvg);
        // TemperatureAvg is converted as C*1.8+32 and rounded. For example, 20 gives 68°F, and
        // 21.5 gives 38.7+32=70.7, shown as 71°F. Going through toString and parseFloat lets any
        // Number subtype be converted.
        String temperatureAvg = (shipmentData.TemperatureAvg != null ?
                Math.round(Float.parseFloat(shipmentData.TemperatureAvg.toString()) * 1.8f + 32) + "\u00b0F" : "");
        tvTemperatureAvg.setText(temperatureAvg);

        //progress bar thumb
        Drawable planeImage = ContextCompat.getDrawable(getContext(), R.drawable.plane_horizontal);
        // The black-tinted plane becomes the thumb of whichever seek bar marks the aircraft; each
        // branch below sets it on at most one bar per row.
        planeImage.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);


        LinearLayout llStatBarInTheAir = view.findViewById(R.id.llStatBarInTheAir);
        SeekBar pbNoCon = view.findViewById(R.id.pbNoCon);
        ImageView ivNoConDest = view.findViewById(R.id.ivNoConDest);
        TextView tvNoConnIntheAir1 = view.findViewById(R.id.tvNoConnIntheAir1);
        TextView tvNoConnIntheAir2 = view.findViewById(R.id.tvNoConnIntheAir2);

        // Five route layouts are hidden in turn; the chain at the end of this block makes exactly
        // one of them visible.
        llStatBarInTheAir.setVisibility(View.GONE);

        LinearLayout llStatBarOneConIntheAir = view.findViewById(R.id.llStatBarOneConInTheAir);
        SeekBar pbOneCon1 = view.findViewById(R.id.pbOneCon1);
        SeekBar pbOneCon2 = view.findViewById(R.id.pbOneCon2);
        ImageView ivOneConDest1 = view.findViewById(R.id.ivOneConDest1);
        ImageView ivOneConDest2 = view.findViewById(R.id.ivOneConDest2);
        TextView tvOneConnIntheAir1 = view.findViewById(R.id.tvOneConnIntheAir1);
        TextView tvOneConnIntheAir2 = view.findViewById(R.id.tvOneConnIntheAir2);
        TextView tvOneConnIntheAir3 = view.findViewById(R.id.tvOneConnIntheAir3);

        llStatBarOneConIntheAir.setVisibility(View.GONE);

        //0 connections no in the air
        LinearLayout llStatBarWithNoConFlight = view.findViewById(R.id.llStatBarWithNoConFlight);
        TextView tvNoConn1 = view.findViewById(R.id.tvNoConn1);
        TextView tvNoConn2 = view.findViewById(R.id.tvNoConn2);
        llStatBarWithNoConFlight.setVisibility(View.GONE);

        //1 connections no in the air
        LinearLayout llStatBarWithOneConFlight = view.findViewById(R.id.llStatBarWithOneConFlight);
        TextView tvOneConn1 = view.findViewById(R.id.tvOneConn1);
        TextView tvOneConn2 = view.findViewById(R.id.tvOneConn2);
        TextView tvOneConn3 = view.findViewById(R.id.tvOneConn3);
        llStatBarWithOneConFlight.setVisibility(View.GONE);

        //two connections no in the air
        LinearLayout llStatBarWithTwoConFlight = view.findViewById(R.id.llStatBarWithTwoConFlight);
        SeekBar pbTwoCon1 = view.findViewById(R.id.pbTwoCon1);
        SeekBar pbTwoCon2 = view.findViewById(R.id.pbTwoCon2);
        SeekBar pbTwoCon3 = view.findViewById(R.id.pbTwoCon3);
        TextView tvTwoConn1 = view.findViewById(R.id.tvTwoConn1);
        TextView tvTwoConn2 = view.findViewById(R.id.tvTwoConn2);
        TextView tvTwoConn3 = view.findViewById(R.id.tvTwoConn3);
        TextView tvTwoConn4 = view.findViewById(R.id.tvTwoConn4);
        llStatBarWithTwoConFlight.setVisibility(View.GONE);

        // ConnectingFlightCount counts legs. 3 means four airport codes across two connections,
        // and 2 means three codes across one. Any other value, including 0, 1 or more than 3,
        // takes the direct-route layouts. With three legs, the same layout serves both flight
        // states and only the bars differ.
        if (shipmentData.ConnectingFlightCount == 3) {

            llStatBarWithTwoConFlight.setVisibility(View.VISIBLE);

            // The flying leg is found by comparing FaIdent with FlightCode_3 first, then
            // FlightCode_2. No match, including a null FaIdent, is treated as the first leg.
            if (shipmentData.MonitorStatus != null && shipmentData.MonitorStatus.equals(InTheAir)) {
                //in the air
                if (shipmentData.FlightCode_3 != null && shipmentData.FlightCode_3.equals(shipmentData.FaIdent)) {
                    //in the air two conn - 3rd flight
                    pbTwoCon3.setThumb(planeImage);
                    // A disabled seek bar ignores touches, so the plane shows progress but cannot
                    // be dragged.
                    pbTwoCon3.setEnabled(false);
                    // PassedTimePercent must parse as a number: null throws NullPointerException
                    // and non-numeric text throws NumberFormatException. This branch rounds, so
                    // 67.6 gives 68; the one-connection and direct branches truncate with an int
                    // cast and give 67.
                    pbTwoCon3.setProgress(Math.round(Float.parseFloat(shipmentData.PassedTimePercent)));
                    // Labels for stops still ahead are set to normal weight; labels already passed
                    // keep their layout typeface.
                    tvTwoConn4.setTypeface(null, Typeface.NORMAL);

                } else if (shipmentData.FlightCode_2 != null && shipmentData.FlightCode_2.equals(shipmentData.FaIdent)) {
                    //in the air two conn - 2nd flight
                    pbTwoCon3.setProgress(0);
                    // On the second leg the third bar is zeroed. The first bar keeps its layout
                    // progress, since only bars ahead of the aircraft are reset.
                    pbTwoCon2.setThumb(planeImage);
                    pbTwoCon2.setEnabled(false);
                    pbTwoCon2.setProgress(Math.round(Float.parseFloat(shipmentData.PassedTimePercent)));
                    tvTwoConn4.setTypeface(null, Typeface.NORMAL);
                    tvTwoConn3.setTypeface(null, Typeface.NORMAL);
                }
                else {
                    //in the air two conn - 1st flight
                    pbTwoCon3.setProgress(0);
                    pbTwoCon2.setProgress(0);
                    // On the first leg both later bars are zeroed, and all three airport labels
                    // after the origin go to normal weight.
                    pbTwoCon1.setThumb(planeImage);
                    pbTwoCon1.setEnabled(false);
                    pbTwoCon1.setProgress(Math.round(Float.parseFloat(shipmentData.PassedTimePercent)));
                    tvTwoConn4.setTypeface(null, Typeface.NORMAL);
                    tvTwoConn3.setTypeface(null, Typeface.NORMAL);
                    tvTwoConn2.setTypeface(null, Typeface.NORMAL);
                }

                //airport codes
                tvTwoConn1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                // Codes fill in route order: origin, first stop, second stop, destination. Only
                // null becomes N/A; an empty code shows as blank.
                tvTwoConn2.setText(shipmentData.AirportCode_2 != null ? shipmentData.AirportCode_2 : "N/A");
                tvTwoConn3.setText(shipmentData.AirportCode_3 != null ? shipmentData.AirportCode_3 : "N/A");
                tvTwoConn4.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");

            } else {
                //no in the air

                //connecting flight 3 - go to not in the air
                llStatBarWithTwoConFlight.setVisibility(View.VISIBLE);
                llStatBarWithOneConFlight.setVisibility(View.GONE);
                llStatBarInTheAir.setVisibility(View.GONE);
                llStatBarWithNoConFlight.setVisibility(View.GONE);

                //airport codes
                tvTwoConn1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                tvTwoConn2.setText(shipmentData.AirportCode_2 != null ? shipmentData.AirportCode_2 : "N/A");
                tvTwoConn3.setText(shipmentData.AirportCode_3 != null ? shipmentData.AirportCode_3 : "N/A");
                tvTwoConn4.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");
            }

        } else if( shipmentData.ConnectingFlightCount == 2){

            //two flights, one connection

            if (shipmentData.MonitorStatus != null && shipmentData.MonitorStatus.equals(InTheAir)) {
                //in the air
                llStatBarOneConIntheAir.setVisibility(View.VISIBLE);

                // The second leg is taken only when FlightCode_2 equals FaIdent; every other case
                // is drawn as the first leg.
                if (shipmentData.FlightCode_2 != null && shipmentData.FlightCode_2.equals(shipmentData.FaIdent)) {

                    //in the air one conn - 2nd flight
                    ivOneConDest2.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);
                    // On the second leg the first bar is forced to 100 and the plane moves to the
                    // second bar. The connecting airport label switches to condensed bold and only
                    // the final destination icon is tinted.
                    pbOneCon1.setProgress(100);
                    pbOneCon2.setThumb(planeImage);
                    pbOneCon2.setEnabled(false);
                    pbOneCon1.setEnabled(false);
                    // The int cast truncates, unlike the rounding in the three-leg branch.
                    pbOneCon2.setProgress((int) Double.parseDouble(shipmentData.PassedTimePercent));
                    tvOneConnIntheAir2.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));

                } else {
                    //in the air one conn - 1st flight
                    ivOneConDest1.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);
                    // On the first leg both destination icons take the edge colour and the second
                    // bar is reset to 0 ahead of the plane.
                    ivOneConDest2.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);
                    pbOneCon1.setThumb(planeImage);
                    pbOneCon1.setEnabled(false);
                    pbOneCon2.setEnabled(false);
                    pbOneCon1.setProgress((int) Double.parseDouble(shipmentData.PassedTimePercent));
                    pbOneCon2.setProgress(0);
                }

                //airport codes
                tvOneConnIntheAir1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                // The origin, the single connection and the destination fill the three in-flight
                // labels, each N/A when null.
                tvOneConnIntheAir2.setText(shipmentData.AirportCode_2 != null ? shipmentData.AirportCode_2 : "N/A");
                tvOneConnIntheAir3.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");

            } else {
                //no in the air

                //connecting flight 2 - go to not in the air
                llStatBarWithTwoConFlight.setVisibility(View.GONE);
                // A two-leg shipment not in the air uses the static three-code layout, with no
                // bars or plane.
                llStatBarWithOneConFlight.setVisibility(View.VISIBLE);
                llStatBarInTheAir.setVisibility(View.GONE);
                llStatBarWithNoConFlight.setVisibility(View.GONE);

                //airport codes
                tvOneConn1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                tvOneConn2.setText(shipmentData.AirportCode_2 != null ? shipmentData.AirportCode_2 : "N/A");
                tvOneConn3.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");
            }

        } else {  //if no connecting flights
            if (shipmentData.MonitorStatus != null && shipmentData.MonitorStatus.equals(InTheAir)) {
                //in the air - no connecting flights
                llStatBarInTheAir.setVisibility(View.VISIBLE);

                pbNoCon.setThumb(planeImage);
                // On a direct flight there is a single bar from origin to destination, and its
                // destination icon is tinted while the shipment is flying.
                pbNoCon.setEnabled(false);
                pbNoCon.setProgress((int) Double.parseDouble(shipmentData.PassedTimePercent));

                ivNoConDest.setColorFilter(ContextCompat.getColor(getContext(), R.color.shipment_list_item_edge_color), PorterDuff.Mode.SRC_IN);

                //airport codes
                tvNoConnIntheAir1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                tvNoConnIntheAir2.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");

            } else {
                //no connecting flight and not in the air
                llStatBarInTheAir.setVisibility(View.GONE);
                // A direct shipment not in the air shows only the origin and destination codes.
                llStatBarWithTwoConFlight.setVisibility(View.GONE);
                llStatBarWithOneConFlight.setVisibility(View.GONE);
                llStatBarWithNoConFlight.setVisibility(View.VISIBLE);

                //airport codes
                tvNoConn1.setText(shipmentData.DepartureAirportCode != null ? shipmentData.DepartureAirportCode : "N/A");
                tvNoConn2.setText(shipmentData.DestinationAirportCode != null ? shipmentData.DestinationAirportCode : "N/A");

            }
        }

        ImageButton ibMenu = view.findViewById(R.id.ibMenu);
        // Every row's menu button drives the same popup. On each tap the optional items are
        // re-shown or hidden for this shipment and four item listeners are replaced, so handlers
        // from a previously opened row do not carry over.
        ibMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                View popupView = _popupWindow.getView();

                final TextView tvItem1 = popupView.findViewById(R.id.tvItem1);
                final TextView tvItem2 = popupView.findViewById(R.id.tvItem2);
                final TextView tvItem3 = popupView.findViewById(R.id.tvItem3);
                final TextView tvItem4 = popupView.findViewById(R.id.tvItem4);
                final TextView tvItem5 = popupView.findViewById(R.id.tvItem5);

                final View vItem3 = popupView.findViewById(R.id.vItem3);
                final View vItem4 = popupView.findViewById(R.id.vItem4);
                final View vItem5 = popupView.findViewById(R.id.vItem5);

                // Item 3 and its divider appear only when the status is exactly Delivered.
                vItem3.setVisibility(shipmentData.MonitorStatus != null && shipmentData.MonitorStatus.equals("Delivered") ? View.VISIBLE : View.GONE);
                tvItem3.setVisibility(shipmentData.MonitorStatus != null && shipmentData.MonitorStatus.equals("Delivered") ? View.VISIBLE : View.GONE);

                // Item 4 follows the incident icon rule (DiscrepancyExists equals 1) and item 5
                // follows the temperature block rule (integer part above 0), so the menu offers
                // the same actions the row shows.
                tvItem4.setVisibility(shipmentData.DiscrepancyExists != null && shipmentData.DiscrepancyExists.intValue() == 1 ? View.VISIBLE : View.GONE);
                vItem4.setVisibility(shipmentData.DiscrepancyExists != null && shipmentData.DiscrepancyExists.intValue() == 1 ? View.VISIBLE : View.GONE);

                tvItem5.setVisibility(shipmentData.TemperatureAvg != null && shipmentData.TemperatureAvg.intValue() >0 ? View.VISIBLE : View.GONE);
                vItem5.setVisibility(shipmentData.TemperatureAvg != null && shipmentData.TemperatureAvg.intValue() >0 ? View.VISIBLE : View.GONE);

                tvItem1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();

                        // Chat opens on a NotificationResultData built from this shipment. Its ID
                        // comes from MainNotificationID, its reference text is the same
                        // dash-joined AWB shown on the row, and its user is the cached UserID.
                        NotificationResultData notificationData = new NotificationResultData();
                        notificationData.ID = shipmentData.MainNotificationID;
                        notificationData.NotificationType = "Chat";
                        notificationData.ReferenceType = "AWB";
                        notificationData.ReferenceID = shipmentData.AirWayBillID;
                        notificationData.Reference = shipmentData.AWBCode + "-" + shipmentData.AirWayBillNo;
                        notificationData.FromWebUser = true;
                        notificationData.CustomerWebUserID =  DataCach.getInt("UserID");

                        StartActivity.startActivity(StartActivity.ActivityType.chatActivity,
                                R.string.menu_chat_title, null, notificationData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        // The AWB detail screen receives the whole shipment record, after the
                        // popup has been hidden.
                        StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity,
                                R.string.awb_detail_title,null, shipmentData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                tvItem4.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        Dialogs.createInstance(getContext()).showIncidentsDialog(shipmentData);
                    }
                });

                tvItem5.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        StartActivity.startActivity(StartActivity.ActivityType.temperatureActivity,
                                R.string.temperature_title, null, shipmentData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                });

                // The popup is shown anchored to the tapped menu button, after its items and
                // listeners have been set for this row.
                _popupWindow.show(v);
            }

        });
        return view;
    }

    /**
     * Delegates to ArrayAdapter, so the count is the size of the list given to the constructor.
     */
    @Override
    public int getCount() {
        return super.getCount();
    }
}
