/*
 * Callback contract that passes a single View, drawerView, to its implementer.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

import android.view.View;

public interface OnDrawerOpened {
    void onDrawerOpened(View drawerView);
}
