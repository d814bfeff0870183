/*
 * Builds one list row per IncidentsResultData, with a tappable AWB number that opens the AWB
 * detail screen through StartActivity. The row also shows the consignee, a coloured status badge,
 * the creation time, the discrepancy text and a set of type chips. The chips come from the
 * comma-separated DiscrepancyType and are packed into horizontal rows. A chip is added to the
 * current row while its measured width fits the space left, and a new row starts when it does not.
 * Odd positions get a shaded row and shaded chips and even positions get white chips, so rows
 * alternate in colour.
 */
package com.lordalio.datahub.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.IncidentsResultData;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;

import java.util.ArrayList;

public class IncidentsListAdapter extends ArrayAdapter<IncidentsResultData> {

    private int _layoutResourceId;
    private Context _context;

    public IncidentsListAdapter(Context context, int layoutResourceId, ArrayList<IncidentsResultData> listData) {
        super(context, layoutResourceId, listData);

        _layoutResourceId = layoutResourceId;
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IncidentsResultData incidentsResultData = getItem(position);

        View itemView;
        LinearLayout llIncidentsContainer;
        LinearLayout llIncidentsTypeContainer;
        TextView tvAwbNumber;
        TextView tvConsigneeName;
        CardView cvStatus;
        TextView tvStatus;
        TextView tvDateTime;
        TextView tvIncidentsAllType;

        itemView = LayoutInflater.from(_context).
                inflate(_layoutResourceId, parent, false);

        llIncidentsContainer = itemView.findViewById(R.id.llIncidentsContainer);
        llIncidentsTypeContainer = itemView.findViewById(R.id.llIncidentsTypeContainer);
        tvAwbNumber = itemView.findViewById(R.id.tvAwbNumber);
        tvConsigneeName = itemView.findViewById(R.id.tvConsigneeName);
        cvStatus = itemView.findViewById(R.id.cvStatus);
        tvStatus = itemView.findViewById(R.id.tvStatus);
        tvDateTime = itemView.findViewById(R.id.tvDateTime);
        tvIncidentsAllType = itemView.findViewById(R.id.tvIncidentsAllType);

        // The link text is AWBCode, a hyphen and AirWayBillNo, while AirWayBillID, AWBCode and
        // AirWayBillNo travel separately into the detail data.
        customLink(tvAwbNumber, incidentsResultData.AWBCode + "-" + incidentsResultData.AirWayBillNo + "", incidentsResultData.AirWayBillID, incidentsResultData.AWBCode, incidentsResultData.AirWayBillNo);
        tvConsigneeName.setText(incidentsResultData.Consignee);

        tvStatus.setText(incidentsResultData.MonitorStatusResolved != null && !incidentsResultData.MonitorStatusResolved.isEmpty() ? incidentsResultData.MonitorStatusResolved : "N/A");
        // A status colour, when present, is parsed by Color.parseColor, which throws
        // IllegalArgumentException on a string it cannot read. White text goes on that colour, and
        // black text on the status_other fallback.
        tvStatus.setTextColor(incidentsResultData.MonitorStatusColorResolved != null && !incidentsResultData.MonitorStatusColorResolved.isEmpty() ? Color.WHITE : Color.BLACK);
        cvStatus.setCardBackgroundColor(incidentsResultData.MonitorStatusColorResolved != null && !incidentsResultData.MonitorStatusColorResolved.isEmpty() ?
                Color.parseColor(incidentsResultData.MonitorStatusColorResolved) : getContext().getColor(R.color.status_other));
        tvIncidentsAllType.setVisibility(incidentsResultData.Discrepancy != null && !incidentsResultData.Discrepancy.isEmpty() ? View.VISIBLE : View.GONE);
        tvIncidentsAllType.setText(incidentsResultData.Discrepancy);

        // When getDateTime returns null, the raw CreateDate string is shown unchanged.
        String dateTime = DateTimeFormatHelper.getDateTime(incidentsResultData.CreateDate,"MM/dd/yyyy h:mm a");
        if (dateTime == null) {
            tvDateTime.setText(incidentsResultData.CreateDate);
        } else {
            tvDateTime.setText(dateTime);
        }

        // Clears any views the inflated layout already holds in the type container before chips
        // are added.
        llIncidentsTypeContainer.removeAllViews();

        // Lay the incident types out in rows that fit the screen width
        DisplayMetrics metrics = new DisplayMetrics();
        ((Activity)_context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // _context must be an Activity, since the line above casts it to read the screen metrics.
        // Each chip row may use the full screen width minus 30dp.
        float deviceWidth = metrics.widthPixels;
        float remainDeviceWidth = deviceWidth - 30 * metrics.density;
        LinearLayout llIncidentsTypeLineContainer = new LinearLayout(getContext());
        llIncidentsTypeLineContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
        llIncidentsTypeLineContainer.setOrientation(LinearLayout.HORIZONTAL);

        // Entries are split on commas and not trimmed, so any spaces stay in the chip text and
        // count toward its width.
        if (incidentsResultData.DiscrepancyType != null && !incidentsResultData.DiscrepancyType.isEmpty()) {
            String[] incidentsTypeList = incidentsResultData.DiscrepancyType.split(",");

            for (int i = 0; i < incidentsTypeList.length; i++) {
                String type = incidentsTypeList[i];

                LinearLayout itemRowView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.incidents_type_layout, null);
                TextView tvType = itemRowView.findViewById(R.id.tvIncidentsType);
                tvType.setText(type);
                Rect bounds = new Rect();
                Paint textPaint = tvType.getPaint();
                textPaint.getTextBounds(type, 0, type.length(), bounds);
                // A chip takes its text's pixel bounds plus 35dp. Example at density 2 on a 1080px
                // screen: a row starts with 1080 - 60 = 1020px, and chips with 200px and 300px
                // text take 270 and 370, leaving 380. A 400px text then needs 470, which does not
                // fit, so a new row starts with 1020 - 470 = 550 left.
                float incidentsTypeWidth = bounds.width() + 35 * metrics.density;
                LinearLayout incidentsBackground = itemRowView.findViewById(R.id.llIncidentsItemType);
                // The background is mutated so the colour set below stays with this chip and is
                // not shared by every chip drawn from the same resource. It must be a
                // LayerDrawable holding a GradientDrawable at incidents_background_color, or the
                // casts throw.
                LayerDrawable incidentsBox = (LayerDrawable) incidentsBackground.getBackground().mutate();
                GradientDrawable incidentsBackgroundColor = (GradientDrawable) incidentsBox.findDrawableByLayerId(R.id.incidents_background_color);

                if (position % 2 != 0) {
                    incidentsBackgroundColor.setColor(getContext().getColor(R.color.select_branch_list_divider));
                } else {
                    incidentsBackgroundColor.setColor(getContext().getColor(R.color.white));
                }

                // The comparison is strict, so a chip exactly as wide as the remaining space
                // starts a new row.
                if (incidentsTypeWidth < remainDeviceWidth) {
                    llIncidentsTypeLineContainer.addView(itemRowView);
                    remainDeviceWidth -= incidentsTypeWidth;
                } else {
                    // A non-empty row that cannot take the chip is committed, and a new row starts
                    // with the full width and takes the chip, even one wider than the row.
                    if (llIncidentsTypeLineContainer.getChildCount() > 0) {
                        llIncidentsTypeContainer.addView(llIncidentsTypeLineContainer);
                        llIncidentsTypeLineContainer = new LinearLayout(getContext());
                        llIncidentsTypeLineContainer.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                        llIncidentsTypeLineContainer.setOrientation(LinearLayout.HORIZONTAL);
                        remainDeviceWidth = deviceWidth - 30 * metrics.density;
                        llIncidentsTypeLineContainer.addView(itemRowView);
                        remainDeviceWidth -= incidentsTypeWidth;
                    } else {
                        // Here remainDeviceWidth goes negative when the chip is wider than the
                        // whole row, so the next chip always starts a new row.
                        llIncidentsTypeLineContainer.addView(itemRowView);
                        remainDeviceWidth -= incidentsTypeWidth;
                    }
                }
            }

            // The last row is added here, since the loop adds a row to the container only when a
            // chip overflows it.
            if (llIncidentsTypeLineContainer.getChildCount() > 0) {
                llIncidentsTypeContainer.addView(llIncidentsTypeLineContainer);
            }
        }

        // Only odd rows set a background, and even rows keep the layout's own; this works because
        // each row is freshly inflated.
        if (position % 2 != 0) {
            llIncidentsContainer.setBackgroundResource(R.color.select_branch_list_divider);
        }

        // Return the completed view to render on screen
        return itemView;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }

    /**
     * Sets text that is one link over its whole length, and a tap opens the AWB detail screen with
     * id, awbCode and number. LinkMovementMethod is what lets the TextView deliver the tap to the
     * span.
     */
    private void customLink(TextView textView, String text, Integer id, String awbCode, String number) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append(text);
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                AwbResultData data = new AwbResultData();
                data.ID = id;
                data.AWBCode = awbCode;
                data.AirWayBillNo = number;

                StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
            }
        }, spanTxt.length() - text.length(), spanTxt.length(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
