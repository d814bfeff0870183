/*
 * Builds one list row per chat room from NotificationResultData. getView inflates a new row and
 * tints the layered llRoot background by read state. It shows the reference as a tappable link and
 * fills in the last message's time, author and text. customLink attaches a ClickableSpan that, by
 * reference type, builds an AwbResultData or BolResultData and asks StartActivity to open the
 * matching detail screen. The adapter keeps no per-row state, and ArrayAdapter holds the list
 * itself.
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

import com.lordalio.datahub.R;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.common.DateTimeFormatHelper;

import java.util.ArrayList;

public class ChatRoomsListAdapter extends ArrayAdapter<NotificationResultData> {

    private int _layoutResourceId;
    private Context _context;
    private static final String DATE_FORMAT = "yyyy-MM-dd hh:mm:ss a" ;

    public ChatRoomsListAdapter(Context context, int layoutResourceId, ArrayList<NotificationResultData> listData) {
        super(context, layoutResourceId, listData);

        _layoutResourceId = layoutResourceId;
        _context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NotificationResultData notificationResultData = getItem(position);

        View itemView;
        TextView tvReference;
        TextView tvDateTime;
        TextView tvAuthor;
        TextView tvMessage;

        // A new row is inflated on every call and convertView is never reused, so no tint or span
        // from an earlier row can carry over into this one.
        itemView = LayoutInflater.from(_context).
                inflate(_layoutResourceId, parent, false);

        LinearLayout llRootContainer = itemView.findViewById(R.id.llRoot);
        // The llRoot background must be a LayerDrawable whose two layer ids hold
        // GradientDrawables. Otherwise these casts throw ClassCastException. It is mutated, so
        // each row's colours are its own and not shared by every row drawn from the resource.
        LayerDrawable notificationBox = (LayerDrawable) llRootContainer.getBackground().mutate();
        GradientDrawable notificationBackgroundColor = (GradientDrawable) notificationBox.findDrawableByLayerId(R.id.notification_background_color);
        GradientDrawable notificationColor = (GradientDrawable) notificationBox.findDrawableByLayerId(R.id.notification_color);

        tvReference = itemView.findViewById(R.id.tvNumber);
        tvDateTime = itemView.findViewById(R.id.tvDateTime);
        tvAuthor = itemView.findViewById(R.id.tvAuthor);
        tvMessage = itemView.findViewById(R.id.tvMessage);

        // A DeliveredResolved of exactly 1 paints both layers with the read colour. Null or any
        // other value gives a white background with a blue accent layer.
        if (notificationResultData.DeliveredResolved != null
                && notificationResultData.DeliveredResolved.intValue() == 1) {
            notificationBackgroundColor.setColor(_context.getColor(R.color.notification_read_color));
            notificationColor.setColor(_context.getColor(R.color.notification_read_color));
        } else {
            notificationBackgroundColor.setColor(_context.getColor(R.color.white));
            notificationColor.setColor(_context.getColor(R.color.colorBlue));
        }

        // ReferenceType must be non-null or equals throws. A BOL reference goes through whole as
        // the number, with no AWB code.
        if (notificationResultData.ReferenceType.equals("BOL")) {
            customLink(tvReference, notificationResultData.ReferenceType + "# " +
                    notificationResultData.Reference + "", notificationResultData.ReferenceType, notificationResultData.ReferenceID, null, notificationResultData.Reference);
        } else {
            // Any other type is split at its first hyphen, so a Reference of "123-4567" yields AWB
            // code "123" and number "4567". A Reference with no hyphen makes indexOf return -1,
            // and substring(0, -1) throws StringIndexOutOfBoundsException.
            customLink(tvReference, notificationResultData.ReferenceType + "# " +
                            notificationResultData.Reference + "", notificationResultData.ReferenceType, notificationResultData.ReferenceID,
                    notificationResultData.Reference.substring(0, notificationResultData.Reference.indexOf("-")), notificationResultData.Reference.substring(notificationResultData.Reference.indexOf("-") + 1));
        }

        // When convertLocalTime returns null, the raw LastMessageDateUTC string is shown
        // unchanged.
        String dateTime = DateTimeFormatHelper.convertLocalTime(notificationResultData.LastMessageDateUTC);
        if (dateTime == null) {
            tvDateTime.setText(notificationResultData.LastMessageDateUTC);
        } else {
            tvDateTime.setText(dateTime);
        }

        tvAuthor.setText(notificationResultData.LastMessageAuthor);
        tvMessage.setText(notificationResultData.LastMessage);

        // Return the completed view to render on screen
        return itemView;
    }

    @Override
    public int getCount() {
       return super.getCount();
    }

    /**
     * Replaces the text view's content with text that is one link over its whole length. type
     * decides the click target, id and number are carried into the detail data, and awbCode is
     * used only for AWB.
     */
    private void customLink(TextView textView, String text, String type, Integer id, String awbCode, String number) {
        SpannableStringBuilder spanTxt = new SpannableStringBuilder();
        spanTxt.append(text);
        // Because spanTxt starts empty, the span range below runs from 0 to text.length(),
        // covering all of the text.
        spanTxt.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Types other than AWB and BOL still render as a link but do nothing when tapped.
                if (type.equals("AWB")) {
                    AwbResultData data = new AwbResultData();
                    data.ID = id;
                    data.AWBCode = awbCode;
                    data.AirWayBillNo = number;

                    StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity, R.string.awb_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                } else if (type.equals("BOL")) {
                    BolResultData data = new BolResultData();
                    data.ID = id;
                    data.BillOfLadingNo = number;

                    StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity, R.string.bol_detail_title, null, data, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                }
            }
        }, spanTxt.length() - text.length(), spanTxt.length(), 0);
        // Without LinkMovementMethod the TextView would not pass touches to the ClickableSpan, so
        // taps would do nothing.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(spanTxt, TextView.BufferType.SPANNABLE);
    }
}
