/*
 * Builds one grid cell per attachment record. Every call to getView inflates a new cell from the
 * layout id given to the constructor. It then picks an icon and a title from the attachment's
 * type, formats the creation date, and takes a file extension from the file name. A tap on the
 * cell's menu area passes the extension view and the row position to the ViewManagerList given at
 * construction, and that object decides what the menu does. The icon table is read by fixed index,
 * so its order must match the switch cases.
 */
package com.lordalio.datahub.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.AttachmentsResultData;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;

import java.util.ArrayList;

public class AttachmentGridAdapter extends ArrayAdapter<AttachmentsResultData> {

    /**
     * Index 0 is the generic icon for unrecognised types. Indexes 1 to 3 are chosen by the AWB,
     * BOL and QC cases in getView, so reordering this array changes which type gets which icon.
     */
    private static final int[] ATTACHMENTS_ICONS = new int[] {
            R.drawable.file_icon_gray,
            R.drawable.file_awb_icon_gray,
            R.drawable.file_bol_icon_gray,
            R.drawable.file_qc_icon_gray
    };

    /**
     * Receives the menu taps from every cell. It is the only route by which this adapter reports
     * user actions.
     */
    ViewManagerList _viewManagerList;
    private Context _context;
    private int _layoutResourceId;

    public AttachmentGridAdapter(Context context, ViewManagerList viewManagerList, int resource, ArrayList<AttachmentsResultData> data) {
        super(context, resource, data);
        _layoutResourceId = resource;
        _viewManagerList = viewManagerList;
        _context = context;
    }
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final AttachmentsResultData data = getItem(position);
        // The new cell takes its layout params from parent but is not attached to it, because
        // attachToRoot is false. The ListView or GridView adds it itself.
        final View view = LayoutInflater.from(getContext()).inflate(_layoutResourceId, parent, false);
        final LinearLayout menuLayout = view.findViewById(R.id.llMenu);
        final TextView nameTextView = view.findViewById(R.id.tvName);
        final TextView dateTextView = view.findViewById(R.id.tvDate);
        final TextView tvExtension = view.findViewById(R.id.tvExtension);
        final ImageView logoImageView = view.findViewById(R.id.ivLogo);

        String name = "";

        // A null type is mapped to the empty string because switching on a null String throws
        // NullPointerException. The empty string then falls into the default case.
        switch (data.AttachmentType == null ? "" : data.AttachmentType) {
            case "BOL":
                logoImageView.setImageResource(ATTACHMENTS_ICONS[2]);
                name = _context.getString(R.string.bill_of_lading_text);
                break;
            case "AWB":
                logoImageView.setImageResource(ATTACHMENTS_ICONS[1]);
                name = _context.getString(R.string.air_way_bill_text);
                break;
            case "QC":
                logoImageView.setImageResource(ATTACHMENTS_ICONS[3]);
                name = _context.getString(R.string.quality_control_text);
                break;
            // Unknown types show the generic icon and use the raw type text as the title. An empty or
            // missing type falls back to "N/A" below.
            default:
                logoImageView.setImageResource(ATTACHMENTS_ICONS[0]);
                name = data.AttachmentType;
        }

        // This covers the default case for a null or empty type, which leaves name null or empty.
        nameTextView.setText(name == null || name.isEmpty() ? "N/A" : name);
        String date = DateTimeFormatHelper.getDateTime(data.CreateDate, "MM/dd/yyyy");
        dateTextView.setText(data == null ? "N/A" : date);
        String extension = "";
        // The text after the last dot is used as the extension. "report.v2.pdf" shows "pdf".
        // "notes." gives an empty substring and shows N/A. "README" has no dot and shows N/A.
        if (data.FileName != null && !data.FileName.isEmpty()) {
            int dotIndex = data.FileName.lastIndexOf(".");
            if (dotIndex == -1) {
                tvExtension.setText("N/A");
            } else {
                extension = data.FileName.substring(dotIndex + 1);
                if (extension == null || extension.isEmpty()) {
                    tvExtension.setText("N/A");
                } else {
                    tvExtension.setText(extension);
                }
            }
        } else {
            tvExtension.setText("N/A");
        }

        menuLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is captured as a final parameter, so the listener reports the row it
                // was built for.
                _viewManagerList.onAttachmentsMenuListener(tvExtension, position);
            }
        });

        return view;
    }

    @Override
    public int getCount() {
        return super.getCount();
    }
}
