/*
 * Callback contract whose only method, onNavigationButtonClick, takes no arguments and returns
 * nothing.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

public interface OnNavigationMenuButtonClick {
    void onNavigationButtonClick();
}
