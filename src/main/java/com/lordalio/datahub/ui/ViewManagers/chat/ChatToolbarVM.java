package com.lordalio.datahub.ui.ViewManagers.chat;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.datamodel.AwbResultData;
import com.lordalio.datahub.datamodel.BolResultData;
import com.lordalio.datahub.datamodel.NotificationResultData;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.StartActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class ChatToolbarVM extends ViewManagerBase
{
    NotificationResultData _notificationResultData;

    public ChatToolbarVM(ViewManagerList viewManagerList, BaseActivity activity)
    {
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.chat_toolbar_layout);
        initialize();
    }

    private void initialize()
    {
        Integer titleId = _activity.getIntent().getExtras().getInt("~TITLE~");
        String title = "";

        if (titleId != null && titleId != 0)
        {
            title = _activity.getString(titleId);
        }

        _notificationResultData = _activity.getIntentExtraData(NotificationResultData.class);

        Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
        _activity.setSupportActionBar(toolbar);

        TextView tvTitle = _currentView.findViewById(R.id.tvTitle);

        if (_notificationResultData.ReferenceType.equals("BOL"))
        {
            customLink(tvTitle, title + " - ", _notificationResultData.ReferenceType + "# " + _notificationResultData.Reference, _notificationResultData.ReferenceType, _notificationResultData.ReferenceID, null, _notificationResultData.Reference);
        }
        else
        {
            customLink(tvTitle, title + " - ", _notificationResultData.ReferenceType + "# " + _notificationResultData.Reference, _notificationResultData.ReferenceType, _notificationResultData.ReferenceID, _notificationResultData.Reference.substring(0, _notificationResultData.Reference.indexOf("-")), _notificationResultData.Reference.substring(_notificationResultData.Reference.indexOf("-") + 1));
        }

        _activity.setSupportActionBar(toolbar);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
        _activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
    }


    private void customLink(TextView textView, String prefix, String text, String type, Integer id, String awbCode, String number)
    {
        SpannableStringBuilder ssb = new SpannableStringBuilder(prefix);
        ssb.append(text);
        ssb.setSpan(new ClickableSpan()
        {
            @Override
            public void onClick(View widget)
            {
                if (type.equals("AWB"))
                {
                    if (AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.awbDetailActivity) != null)
                    {
                        _activity.finish();
                    }
                    else
                    {
                        AwbResultData awbData = new AwbResultData();
                        awbData.ID = id;
                        awbData.AWBCode = awbCode;
                        awbData.AirWayBillNo = number;

                        StartActivity.startActivity(StartActivity.ActivityType.awbDetailActivity,
                                R.string.awb_detail_title, null, awbData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }
                else if (type.equals("BOL"))
                {
                    if (AppContext.getAllViewManagerListInstance().get(StartActivity.ActivityType.bolDetailActivity) != null)
                    {
                        _activity.finish();
                    }
                    else
                    {
                        BolResultData bolData = new BolResultData();
                        bolData.ID = id;
                        bolData.BillOfLadingNo = number;

                        StartActivity.startActivity(StartActivity.ActivityType.bolDetailActivity,
                                R.string.bol_detail_title, null, bolData, Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    }
                }

            }
        }, ssb.length() - text.length(), ssb.length(), 0);
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        textView.setText(ssb, TextView.BufferType.SPANNABLE);
    }
}
