/*
 * Makes the shared toolbar layout the activity's action bar, enables the up button with a white
 * left-arrow icon, and sets the title from a string resource ID that the launching intent stores
 * under "~TITLE~".
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class InventoryToolbarVM extends ViewManagerBase {

    public InventoryToolbarVM(ViewManagerList viewManagerList, BaseActivity activity) {
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.toolbar_layout);
        initialize();
    }

    private void initialize() {

        // Bundle.getInt returns 0 for a missing key, and the result is boxed, so the check below
        // is decided by the 0 test and the title is only set when an ID was passed.
        Integer title = _activity.getIntent().getExtras().getInt("~TITLE~");
        Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
        _activity.setSupportActionBar(toolbar);
        if (title != null && title != 0) {
            toolbar.setTitle(_activity.getString(title));
        }
        _activity.setSupportActionBar(toolbar);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Resources resources = _activity.getResources();
        Drawable drawable = ResourcesCompat.getDrawable(resources, R.drawable.left_arrow_white, null);
        _activity.getSupportActionBar().setHomeAsUpIndicator(drawable);
    }

}
