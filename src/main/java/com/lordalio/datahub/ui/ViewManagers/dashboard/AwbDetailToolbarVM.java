/*
 * Sets up the AWB detail screen's toolbar. It inflates the detail toolbar layout into the toolbar
 * container and makes it the activity's action bar. It shows the title whose resource id comes
 * from the intent's "~TITLE~" extra, and puts a white left-arrow up indicator in place.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class AwbDetailToolbarVM extends ViewManagerBase {

    public AwbDetailToolbarVM(ViewManagerList viewManagerList, BaseActivity activity) {
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.awb_detail_toolbar_layout);
        initialize();
    }

    private void initialize() {
        // A missing extra reads as 0 and leaves the toolbar untitled. getExtras returns null when
        // the intent has no extras.
        Integer titleResourceId = _activity.getIntent().getExtras().getInt("~TITLE~");

        Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
        _activity.setSupportActionBar(toolbar);
        if (titleResourceId != null && titleResourceId != 0) {
            toolbar.setTitle(_activity.getString(titleResourceId));
        }

        _activity.setSupportActionBar(toolbar);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable drawable = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
        _activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

}
