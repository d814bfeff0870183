/*
 * Sets up the settings screen's toolbar by loading the toolbar layout into the toolbar container
 * and making it the support action bar. It applies a title string resource from the intent's
 * ~TITLE~ extra when that value is nonzero, and shows a white back arrow.
 */
package com.lordalio.datahub.ui.ViewManagers.settings;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;

public class SettingsToolbarVM extends ViewManagerBase {

  public SettingsToolbarVM(ViewManagerList parent, BaseActivity activity){
    loadContent(parent, activity, R.id.flToolbar_container, R.layout.toolbar_layout);
    initialize();
  }

  private void initialize(){
    Integer superTitle = _activity.getIntent().getExtras().getInt("~TITLE~");
    Toolbar toolbar = _currentView.findViewById(R.id.toolbar);
    _activity.setSupportActionBar(toolbar);
    // getInt yields 0 when no title resource was passed
    if(superTitle != null && superTitle != 0) toolbar.setTitle(_activity.getString(superTitle));
    _activity.setSupportActionBar(toolbar);
    // getSupportActionBar returns this toolbar's bar only after setSupportActionBar, so the
    // up-button settings must follow that call.
    _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable back = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
    _activity.getSupportActionBar().setHomeAsUpIndicator(back);
  }
}
