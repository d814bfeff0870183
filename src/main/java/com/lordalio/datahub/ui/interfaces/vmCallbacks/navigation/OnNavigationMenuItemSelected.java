package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

import com.lordalio.datahub.common.NavigationMenuItem;

/**
 * General interface to allow callbacks regarding navigation menu item selection
 */
public interface OnNavigationMenuItemSelected {
    /**
     * Receives the selected NavigationMenuItem itself rather than an index or id.
     */
    void onNavigationMenuItemSelected(NavigationMenuItem selectedItem);
}
