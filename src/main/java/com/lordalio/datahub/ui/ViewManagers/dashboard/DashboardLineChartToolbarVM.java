/*
 * Makes the toolbar of the line-chart screen the activity's action bar, titled from the launching
 * intent and given a white left-arrow up button.
 */
package com.lordalio.datahub.ui.ViewManagers.dashboard;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class DashboardLineChartToolbarVM extends ViewManagerBase {
    //region constructor
    public DashboardLineChartToolbarVM(ViewManagerList viewManagerList, BaseActivity activity) {
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.toolbar_layout);
        initialize();
    }

    private void initialize() {
        // A missing "~TITLE~" extra reads as 0, which keeps the current title; the intent must
        // carry extras, or getExtras() returns null and this line throws.
        Integer titleResId = _activity.getIntent().getExtras().getInt("~TITLE~");

        Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
        _activity.setSupportActionBar(toolbar);
        if (titleResId != null && titleResId != 0) toolbar.setTitle(_activity.getString(titleResId));
        _activity.setSupportActionBar(toolbar);
        // The up button is enabled on the action bar that now wraps this toolbar, and its icon is
        // then swapped for the white arrow.
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable backIcon = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
        _activity.getSupportActionBar().setHomeAsUpIndicator(backIcon);
    }

    //endregion constructor
}
