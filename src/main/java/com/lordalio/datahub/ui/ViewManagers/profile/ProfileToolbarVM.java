/*
 * Sets up the profile screen's toolbar. The constructor loads the toolbar layout into the
 * activity's toolbar container, then installs it as the support action bar with an optional title
 * from the launching intent and a white left-arrow up button.
 */
package com.lordalio.datahub.ui.ViewManagers.profile;

import android.graphics.drawable.Drawable;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.res.ResourcesCompat;

import com.lordalio.datahub.R;
import com.lordalio.datahub.ui.BaseActivity;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerBase;
import com.lordalio.datahub.ui.ViewManagers.ViewManagerList;
import com.lordalio.datahub.ui.interfaces.vmCallbacks.language.OnChangeLanguageListener;

public class ProfileToolbarVM extends ViewManagerBase implements OnChangeLanguageListener {

  public ProfileToolbarVM(ViewManagerList parent, BaseActivity activity){
    // Must run before initialize, which looks up the toolbar in the _currentView that this call
    // loads.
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
    _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

    Drawable back = ResourcesCompat.getDrawable(_activity.getResources(), R.drawable.left_arrow_white, null);
    _activity.getSupportActionBar().setHomeAsUpIndicator(back);
  }

  /**
   * Does nothing, so the title set once in initialize is not re-read when the language changes.
   */
  @Override
  public void onChangeLanguage() {
  }
}
