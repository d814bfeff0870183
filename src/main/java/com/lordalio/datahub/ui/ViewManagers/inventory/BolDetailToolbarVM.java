/*
 * Sets up the activity's action bar for this screen: it loads the toolbar layout into the toolbar
 * container and installs the toolbar as the support action bar. It then applies the title named by
 * the intent extras and shows a white left-arrow up button, all during construction.
 */
package com.lordalio.datahub.ui.ViewManagers.inventory;

import android.graphics.drawable.Drawable;
import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class BolDetailToolbarVM extends ViewManagerBase {
    public BolDetailToolbarVM(ViewManagerList viewManagerList, BaseActivity activity) {
        // Placed in flToolbar_container, not in the fragment container that content view managers
        // load into.
        loadContent(viewManagerList, activity, R.id.flToolbar_container, R.layout.toolbar_layout);
        initialize();
    }

    /**
     * The intent must carry extras with "~TITLE~" set to a string resource id. getInt yields 0
     * when the key is absent, and that 0 leaves the title unset.
     */
    private void initialize() {
        Integer toolbarTitle;
        Bundle bundle = this._activity.getIntent().getExtras();
        toolbarTitle = bundle.getInt("~TITLE~");
        Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
        _activity.setSupportActionBar(toolbar);

        if(toolbarTitle != null && toolbarTitle != 0) {
            toolbar.setTitle(_activity.getString(toolbarTitle));
        }
        _activity.setSupportActionBar(toolbar);
        // Home-as-up must be enabled for the replacement arrow icon below to appear.
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Drawable upArrow = ResourcesCompat.getDrawable(this._activity.getResources(), R.drawable.left_arrow_white, null);
        _activity.getSupportActionBar().setHomeAsUpIndicator(upArrow);

    }


}
