/*
 * Binds notification records to list rows. Each row gets its layered background tinted by read
 * state, its reference number turned into a tappable link, and its UTC creation time shown in
 * local format. BOL and AWB links open the matching detail screen directly. BOLATT and AWBATT
 * links first request the attachment records for the notification's reference ID, then open the
 * parent's detail screen using the first result's ParentID. Every detail screen is started through
 * StartActivity with FLAG_ACTIVITY_SINGLE_TOP.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lordalio.datahub.R;
import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.ListRequestData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;
import com.android.volley.VolleyError;

import java.util.ArrayList;

public class NotificationListAdapter extends ArrayAdapter<NotificationResultData> {

    /**
     * Used for inflating rows, resolving colors, showing toasts and sending the attachment
     * request.
     */
    private Context _context;
    private int _layoutResourceId;

    public NotificationListAdapter(Context context, int layoutResourceId, ArrayList<NotificationResultData> data) {
        super(context, layoutResourceId, data);
        this._layoutResourceId = layoutResourceId;
        this._context = context;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final NotificationResultData data = getItem(position);
        // convertView is not reused, so every call inflates a new row from the layout given to the
        // constructor.
        View view = LayoutInflater.from(this._context).inflate(_layoutResourceId, parent, false);

        LinearLayout llRoot = view.findViewById(R.id.llRoot);
        // The casts require llRoot's background to be a LayerDrawable whose layers with ids
        // notification_background_color and notification_color are GradientDrawables; otherwise a
        // ClassCastException or NullPointerException follows.
        LayerDrawable background = (LayerDrawable)llRoot.getBackground();
        GradientDrawable backgroundColor = (GradientDrawable)background.findDrawableByLayerId(R.id.notification_background_color);
        GradientDrawable color = (GradientDrawable)background.findDrawableByLayerId(R.id.notification_color);

        TextView txtNumber = view.findViewById(R.id.tvNumber);
        TextView txtDate = view.findViewById(R.id.tvDateTime);
        TextView txtMessage = view.findViewById(R.id.tvMessage);

        // DeliveredResolved is a nullable Integer. Only the value 1 counts as read and paints both
        // layers in the read color. Null or any other value gives a white background with a blue
        // accent.
        if(data.DeliveredResolved != null && data.DeliveredResolved == 1)
        {
            backgroundColor.setColor(_context.getColor(R.color.notification_read_color));
            color.setColor(_context.getColor(R.color.notification_read_color));
        }
        else
        {
            backgroundColor.setColor(_context.getColor(R.color.white));
            color.setColor(_context.getColor(R.color.colorBlue));
        }

        // BOL and AWB references (and their attachments) get a link to the detail screen
        if(data.ReferenceType.equals("BOL"))
        {
            customLink(txtNumber, data.ReferenceType + "# " + data.Reference, data.ReferenceType, data.ReferenceID, null, data.Reference);
        }
        else if(data.ReferenceType.equals("AWB"))
        {
            // The AWB reference is expected to contain a hyphen and is split at the first one. For
            // example, "123-4567" gives awbCode "123" and number "4567".
            customLink(txtNumber, data.ReferenceType + "# " + data.Reference, data.ReferenceType, data.ReferenceID,  data.Reference.substring(0, data.Reference.indexOf("-")), data.Reference.substring(data.Reference.indexOf("-") + 1));
        }
        else if (data.ReferenceType.equals("BOLATT")) {
            // The label reads "BOL# ", but the type passed on stays BOLATT, so a tap goes through
            // the attachment lookup instead of opening the BOL screen directly.
            customLink(txtNumber, "BOL# " + data.Reference, data.ReferenceType, data.ReferenceID, null, data.Reference);
        }
        else if(data.ReferenceType.equals("AWBATT"))
        {
            // Same hyphen split as for AWB, but the type AWBATT sends a tap through the attachment
            // lookup with key code "AirwayBill".
            customLink(txtNumber, "AWB# " + data.Reference, data.ReferenceType, data.ReferenceID, data.Reference.substring(0, data.Reference.indexOf("-")), data.Reference.substring(data.Reference.indexOf("-") + 1));
        }
        else if(data.ReferenceType.equals("AWBINCI")) {
            // AWBINCI rows get no link, and a toast appears each time such a row is built. Rows of
            // any unlisted type also get no link, and tvNumber keeps the layout's text.
            Toast.makeText(this._context, "Incidents Notification", Toast.LENGTH_SHORT).show();
        }

        // When convertLocalTime returns null, the raw UTC string from the record is shown instead.
        String dateTime = DateTimeFormatHelper.convertLocalTime(data.CreateDateUTC, "MM/dd/yyyy h:mm a");
        if(dateTime == null) {
            txtDate.setText(data.CreateDateUTC);
        }
        else {
            txtDate.setText(dateTime);
        }

        txtMessage.setText(data.Message);

        return view;
    }

    @Override
    public int getCount() {
        // Only delegates to ArrayAdapter, so the count is the size of the list given to the
        // constructor.
        return super.getCount();
    }

    /**
     * The span covers all of text, because the builder starts empty (start = length - text.length() =
     * 0). A type matching none of the branches makes a link that does nothing.
     */
    private void customLink(TextView tvNumber, String text, final String type, final Integer id, final String awbCode, final String number) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append(text);
        // onClick uses the type, id, awbCode and number captured when the row was bound, so it
        // still works after getView has returned.
        spanTxt.setSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View widget) {

                                // A direct AWB link passes the notification's ReferenceID as the
                                // airway bill ID, along with the code and number split from the
                                // reference.
                                if(type.equals("AWB")) {
                                    AwbResultData awb = new AwbResultData();
                                    awb.ID = id;
                                    awb.AWBCode = awbCode;
                                    awb.AirWayBillNo = number;

                                    StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, awb, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                                else if (type.equals("BOL")) {
                                    BolResultData bol = new BolResultData();
                                    bol.ID = id;
                                    bol.BillOfLadingNo = number;

                                    StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, bol, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                                }
                                else if (type.equals("BOLATT")) {
                                    // For attachment types the key code tells the service which
                                    // kind of parent to look up; awbCode is null here because BOL
                                    // references are not split.
                                    getAttachmentData(true, id, type, "BillOFLading", awbCode, number);

                                }
                                else if(type.equals("AWBATT"))
                                {
                                    getAttachmentData(true, id, type, "AirwayBill", awbCode, number);
                                }
                            }
                        },
                spanTxt.length() - text.length(),
                spanTxt.length(),
                0);

        // Without LinkMovementMethod the TextView would not route taps to the ClickableSpan, and
        // onClick would never run.
        tvNumber.setMovementMethod(LinkMovementMethod.getInstance());
        tvNumber.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }

    private void getAttachmentData(boolean showLoadingDialog, final Integer id, final String type, String keyCode, final String awbCode, final String number) {
        // The request is sent only when the cached UserID is a positive number; otherwise a tap on
        // an attachment link does nothing.
        Integer userID = DataCach.getInt("UserID");
        DataCach.getString("DataHubStartDate");
        DataCach.getBool("IsConsignee");
        if (userID != null && userID > 0) {
            ListRequestData param = new ListRequestData();
            // Asks the DOC service for the first page of attachments for this ID, filtered by
            // KeyCode.
            param.ServiceAction = "DOC";
            param.ID = id;
            param.PageIndex = 0;
            param.Condition.put("KeyCode", keyCode);

            DataHelper.GetAttachmentsData(_context, param, new Callback<AttachmentsResultData[]>() {
                @Override
                public void call(AttachmentsResultData[] results) {
                    // An empty result opens nothing. When there are several results, only the
                    // first one's ParentID is used.
                    if (results.length > 0) {
                        if(type.equals("BOLATT")) {
                            BolResultData bol = new BolResultData();
                            // The detail screen gets the parent record's ID from the attachment
                            // result, while the displayed BOL number still comes from the
                            // notification's reference.
                            bol.ID = results[0].ParentID;
                            bol.BillOfLadingNo = number;

                           StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, bol, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                        else if(type.equals("AWBATT"))
                        {
                            AwbResultData awb = new AwbResultData();
                            // As in the BOL branch, the ID comes from the attachment's ParentID,
                            // and the code and number come from the split reference.
                            awb.ID = results[0].ParentID;
                            awb.AWBCode = awbCode;
                            awb.AirWayBillNo = number;

                            StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, awb, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        }
                    }
                }

                // A failed request opens no screen and shows no message.
                @Override
                public void callError(VolleyError volleyError) {

                }
            }, showLoadingDialog);
        }
    }
}
