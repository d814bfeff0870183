/*
 * Shows the detail screen for one air waybill, filling its header, flight legs, products, charges
 * and attachments from server data. initialize reads the waybill handed over in the intent and
 * binds views and click handlers. It then starts the server loads whose callbacks render each
 * block into its container. The fields hold the current waybill, the status color table and the
 * consignee flag, which the block methods read to decide what to show. Pull-to-refresh and Try
 * again rebuild the layout and run initialize again. Attachment and charges documents are cached
 * as files in the first external media directory and opened or shared through a system chooser.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AirOrderCharges;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.datamodel.AwbProductsResultData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.FilterGetResultData;
import com.lordalio.datahub.datamodel.FreightResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.lib.widget.PopupWindowAtLocation;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.adapter.AttachmentGridAdapter;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.lordalio.datahub.ui.common.FileTools;
import com.lordalio.datahub.ui.interfaces.OnBackPressedListener;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard.OnAttachmentsMenuListener;
import com.android.volley.NoConnectionError;
import com.android.volley.VolleyError;

import java.io.File;
import java.text.NumberFormat;
import java.util.ArrayList;

/**
 * A view manager for the waybill detail layout. onAttachmentsMenuClick comes from
 * OnAttachmentsMenuListener and opens the preview or share popup for one attachment in the grid.
 */
public class AwbDetailVM extends ViewManagerBase implements OnAttachmentsMenuListener {
    private LinearLayout _llAwbChargesContainer;
    private LinearLayout _llHasAwb;
    private LinearLayout _llNoAwb;
    private FrameLayout _flAwbAwbContainer;
    private FrameLayout _flAwbProductsContainer;
    private FrameLayout _flAwbChargesContainer;
    private FrameLayout _flAwbAttachmentsContainer;
    private SwipeRefreshLayout _swipeRefreshLayout;
    private LinearLayout _llAwbContainer;
    private LinearLayout _llAwbProductsContainer;
    /**
     * Status names with their colors, stored by the status-name load before the waybill load
     * starts. getMonitorStatusColor matches the waybill's MonitorStatus against this table.
     */
    private FilterGetResultData[] _statusColors;
    /**
     * Kept so that resetRequest can hand the same bundle back to initialize when it rebuilds the
     * screen.
     */
    private Bundle _savedInstanceState;
    private GridView _grid;
    /**
     * Replaced on each attachments load. The grid click and the popup handlers look items up by
     * position in this adapter, so positions refer to the filtered attachment list.
     */
    private AttachmentGridAdapter _adapter;
    /**
     * A single two-item popup shared by the charges menu and the attachment menus. Each opener
     * rebinds tvItem1 and tvItem2 before showing it, so the most recent opener decides what the
     * items do.
     */
    private PopupWindowAtLocation _popupWindow;
    private RelativeLayout _rlCharges;
    private RelativeLayout _rlViewBol;
    /**
     * Read from DataCach under "IsConsignee". When true it hides the charges, the view-BOL row and
     * the expected-quantity column, and it is sent as the ForConsignee condition of the
     * attachments query.
     */
    private Boolean _isConsignee;

    //origin block
    private TextView _tvConsigneeName;
    private TextView _tvWebStatus;
    private TextView _tvDepartureTime;
    private TextView _tvArrivalTime;
    private TextView _tvRefNumber;
    private TextView _tvAirlineCode;

    //data: AWB Number, Awb.AWBCode + "-" + AirWayBillNo
    private AwbResultData _awbResultData;
    /**
     * True only while resetRequest runs initialize again. In that case initialize turns the swipe
     * spinner on and loads without a progress dialog.
     */
    private Boolean _isReset = false;

    /**
     * The layout is loaded into fragment_container before initialize runs, because initialize
     * looks up every view in _currentView. The bundle is stored only after the first initialize
     * has finished.
     */
    public AwbDetailVM(ViewManagerList viewManagerList, BaseActivity activity, Bundle savedInstanceState) {
        super();
        loadContent(viewManagerList, activity, R.id.fragment_container, R.layout.awb_detail_layout);
        initialize(savedInstanceState);
        _savedInstanceState = savedInstanceState;
    }

    //region Common

    private void initialize(Bundle savedInstanceState) {
        //data: AWB Number, Awb.AWBCode + "-" + AirWayBillNo
        _awbResultData = _activity.getIntentExtraData(AwbResultData.class);

        // Deletes the plain files left in the first external media directory each time initialize
        // runs, including on refresh. Documents opened earlier are therefore downloaded again
        // instead of being served from an old copy.
        deleteFiles(_activity.getExternalMediaDirs()[0]);

        // Read once per initialize, so a change to the cached flag takes effect only after a
        // refresh.
        _isConsignee = DataCach.getBool("IsConsignee");

        _swipeRefreshLayout = _currentView.findViewById(R.id.swipeRefreshLayout);
        // The swipe layout is a new instance after loadContent reloads the layout, so a refresh
        // has to switch its spinner on again here.
        if (_isReset) {
            _swipeRefreshLayout.setRefreshing(true);
        }
        _llNoAwb = _currentView.findViewById(R.id.llNoAwb);
        _llHasAwb = _currentView.findViewById(R.id.llHasAwb);
        _flAwbAwbContainer = _currentView.findViewById(R.id.flAwbAwbContainer);
        _flAwbProductsContainer = _currentView.findViewById(R.id.flAwbProductsContainer);
        _flAwbChargesContainer = _currentView.findViewById(R.id.flAwbChargesContainer);
        _llAwbContainer = _currentView.findViewById(R.id.llAwbContainer);
        _llAwbProductsContainer = _currentView.findViewById(R.id.llAwbProductsContainer);
        _llAwbChargesContainer = _currentView.findViewById(R.id.llAwbChargesContainer);
        _flAwbAttachmentsContainer = _currentView.findViewById(R.id.flAwbAttachmentsContainer);

        // Built once per initialize and reused by both the charges menu and the attachment menus.
        _popupWindow = new PopupWindowAtLocation(_activity, R.layout.attachment_item_popupwindow);

        TextView tvAwbNumber = _currentView.findViewById(R.id.tvAwbNumber);
        // The waybill number shown is the airline prefix and the serial joined by a dash; for
        // example AWBCode "123" and AirWayBillNo "45678901" display as "123-45678901".
        String awbNumber = _awbResultData.AWBCode + "-" + _awbResultData.AirWayBillNo;
        tvAwbNumber.setText(awbNumber);

        //region origin block
        _tvConsigneeName = _currentView.findViewById(R.id.tvConsigneeName);
        _tvWebStatus = _currentView.findViewById(R.id.tvWebStatus);
        _tvDepartureTime = _currentView.findViewById(R.id.tvDepartureTime);
        _tvArrivalTime = _currentView.findViewById(R.id.tvArrivalTime);
        _tvRefNumber = _currentView.findViewById(R.id.tvRefNumber);
        _tvAirlineCode = _currentView.findViewById(R.id.tvAirlineCode);

        // The badge background must be a layer list with border_color and background_color layers,
        // or these casts fail. Both layers are painted black.
        LayerDrawable drawableAirlineCode = (LayerDrawable) _tvAirlineCode.getBackground();
        GradientDrawable gradientDrawable_airlineCodeBorder = (GradientDrawable) drawableAirlineCode.findDrawableByLayerId(R.id.border_color);
        GradientDrawable gradientDrawable_airlineCodeBackground = (GradientDrawable) drawableAirlineCode.findDrawableByLayerId(R.id.background_color);

        gradientDrawable_airlineCodeBorder.setColor(Color.BLACK);
        gradientDrawable_airlineCodeBackground.setColor(Color.BLACK);

        //endregion

        TextView tvChatClick = _currentView.findViewById(R.id.tvChatClick);
        tvChatClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If a chat activity is already registered in AppContext, this screen is finished
                // instead of a second chat being started.
                if(AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.chatActivity) != null){
                    _activity.finish();
                }else {
                    NotificationResultData entity = new  NotificationResultData();
                    entity.ID = _awbResultData.MainNotificationID;
                    entity.NotificationType = "Chat";
                    entity.ReferenceType = "AWB";
                    // The waybill key is ID when present and AirWayBillID otherwise. Every request
                    // and download in this class applies the same fallback.
                    entity.ReferenceID = _awbResultData.ID != null ? _awbResultData.ID : _awbResultData.AirWayBillID;
                    entity.Reference = _awbResultData.AWBCode + "-" + _awbResultData.AirWayBillNo;
                    entity.FromWebUser = true;
                    entity.CustomerWebUserID = DataCach.getInt("UserID");
                    // FLAG_ACTIVITY_SINGLE_TOP lets a chat activity already at the top of the
                    // stack receive this entity instead of a new instance being created.
                    StartActivity.startActivity(StartActivity.ActivityType.chatActivity, R.string.menu_chat_title, null, entity, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        });

        _rlViewBol = _currentView.findViewById(R.id.rlViewBol);
        TextView tvViewBolClick = _currentView.findViewById(R.id.tvViewBolClick);
        tvViewBolClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the whole current waybill, which may be the server copy loaded by
                // loadAwbDataAsync, to the inventory screen that lists the attached BOLs.
                StartActivity.startActivity(StartActivity.ActivityType.inventoryActivity, R.string.awb_attached_bols_title, null, _awbResultData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        });

        _rlCharges = _currentView.findViewById(R.id.rlCharges);
        TextView tvChargesClick = _currentView.findViewById(R.id.tvChargesClick);
        tvChargesClick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The popup is shared with the attachment menus, so both listeners are rebound on
                // every tap. Without this, the items would still act on whichever attachment last
                // opened the popup.
                View dialogView_itemActions =  _popupWindow.getView();
                TextView tvItem1 = dialogView_itemActions.findViewById(R.id.tvItem1);
                TextView tvItem2 = dialogView_itemActions.findViewById(R.id.tvItem2);
                tvItem1.setOnClickListener(new View.OnClickListener() { //Preview
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        // Preview reads the cached charges PDF if it exists and downloads it
                        // otherwise; the Share item below follows the same path but sends the file
                        // instead.
                        downloadChargesAttachment(true, false);
                    }
                });

                tvItem2.setOnClickListener(new View.OnClickListener() { //Share
                    @Override
                    public void onClick(View v) {
                        _popupWindow.hide();
                        downloadChargesAttachment(true, true);
                    }
                });

                _popupWindow.show(view);
            }
        });

        //region Pull down to refresh data.
        _swipeRefreshLayout.setOnRefreshListener(
                new SwipeRefreshLayout.OnRefreshListener() {
                    // A pull-down reloads the layout and every block through resetRequest, not
                    // just the data.
                    @Override
                    public void onRefresh() {resetRequest();}
                }
        );
        //endregion

        //region Try again
        Button btnTryAgain = _currentView.findViewById(R.id.btnTryAgain);
        // Try again is on the no-data panel that a NoConnectionError brings up, and it runs the
        // same full reload as a pull-down.
        btnTryAgain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resetRequest();
            }
        });
        //endregion

        getStatusColors(!_isReset);
    }

    /**
     * When online, the layout is reloaded and initialize runs again with _isReset set, so the
     * spinner shows and the first load skips its progress dialog. When offline, a toast is shown
     * and the spinner stops while the current views stay in place. The flag is cleared after
     * initialize returns; the loads already started keep the showProgress value they were given.
     */
    private void resetRequest(){
        if(isInternetOnline()){
            _isReset = true;
            loadContent(_viewManagerList, _activity, R.id.fragment_container, R.layout.awb_detail_layout, true);
            initialize(_savedInstanceState);
        }else {
            Toast.makeText(_activity, _activity.getString(R.string.NoInternet), Toast.LENGTH_SHORT).show();
            _swipeRefreshLayout.setRefreshing(false);
        }
        _isReset = false;
    }

    /**
     * Fetches the full waybill record. When no positive UserID is cached, no request is sent and
     * nothing after this step runs.
     */
    private void loadAwbDataAsync(boolean showProgress) {
        Integer userID = DataCach.getInt("UserID");
        String startDate = DataCach.getString("DataHubStartDate");
        if (userID != null && userID > 0) {
            ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "AWB";
            requestData.PageIndex = 0;
            requestData.ID = _awbResultData.ID != null ? _awbResultData.ID : _awbResultData.AirWayBillID;
            // Limits the query to records created since DataHubStartDate and asks the server to
            // compute freight fields. ChildMembers requests the OrderCharges array that
            // awbChargesBlockProcessing reads.
            requestData.Condition.put("CreateDate", startDate);
            requestData.Condition.put("CalculateFreightFields", true);
            requestData.ChildMembers = new String[]{"OrderCharges"};

            DataHelper.GetAwbData(_activity, requestData, new Callback<AwbResultData[]>() {
                @Override
                public void call(AwbResultData[] data) {
                    // A null or empty result keeps the previous data and screen and stops the
                    // spinner, and products and attachments are not loaded.
                    if (data != null && data.length > 0) {
                        // The first returned record replaces the waybill from the intent, so every
                        // later request, label and download uses the server copy.
                        _awbResultData = data[0];
                        // Stores the matched color on the record so awbStatusUpdate can paint the
                        // badge without looking it up again.
                        _awbResultData.MonitorStatusColor = getMonitorStatusColor(data[0], _statusColors);
                        // Header fields and status, flight legs and charges are rendered from the
                        // new record before the products load starts.
                        updateFieldsWithMerging();
                        awbBlockProcessing(_awbResultData);
                        awbChargesBlockProcessing(_awbResultData);
                        loadAwbProductsData(false);
                    } else {
                        _swipeRefreshLayout.setRefreshing(false);
                    }
                }

                @Override
                public void callError(VolleyError error) {
                    _swipeRefreshLayout.setRefreshing(false);

                    // Only a NoConnectionError switches to the no-data panel. Other errors just
                    // stop the spinner and leave the current views as they are.
                    if (error instanceof NoConnectionError) { //No internet
                        toggleView(_llNoAwb, _llHasAwb, true);
                    }
                }
            }, showProgress);
        }
    }

    private void getStatusColors(boolean showProgress) {
        // Loads run in a chain: status names, then the AWB, then products, then attachments. Each
        // step is started from the previous step's success callback, so an error ends the chain
        // there and stops the spinner; only a products error goes on to the attachments.
        DataHelper.GetMonitorStatusNames(_activity, new Callback<FilterGetResultData[]>() {
            @Override
            public void call(FilterGetResultData[] data) {
                _statusColors = data;
                // The status table is stored first because loadAwbDataAsync's callback uses it for
                // the color lookup. The status request itself always runs without a progress
                // dialog; showProgress applies only to the waybill load.
                loadAwbDataAsync(showProgress);
            }

            @Override
            public void callError(VolleyError error) {
                _swipeRefreshLayout.setRefreshing(false);
                if (error instanceof NoConnectionError) {
                    toggleView(_llNoAwb, _llHasAwb, true);
                }
            }
        }, false);
    }

    /**
     * Scans the table in order and returns the Color of the first entry whose StatusName equals
     * MonitorStatus exactly, including case. For example, MonitorStatus "Delivered" finds the
     * entry named "Delivered" and returns its Color string. With no match the result is null, and
     * awbStatusUpdate then uses black text on the status_other color.
     */
    private String getMonitorStatusColor(AwbResultData awbResultData, FilterGetResultData[] statusColors) {
        for(FilterGetResultData filterGetResultData : statusColors) {
            if(filterGetResultData.StatusName.equals(awbResultData.MonitorStatus)) {
                return filterGetResultData.Color;
            }
        }
        return null;
    }

    /**
     * Loads the waybill's product lines by ParentID. Both success and error go on to the
     * attachments load, so a failed product list does not block the documents.
     */
    private void loadAwbProductsData(boolean showProgress) {
        Integer userId = DataCach.getInt("UserID");
        String dataHubStartDate = DataCach.getString("DataHubStartDate");
        if (userId != null && userId > 0) {
            ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "awb_products";
            requestData.ParentID = _awbResultData.ID != null ? _awbResultData.ID : _awbResultData.AirWayBillID;
            requestData.PageIndex = 0;
            requestData.Condition.put("CreateDate", dataHubStartDate);
            DataHelper.GetAwbProductsData(_activity, requestData, new Callback<AwbProductsResultData[]>() {
                @Override
                public void call(AwbProductsResultData[] arrAwbProductsData) {
                    // The result is rendered even when it is null or empty;
                    // awbProductsBlockProcessing then shows the no-products label.
                    awbProductsBlockProcessing(arrAwbProductsData);
                    loadAttachmentData(false);
                }

                @Override
                public void callError(VolleyError error) {
                    loadAttachmentData(false);
                }
            }, showProgress);
        }
    }

    /**
     * Loads the documents filed under the AirwayBill key for this waybill. Both success and error
     * stop the spinner, which ends the refresh.
     */
    private void loadAttachmentData(boolean showProgress) {
        Integer userId = DataCach.getInt("UserID");
        String dataHubStartDate = DataCach.getString("DataHubStartDate");
        if (userId != null && userId > 0) {
            ListRequestData requestData = new ListRequestData();
            requestData.ServiceAction = "DOC";
            requestData.ParentID = _awbResultData.ID != null ? _awbResultData.ID : _awbResultData.AirWayBillID;
            requestData.PageIndex = 0;
            requestData.Condition.put("KeyCode", "AirwayBill");
            requestData.Condition.put("ForConsignee", _isConsignee);
            DataHelper.GetAttachmentsData(_activity, requestData, new Callback<AttachmentsResultData[]>() {
                @Override
                public void call(AttachmentsResultData[] arrAwbAttachmentsData) {
                    awbAttachmentsBlockProcessing(arrAwbAttachmentsData);
                    _swipeRefreshLayout.setRefreshing(false);
                }

                @Override
                public void callError(VolleyError error) {
                    _swipeRefreshLayout.setRefreshing(false);
                }
            }, showProgress);
        }
    }

    /**
     * Downloads one attachment and saves it as "<ID>_<FileName>", the same name downloadAttachment
     * checks. For example, ID 57 with FileName "report.pdf" is saved as "57_report.pdf", so a
     * second open of that item reads the file without a new download. Empty data shows a not-found
     * toast; a failed save or a request error does nothing.
     */
    private void loadAttachment(boolean showProgress, AttachmentsResultData item, boolean argIsShare) {
        DataHelper.downloadAttachments(_activity, item.ID, new Callback<byte[]>() {
            @Override
            public void call(byte[] data) {
                if (data != null && data.length > 0) {
                    File file = FileTools.saveAttachmentFile(_activity, data, item.ID + "_" + item.FileName);
                    if(file != null){
                        if(argIsShare){
                            shareDocument(file);
                        }else{
                            previewDocument(file);
                        }
                    }
                }else{
                    Toast.makeText(_activity, R.string.file_not_found_msg, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void callError(VolleyError error) {}
        }, true);
    }

    /**
     * Downloads the charges PDF and saves it as "AirWayBill_Charges_<AWBCode>-<AirWayBillNo>.pdf",
     * the name downloadChargesAttachment looks for before asking the server again.
     */
    private void loadChargesAttachment(boolean showProgress, boolean argIsShare) {
        DataHelper.downloadChargesAttachment(_activity, _awbResultData.AWBCode, _awbResultData.AirWayBillNo,
                _awbResultData.ID != null ? _awbResultData.ID : _awbResultData.AirWayBillID,
                new Callback<byte[]>() {
                    @Override
                    public void call(byte[] data) {
                        if (data != null && data.length > 0) {
                            File file = FileTools.saveAttachmentFile(_activity, data, "AirWayBill_Charges_"
                                                                    + _awbResultData.AWBCode + "-" + _awbResultData.AirWayBillNo + ".pdf");
                            if(file != null){
                                if(argIsShare){
                                    shareDocument(file);
                                }else{
                                    previewDocument(file);
                                }
                            }
                        }else{
                            Toast.makeText(_activity, R.string.file_not_found_msg, Toast.LENGTH_SHORT).show();
                        }
                    }

                    @Override
                    public void callError(VolleyError error) {}
                }, true);
    }

    /**
     * Opens or shares the local copy when one exists and downloads it otherwise. Copies last until
     * deleteFiles clears the directory on the next initialize or on a back press that is not
     * cancelled.
     */
    private void downloadAttachment(boolean showProgress, AttachmentsResultData item, boolean argIsShare) {
        File file = new File(_activity.getExternalMediaDirs()[0], item.ID + "_" + item.FileName);
        if (file.exists()) {
            if (argIsShare) {
                shareDocument(file);
            } else {
                previewDocument(file);
            }
        }else{
            loadAttachment(showProgress, item, argIsShare);
        }
    }

    /**
     * Uses the same cache directory and file name as loadChargesAttachment, so the two names must
     * be kept in step.
     */
    private void downloadChargesAttachment(boolean showProgress, boolean argIsShare) {
        File file = new File(_activity.getExternalMediaDirs()[0], "AirWayBill_Charges_" + _awbResultData.AWBCode + "-" + _awbResultData.AirWayBillNo + ".pdf");
        if (file.exists()) {
            if (argIsShare) {
                shareDocument(file);
            } else {
                previewDocument(file);
            }
        }else{
            loadChargesAttachment(showProgress, argIsShare);
        }
    }

    /**
     * Builds up to three flight blocks from the waybill's flat fields: leg one from Flight1 and
     * the unsuffixed names, leg two from the _2 and Flight2 fields, and leg three from the _3 and
     * Flight3 fields. Each leg ends at the airport where the next one starts, and the last leg
     * ends at DestinationAirportCode. A FlightCount below 1 shows the no-flights label, and counts
     * above 3 still show only three blocks.
     */
    private void awbBlockProcessing(AwbResultData awbResultData){
        TextView tvNoAwb = _currentView.findViewById(R.id.tvNoAwb);
        // The label is hidden first and shown again only in the else branch, so it never stays
        // visible beside flight blocks.
        tvNoAwb.setVisibility(View.GONE);

        if (awbResultData.FlightCount >= 1) {
            String airLine_Origin, flight_Origin, orig_Origin, dest_Origin, departureScheduled_Origin, departureActual_Origin,
                    arrivalScheduled_Origin, arrivalActual_Origin;

            airLine_Origin = awbResultData.AirlineName == null || awbResultData.AirlineName.isEmpty() ? "N/A" : awbResultData.AirlineName;
            flight_Origin = awbResultData.FlightCode == null || awbResultData.FlightCode.isEmpty() ? "N/A" : awbResultData.FlightCode;
            orig_Origin = awbResultData.DepartureAirportCode == null || awbResultData.DepartureAirportCode.isEmpty() ? "N/A" : awbResultData.DepartureAirportCode;
            // With a connection, leg one ends at AirportCode_2, where leg two departs. With a
            // single flight it ends at DestinationAirportCode, which is used as is.
            dest_Origin = awbResultData.FlightCount >= 2 ? (awbResultData.AirportCode_2 == null || awbResultData.AirportCode_2.isEmpty() ? "N/A" : awbResultData.AirportCode_2) : awbResultData.DestinationAirportCode;
            departureScheduled_Origin = awbResultData.Flight1DepartureScheduled == null || awbResultData.Flight1DepartureScheduled.isEmpty() ? "N/A" : awbResultData.Flight1DepartureScheduled;
            departureActual_Origin = awbResultData.Flight1DepartureTime == null || awbResultData.Flight1DepartureTime.isEmpty() ? "N/A" : awbResultData.Flight1DepartureTime;
            arrivalScheduled_Origin = awbResultData.Flight1ArrivalScheduled == null || awbResultData.Flight1ArrivalScheduled.isEmpty() ? "N/A" : awbResultData.Flight1ArrivalScheduled;
            // A connecting first leg shows Flight1ArrivalTime. A single leg shows the waybill's
            // ArrivalDateTime as its actual arrival.
            arrivalActual_Origin = awbResultData.FlightCount >= 2 ? (awbResultData.Flight1ArrivalTime == null || awbResultData.Flight1ArrivalTime.isEmpty() ? "N/A" : awbResultData.Flight1ArrivalTime) :
                                    (awbResultData.ArrivalDateTime == null || awbResultData.ArrivalDateTime.isEmpty() ? "N/A" : awbResultData.ArrivalDateTime) ;


            // Times other than the literal "N/A" are reformatted with the pattern "MM/dd/yyyy h:mm
            // a", that is month/day/year and a 12-hour clock. The equals check keeps the
            // placeholder from being passed to the date parser.
            View viewOrigin = awbBlockUpdate("Origin", airLine_Origin, flight_Origin, orig_Origin, dest_Origin,
                    departureScheduled_Origin.equals("N/A") ? departureScheduled_Origin : DateTimeFormatHelper.getDateTime(departureScheduled_Origin, "MM/dd/yyyy h:mm a"), departureActual_Origin.equals("N/A") ? departureActual_Origin : DateTimeFormatHelper.getDateTime(departureActual_Origin, "MM/dd/yyyy h:mm a")
                    , arrivalScheduled_Origin.equals("N/A") ? arrivalScheduled_Origin : DateTimeFormatHelper.getDateTime(arrivalScheduled_Origin, "MM/dd/yyyy h:mm a"), arrivalActual_Origin.equals("N/A") ? arrivalActual_Origin : DateTimeFormatHelper.getDateTime(arrivalActual_Origin, "MM/dd/yyyy h:mm a"), true);
            // The three blocks alternate white, light gray and white; each block view is colored
            // after awbBlockUpdate has added it.
            viewOrigin.setBackgroundColor(Color.WHITE);

            if(awbResultData.FlightCount >= 2){
                String airLine_Connection_1, flight_Connection_1, orig_Connection_1, dest_Connection_1, departureScheduled_Connection_1, departureActual_Connection_1,
                        arrivalScheduled_Connection_1, arrivalActual_Connection_1;

                airLine_Connection_1 = awbResultData.AirlineName_2 == null || awbResultData.AirlineName_2.isEmpty() ? "N/A" : awbResultData.AirlineName_2;
                flight_Connection_1 = awbResultData.FlightCode_2 == null || awbResultData.FlightCode_2.isEmpty() ? "N/A" : awbResultData.FlightCode_2;
                orig_Connection_1 = awbResultData.AirportCode_2 == null || awbResultData.AirportCode_2.isEmpty() ? "N/A" : awbResultData.AirportCode_2;
                dest_Connection_1 = awbResultData.FlightCount >= 3 ? (awbResultData.AirportCode_3 == null || awbResultData.AirportCode_3.isEmpty() ? "N/A" : awbResultData.AirportCode_3) : awbResultData.DestinationAirportCode;
                departureScheduled_Connection_1 = awbResultData.Flight2DepartureScheduled == null || awbResultData.Flight2DepartureScheduled.isEmpty() ? "N/A" : awbResultData.Flight2DepartureScheduled;
                departureActual_Connection_1 = awbResultData.Flight2DepartureTime == null || awbResultData.Flight2DepartureTime.isEmpty() ? "N/A" : awbResultData.Flight2DepartureTime;
                arrivalScheduled_Connection_1 = awbResultData.Flight2ArrivalScheduled == null || awbResultData.Flight2ArrivalScheduled.isEmpty() ? "N/A" : awbResultData.Flight2ArrivalScheduled;
                arrivalActual_Connection_1 = awbResultData.FlightCount >= 3 ? (awbResultData.Flight2ArrivalTime == null || awbResultData.Flight2ArrivalTime.isEmpty() ? "N/A" : awbResultData.Flight2ArrivalTime) :
                                                (awbResultData.ArrivalDateTime == null || awbResultData.ArrivalDateTime.isEmpty() ? "N/A" : awbResultData.ArrivalDateTime) ;


                // Connection legs are labelled "Connected" and pass false for isFirst, so their
                // separator lines stay visible.
                View viewConnection_1 = awbBlockUpdate("Connected", airLine_Connection_1, flight_Connection_1, orig_Connection_1, dest_Connection_1,
                        departureScheduled_Connection_1.equals("N/A") ? departureScheduled_Connection_1 : DateTimeFormatHelper.getDateTime(departureScheduled_Connection_1, "MM/dd/yyyy h:mm a"), departureActual_Connection_1.equals("N/A") ? departureActual_Connection_1 : DateTimeFormatHelper.getDateTime(departureActual_Connection_1, "MM/dd/yyyy h:mm a")
                        , arrivalScheduled_Connection_1.equals("N/A") ? arrivalScheduled_Connection_1 : DateTimeFormatHelper.getDateTime(arrivalScheduled_Connection_1, "MM/dd/yyyy h:mm a"), arrivalActual_Connection_1.equals("N/A") ? arrivalActual_Connection_1 : DateTimeFormatHelper.getDateTime(arrivalActual_Connection_1, "MM/dd/yyyy h:mm a"), false);

                viewConnection_1.setBackgroundColor(Color.parseColor("#f7f7f7"));
            }

            if (awbResultData.FlightCount >= 3) {
                String airLine_Connection_2, flight_Connection_2, orig_Connection_2, dest_Connection_2, departureScheduled_Connection_2, departureActual_Connection_2,
                        arrivalScheduled_Connection_2, arrivalActual_Connection_2;

                airLine_Connection_2 = awbResultData.AirlineName_3 == null || awbResultData.AirlineName_3.isEmpty() ? "N/A" : awbResultData.AirlineName_3;
                flight_Connection_2 = awbResultData.FlightCode_3 == null || awbResultData.FlightCode_3.isEmpty() ? "N/A" : awbResultData.FlightCode_3;
                orig_Connection_2 = awbResultData.AirportCode_3 == null || awbResultData.AirportCode_3.isEmpty() ? "N/A" : awbResultData.AirportCode_3;
                dest_Connection_2 = awbResultData.DestinationAirportCode == null || awbResultData.DestinationAirportCode.isEmpty() ? "N/A" : awbResultData.DestinationAirportCode;
                departureScheduled_Connection_2 = awbResultData.Flight3DepartureScheduled == null || awbResultData.Flight3DepartureScheduled.isEmpty() ? "N/A" : awbResultData.Flight3DepartureScheduled;
                departureActual_Connection_2 = awbResultData.Flight3DepartureTime == null || awbResultData.Flight3DepartureTime.isEmpty() ? "N/A" : awbResultData.Flight3DepartureTime;
                arrivalScheduled_Connection_2 = awbResultData.Flight3ArrivalScheduled == null || awbResultData.Flight3ArrivalScheduled.isEmpty() ? "N/A" : awbResultData.Flight3ArrivalScheduled;
                // The third leg reverses the arrival priority of the other legs: ArrivalDateTime
                // wins, and Flight3ArrivalTime is used only when ArrivalDateTime is empty.
                arrivalActual_Connection_2 = awbResultData.ArrivalDateTime == null || awbResultData.ArrivalDateTime.isEmpty() ? (awbResultData.Flight3ArrivalTime == null || awbResultData.Flight3ArrivalTime.isEmpty() ? "N/A" : awbResultData.Flight3ArrivalTime) :
                        awbResultData.ArrivalDateTime;

                View viewConnection_2 = awbBlockUpdate("Connected", airLine_Connection_2, flight_Connection_2, orig_Connection_2, dest_Connection_2,
                        departureScheduled_Connection_2.equals("N/A") ? departureScheduled_Connection_2 : DateTimeFormatHelper.getDateTime(departureScheduled_Connection_2, "MM/dd/yyyy h:mm a"), departureActual_Connection_2.equals("N/A") ? departureActual_Connection_2 : DateTimeFormatHelper.getDateTime(departureActual_Connection_2, "MM/dd/yyyy h:mm a")
                        , arrivalScheduled_Connection_2.equals("N/A") ? arrivalScheduled_Connection_2 : DateTimeFormatHelper.getDateTime(arrivalScheduled_Connection_2, "MM/dd/yyyy h:mm a"), arrivalActual_Connection_2.equals("N/A") ? arrivalActual_Connection_2 : DateTimeFormatHelper.getDateTime(arrivalActual_Connection_2, "MM/dd/yyyy h:mm a"), false);

                viewConnection_2.setBackgroundColor(Color.WHITE);
            }
        }else{
            tvNoAwb.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one flight block, fills its nine text fields and appends it to _llAwbContainer, so
     * blocks appear in call order. Only the first block hides its separator. The view is returned
     * so the caller can set its background.
     */
    private View awbBlockUpdate(String flightDetail, String airline, String flight, String orig, String dest
            , String departureScheduled, String departureActual, String arrivalScheduled, String arrivalActual, boolean isFirst){

        View inflatedView = _activity.getLayoutInflater().inflate(R.layout.awb_detail_awb_block, null);

        TextView tvFlightDetail = inflatedView.findViewById(R.id.tvFlightDetail);
        TextView tvAirline = inflatedView.findViewById(R.id.tvAirline);
        TextView tvFlight = inflatedView.findViewById(R.id.tvFlight);
        TextView tvOrigin = inflatedView.findViewById(R.id.tvOrigin);
        TextView tvDestination = inflatedView.findViewById(R.id.tvDestination);
        TextView tvDepartureScheduled = inflatedView.findViewById(R.id.tvDepartureScheduled);
        TextView tvDepartureActual = inflatedView.findViewById(R.id.tvDepartureActual);
        TextView tvArrivalScheduled = inflatedView.findViewById(R.id.tvArrivalScheduled);
        TextView tvArrivalActual = inflatedView.findViewById(R.id.tvArrivalActual);
        View awbSeparator = inflatedView.findViewById(R.id.awbSeparator);

        tvFlightDetail.setText(flightDetail);
        tvAirline.setText(airline);
        tvFlight.setText(flight);
        tvOrigin.setText(orig);
        tvDestination.setText(dest);
        tvDepartureScheduled.setText(departureScheduled);
        tvDepartureActual.setText(departureActual);
        tvArrivalScheduled.setText(arrivalScheduled);
        tvArrivalActual.setText(arrivalActual);

        if (isFirst) {
            awbSeparator.setVisibility(View.GONE);
        }

        _llAwbContainer.addView(inflatedView);

        return inflatedView;
    }

    /**
     * The view-BOL row appears only for non-consignees when at least one product came back. Each
     * product becomes one row: empty text fields show "N/A", quantities show "N/A" only when null,
     * and rows alternate white for even indexes and light gray for odd ones.
     */
    private void awbProductsBlockProcessing(AwbProductsResultData[] arrAwbProductsData){
        //Toggle to show/hide view bol
        _rlViewBol.setVisibility(_isConsignee || arrAwbProductsData == null || arrAwbProductsData.length <= 0 ? View.GONE : View.VISIBLE);
        TextView tvNoProducts = _currentView.findViewById(R.id.tvNoAwbProducts);

        if (arrAwbProductsData != null && arrAwbProductsData.length > 0){
            tvNoProducts.setVisibility(View.GONE);

            for(int i = 0; i < arrAwbProductsData.length; i++){

                String producer, product, variety, label, size, expQty, receivedQty;

                AwbProductsResultData productData = arrAwbProductsData[i];

                producer = productData.ProducerName == null || productData.ProducerName.isEmpty() ? "N/A" : productData.ProducerName;
                product = productData.ProductName == null || productData.ProductName.isEmpty() ? "N/A" : productData.ProductName;
                variety = productData.Variety == null || productData.Variety.isEmpty() ? "N/A" : productData.Variety;
                label = productData.Label == null || productData.Label.isEmpty() ? "N/A" : productData.Label;
                size = productData.Size == null || productData.Size.isEmpty() ? "N/A" : productData.Size;
                expQty = productData.ExpQuantity == null ? "N/A" : productData.ExpQuantity.toString();
                receivedQty = productData.Quantity == null ? "N/A" : productData.Quantity.toString();

                // Passing i == 0 hides the separator of the first row only.
                View awbProductsView = awbProductsBlockUpdate(producer, product, variety, label, size, expQty, receivedQty, i == 0);

                if ((i%2) == 0) {
                    awbProductsView.setBackgroundColor(Color.WHITE);
                }else {
                    awbProductsView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                }
            }
        } else {
            tvNoProducts.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Inflates one product row and appends it to _llAwbProductsContainer. The Quantity value goes
     * into tvAssignedQty, and the expected-quantity column is hidden for consignees.
     */
    private View awbProductsBlockUpdate(String producer, String product, String variety, String label, String size,
                                        String expQty, String receivedQty, boolean isFirst){

        View inflatedView = _activity.getLayoutInflater().inflate(R.layout.awb_detail_awb_products_block, null);

        TextView tvProducer = inflatedView.findViewById(R.id.tvProducer);
        TextView tvProduct = inflatedView.findViewById(R.id.tvProduct);
        TextView tvVariety = inflatedView.findViewById(R.id.tvVariety);
        TextView tvLabel = inflatedView.findViewById(R.id.tvLabel);
        TextView tvSize = inflatedView.findViewById(R.id.tvSize);
        TextView tvExpQty = inflatedView.findViewById(R.id.tvExpQty);
        TextView tvAssignedQty = inflatedView.findViewById(R.id.tvAssignedQty);
        View awbProductsSeparator = inflatedView.findViewById(R.id.awbProductsSeparator);

        tvProducer.setText(producer);
        tvProduct.setText(product);
        tvVariety.setText(variety);
        tvLabel.setText(label);
        tvSize.setText(size);
        tvExpQty.setText(expQty);
        tvAssignedQty.setText(receivedQty);

        if(!_isConsignee){
            tvExpQty.setVisibility(View.VISIBLE);
        }else{
            tvExpQty.setVisibility(View.GONE);
        }

        if (isFirst) {
            awbProductsSeparator.setVisibility(View.GONE);
        }

        _llAwbProductsContainer.addView(inflatedView);

        return inflatedView;
    }

    /**
     * Charges are shown only when OrderStatus is "Complete" or "Invoiced", the user is not a
     * consignee, and IsBillToParty is 1. Otherwise the no-charges label shows and the charges
     * download row is hidden. The IsBillToParty check reads the field, which holds the same record
     * passed in from loadAwbDataAsync.
     */
    private void awbChargesBlockProcessing(AwbResultData awbResultData){
        TextView tvNoAwbCharge = _currentView.findViewById(R.id.tvNoAwbCharges);
        tvNoAwbCharge.setVisibility(View.GONE);

        if((!awbResultData.OrderStatus.equals("Complete") && !awbResultData.OrderStatus.equals("Invoiced")) || _isConsignee || _awbResultData.IsBillToParty != 1){
            tvNoAwbCharge.setVisibility(View.VISIBLE);
            _rlCharges.setVisibility(View.GONE);
        }else {
            if(awbResultData.OrderCharges.length > 0) {
                // cntRow counts only the rows actually drawn, so skipped charges do not break the
                // striping. It starts at -1 so the first drawn row has index 0 and is white.
                int cntRow = -1;
                double totalExtPrice = 0;

                for (int i = 0; i < awbResultData.OrderCharges.length; i++) {
                    AirOrderCharges charge = awbResultData.OrderCharges[i];

                    // Charges without a positive unit price and a positive quantity are skipped
                    // entirely. The download row becomes visible as soon as one charge qualifies.
                    if(charge.UnitSellPrice != null && charge.UnitSellPrice > 0 && charge.Quantity != null && charge.Quantity > 0){

                        _rlCharges.setVisibility(View.VISIBLE);
                        cntRow = cntRow + 1;

                        String chargeName;
                        String unitPrice;
                        String quantity;
                        String extPrice;
                        String totalExtPriceStr;

                        // The extended price is quantity times unit price; for example, Quantity 3
                        // at UnitSellPrice 12.5 gives 37.5. It is formatted with the default
                        // locale's currency format, such as "$37.50" in a US locale.
                        double extPriceDbl = charge.Quantity * charge.UnitSellPrice;

                        chargeName = charge.ChargeName;
                        unitPrice = NumberFormat.getCurrencyInstance().format(charge.UnitSellPrice);
                        quantity = charge.Quantity.toString();
                        extPrice = NumberFormat.getCurrencyInstance().format(extPriceDbl);
                        totalExtPriceStr = null;

                        // The total is added only after the row is drawn, so totalExtPrice == 0 is
                        // true just for the first drawn row, which then hides its separator.
                        View awbChargesView = awbChargesBlockUpdate(chargeName, unitPrice, quantity, extPrice, totalExtPriceStr, totalExtPrice == 0);

                        if(cntRow%2 == 0){
                            awbChargesView.setBackgroundColor(Color.WHITE);
                        }else {
                            awbChargesView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                        }

                        totalExtPrice += extPriceDbl;
                    }

                    // On the last array element, whether or not that charge was drawn, a total row
                    // is added when any charge qualified. For example, rows of 37.5 and 20.0 add
                    // one total row of 57.5.
                    if (i == awbResultData.OrderCharges.length -1) {
                        if(totalExtPrice > 0) {
                            String chargeName_2;
                            String unitPrice_2;
                            String quantity_2;
                            String extPrice_2;
                            String totalExtPriceStr_2;

                            chargeName_2 = null;
                            unitPrice_2 = null;
                            quantity_2 = null;
                            extPrice_2 = null;
                            totalExtPriceStr_2 = NumberFormat.getCurrencyInstance().format(totalExtPrice);

                            // Passing nulls with a total string makes awbChargesBlockUpdate draw
                            // the total-only layout. The flag is false here because the total is
                            // positive, so the separator stays visible.
                            View awbChargesView_2 = awbChargesBlockUpdate(chargeName_2, unitPrice_2, quantity_2, extPrice_2, totalExtPriceStr_2, totalExtPrice == 0);

                            // childCount - 1 is the index of the total row just appended, counting
                            // any children the container already held. An even index gets light
                            // gray and an odd index gets white.
                            if ((_llAwbChargesContainer.getChildCount() - 1) % 2 == 0) {
                                awbChargesView_2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                            } else {
                                awbChargesView_2.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }
                }
            }else{
                tvNoAwbCharge.setVisibility(View.VISIBLE);
                _rlCharges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Applies the same gating, striping and total row as awbChargesBlockProcessing, but reads
     * OrderStatus and AirOrderCharges from a FreightResultData. IsBillToParty is still read from
     * the current waybill.
     */
    private void awbChargesBlockProcessing_Old(FreightResultData freightResultData){
        TextView tvNoCharges = _currentView.findViewById(R.id.tvNoAwbCharges);
        tvNoCharges.setVisibility(View.GONE);

        if((!freightResultData.OrderStatus.equals("Complete") && !freightResultData.OrderStatus.equals("Invoiced")) || _isConsignee || _awbResultData.IsBillToParty != 1){
            tvNoCharges.setVisibility(View.VISIBLE);
            _rlCharges.setVisibility(View.GONE);
        }else {
            if(freightResultData.AirOrderCharges.length > 0) {
                int cntRow = -1;
                double totalExtPrice = 0;

                for (int i = 0; i < freightResultData.AirOrderCharges.length; i++) {

                    String chargeName;
                    String unitPrice;
                    String quantity;
                    String extPrice;
                    String totalExtPriceStr;

                    double extPriceDbl;

                    AirOrderCharges charge = freightResultData.AirOrderCharges[i];

                    if(charge.UnitSellPrice != null && charge.UnitSellPrice > 0 && charge.Quantity != null && charge.Quantity > 0){

                        _rlCharges.setVisibility(View.VISIBLE);
                        cntRow = cntRow + 1;
                        extPriceDbl = charge.Quantity * charge.UnitSellPrice;

                        chargeName = charge.ChargeName;
                        unitPrice = NumberFormat.getCurrencyInstance().format(charge.UnitSellPrice);
                        quantity = charge.Quantity.toString();
                        extPrice = NumberFormat.getCurrencyInstance().format(extPriceDbl);
                        totalExtPriceStr = null;

                        View awbChargesView = awbChargesBlockUpdate(chargeName, unitPrice, quantity, extPrice, totalExtPriceStr, totalExtPrice == 0);

                        if(cntRow%2 == 0){
                            awbChargesView.setBackgroundColor(Color.WHITE);
                        }else {
                            awbChargesView.setBackgroundColor(Color.parseColor("#f7f7f7"));
                        }

                        totalExtPrice += extPriceDbl;
                    }

                    if (i == freightResultData.AirOrderCharges.length -1) {
                        if(totalExtPrice > 0) {
                            String chargeName_2;
                            String unitPrice_2;
                            String quantity_2;
                            String extPrice_2;
                            String totalExtPriceStr_2;

                            chargeName_2 = null;
                            unitPrice_2 = null;
                            quantity_2 = null;
                            extPrice_2 = null;
                            totalExtPriceStr_2 = NumberFormat.getCurrencyInstance().format(totalExtPrice);

                            View awbChargesView_2 = awbChargesBlockUpdate(chargeName_2, unitPrice_2, quantity_2, extPrice_2, totalExtPriceStr_2, totalExtPrice == 0);

                            if ((_llAwbChargesContainer.getChildCount() - 1) % 2 == 0) {
                                awbChargesView_2.setBackgroundColor(Color.parseColor("#f7f7f7"));
                            } else {
                                awbChargesView_2.setBackgroundColor(Color.WHITE);
                            }
                        }
                    }
                }
            }else{
                tvNoCharges.setVisibility(View.VISIBLE);
                _rlCharges.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Draws one of two layouts, chosen by whether totalExtPrice is null. A null total gives a
     * charge row with name, unit price, quantity and extended price. A non-null total gives a
     * total-only row with the four charge columns hidden. The row is appended to
     * _llAwbChargesContainer and returned so the caller can stripe it.
     */
    private View awbChargesBlockUpdate(String chargeName, String unitPrice, String quantity, String extPrice, String totalExtPrice,
                                        boolean isTotalExtPriceUpdate) {

        View inflatedView = _activity.getLayoutInflater().inflate(R.layout.awb_detail_awb_charges_block, null);

        TextView tvCharge = inflatedView.findViewById(R.id.tvCharge);
        TextView tvUnitPrice = inflatedView.findViewById(R.id.tvUnitPrice);
        TextView tvQuantity = inflatedView.findViewById(R.id.tvQuantity);
        TextView tvExtPrice = inflatedView.findViewById(R.id.tvExtPrice);
        TextView tvTotalExtPrice = inflatedView.findViewById(R.id.tvTotalExtPrice);
        View awbChargesSeparator = inflatedView.findViewById(R.id.awbChargesSeparator);

        LinearLayout llCharge = inflatedView.findViewById(R.id.llCharge);
        LinearLayout llUnitPrice = inflatedView.findViewById(R.id.llUnitPrice);
        LinearLayout llQuantity = inflatedView.findViewById(R.id.llQuantity);
        LinearLayout llExtPrice = inflatedView.findViewById(R.id.llExtPrice);
        LinearLayout llTotalExtPrice = inflatedView.findViewById(R.id.llTotalExtPrice);

        if (totalExtPrice == null) {
            llCharge.setVisibility(View.VISIBLE);
            llUnitPrice.setVisibility(View.VISIBLE);
            llQuantity.setVisibility(View.VISIBLE);
            llExtPrice.setVisibility(View.VISIBLE);
            llTotalExtPrice.setVisibility(View.GONE);

            tvCharge.setText(chargeName);
            tvUnitPrice.setText(unitPrice);
            tvQuantity.setText(quantity);
            tvExtPrice.setText(extPrice);

        } else {
            llCharge.setVisibility(View.GONE);
            llUnitPrice.setVisibility(View.GONE);
            llQuantity.setVisibility(View.GONE);
            llExtPrice.setVisibility(View.GONE);
            llTotalExtPrice.setVisibility(View.VISIBLE);

            tvTotalExtPrice.setText(totalExtPrice);
        }

        // A true flag hides the separator; the charge loop sets it only for the first drawn row.
        if (isTotalExtPriceUpdate) {
            awbChargesSeparator.setVisibility(View.GONE);
        }

        _llAwbChargesContainer.addView(inflatedView);

        return inflatedView;
    }

    /**
     * Paints the status badge. With a matched color the text is white on that color; without one
     * it is black on status_other. The border always uses the list-item edge color. The stored
     * color must be a string Color.parseColor accepts, such as "#RRGGBB", or parsing throws.
     */
    private void awbStatusUpdate(){
        LayerDrawable drawableStatus = (LayerDrawable) _tvWebStatus.getBackground();

        GradientDrawable gradientDrawable_statusBorder = (GradientDrawable) drawableStatus.findDrawableByLayerId(R.id.border_color);

        GradientDrawable gradientDrawable_statusBackground = (GradientDrawable) drawableStatus.findDrawableByLayerId(R.id.background_color);

        _tvWebStatus.setText(_awbResultData.MonitorStatus == null || _awbResultData.MonitorStatus.isEmpty() ? "N/A" : _awbResultData.MonitorStatus);
        _tvWebStatus.setTextColor(_awbResultData.MonitorStatusColor == null || _awbResultData.MonitorStatusColor.isEmpty() ? Color.BLACK : Color.WHITE);

        gradientDrawable_statusBorder.setColor(_activity.getColor(R.color.shipment_list_item_edge_color));
        gradientDrawable_statusBackground.setColor(_awbResultData.MonitorStatusColor == null || _awbResultData.MonitorStatusColor.isEmpty() ? _activity.getColor(R.color.status_other) :
                Color.parseColor(_awbResultData.MonitorStatusColor));
    }

    /**
     * Keeps every attachment when IsBillToParty is 1, and every attachment except type "Invoice"
     * when it is 0; any other value keeps none. _flAwbAttachmentsContainer is shown only when
     * nothing is left and hidden otherwise.
     */
    private void awbAttachmentsBlockProcessing(AttachmentsResultData[] awbAttachmentsData){
        _flAwbAttachmentsContainer.setVisibility(View.GONE);

        ArrayList<AttachmentsResultData> filteredAttachmentsResultDataArrayList = new ArrayList<>();
        for (AttachmentsResultData attachment : awbAttachmentsData) {
            if (_awbResultData.IsBillToParty == 1 ||
                    (_awbResultData.IsBillToParty == 0 && !"Invoice".equals(attachment.AttachmentType))) {
                filteredAttachmentsResultDataArrayList.add(attachment);
            }
        }

        if (filteredAttachmentsResultDataArrayList.size() > 0) {
            // A new adapter is built for each load. Tapping a grid item previews it, while the
            // item menu, handled by onAttachmentsMenuClick, offers preview and share.
            _grid = _currentView.findViewById(R.id.gvAwbAttachment);
            _adapter = new AttachmentGridAdapter(_activity, _viewManagerList, R.layout.attachments_grid_item_layout, filteredAttachmentsResultDataArrayList);
            _grid.setAdapter(_adapter);

            _grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                    AttachmentsResultData item = _adapter.getItem(position);

                    downloadAttachment(true, item, false);
                }
            });
        } else {
            _flAwbAttachmentsContainer.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows viewIn and hides viewOut when the flag is true, and the reverse otherwise. INVISIBLE
     * keeps the hidden view's space in the layout.
     */
    private void toggleView(LinearLayout viewIn, LinearLayout viewOut, boolean argIsViewInData) {
        if (argIsViewInData) {
            viewIn.setVisibility(View.VISIBLE);
            viewOut.setVisibility(View.INVISIBLE);
        } else {
            viewIn.setVisibility(View.INVISIBLE);
            viewOut.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Finds the MIME type from the file's extension, where an unknown extension gives a null type.
     * It then sends ACTION_VIEW with a file Uri through a chooser. Any exception while building or
     * starting the intent shows a long toast instead.
     */
    private void previewDocument(File attachmentFile) {
        String url = attachmentFile.getPath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_VIEW);
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setDataAndType(Uri.fromFile(attachmentFile), type);
            _activity.startActivity(Intent.createChooser(intent, _activity.getString(R.string.open_document_text)));
        } catch (Exception ex) {
            Toast.makeText(_activity, R.string.open_document_file_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Handles the menu of the attachment at arrayIndex by rebinding the shared popup: item one
     * previews the attachment and item two shares it. The item is read from the adapter only when
     * tapped, so the index must still be valid then.
     */
    @Override
    public void onAttachmentsMenuClick(View view, final int arrayIndex) {
        View dialogView_itemActions =  _popupWindow.getView();

        TextView tvItem1 = dialogView_itemActions.findViewById(R.id.tvItem1);
        TextView tvItem2 = dialogView_itemActions.findViewById(R.id.tvItem2);

        tvItem1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                _popupWindow.hide();
                AttachmentsResultData item = _adapter.getItem(arrayIndex);
                downloadAttachment(true, item, false);
            }
        });

        tvItem2.setOnClickListener(new View.OnClickListener() { //Share
            @Override
            public void onClick(View v) {
                _popupWindow.hide();
                AttachmentsResultData item = _adapter.getItem(arrayIndex);
                downloadAttachment(true, item, true);
            }
        });

        _popupWindow.show(view);
    }

    /**
     * Like previewDocument, but sends ACTION_SEND with the file Uri in EXTRA_STREAM, so the chosen
     * app receives the document instead of opening it. Failures show the share-failed toast.
     */
    private void shareDocument(File attachmentFile) {
        String url = attachmentFile.getPath();
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);

        try {
            Intent intent = new Intent();
            intent.setAction(android.content.Intent.ACTION_SEND);
            intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(attachmentFile));
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            intent.setType(type);
            _activity.startActivity(Intent.createChooser(intent, _activity.getString(R.string.share_document_text)));
        } catch (Exception ex) {
            Toast.makeText(_activity, R.string.share_document_file_text, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Deletes only the plain files directly inside dir; subdirectories and their contents are
     * kept. A missing directory or a null listing does nothing, and the result of each delete is
     * not checked.
     */
    private void deleteFiles(final File dir) {
        if(dir.exists()) {
            File[] files = dir.listFiles();
            if (files == null) {
                return;
            }
            for (int i = 0; i < files.length; i++) {
                if (!files[i].isDirectory()) {
                    files[i].delete();
                }
            }
        }
    }

    /**
     * Fills the header labels from the current waybill, showing "N/A" for empty values, then
     * repaints the status badge. The departure time is checked before formatting.
     */
    private void updateFieldsWithMerging(){
        _tvConsigneeName.setText(_awbResultData.ConsigneeName == null || _awbResultData.ConsigneeName.isEmpty() ? "N/A" : _awbResultData.ConsigneeName);
        _tvAirlineCode.setText(_awbResultData.AirlineCode == null || _awbResultData.AirlineCode.isEmpty() ? "N/A" : _awbResultData.AirlineCode);
        _tvDepartureTime.setText(_awbResultData.Flight1DepartureTime == null || _awbResultData.Flight1DepartureTime.isEmpty() ? "N/A" : DateTimeFormatHelper.getDateTime(_awbResultData.Flight1DepartureTime, "MM/dd/yyyy h:mm a"));

        // Arrival is formatted first and the result is checked, so a null or empty formatter
        // result also falls back to "N/A".
        String dateTime = DateTimeFormatHelper.getDateTime(_awbResultData.ArrivalDateTime, "MM/dd/yyyy h:mm a");
        _tvArrivalTime.setText(dateTime == null || dateTime.isEmpty() ? "N/A" : dateTime);

        _tvRefNumber.setText(_awbResultData.ShipperPONo == null || _awbResultData.ShipperPONo.isEmpty() ? "N/A" : _awbResultData.ShipperPONo);
        awbStatusUpdate();
    }

    /**
     * The base handler runs first and may set args.Cancel. When the screen is actually leaving,
     * cached document files are deleted so they do not outlive this screen.
     */
    @Override
    public void onBackPressed(OnBackPressedListener.BackPressedArgs args) {
        super.onBackPressed(args);

        if (args.Cancel) {
            return;
        }

        deleteFiles(_activity.getExternalMediaDirs()[0]);
    }
}
//endregion
