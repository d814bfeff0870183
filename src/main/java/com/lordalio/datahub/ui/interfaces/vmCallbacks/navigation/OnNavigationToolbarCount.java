/*
 * Callback contract with one no-argument method, onToolbarCountChanges, and no data passed.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

public interface OnNavigationToolbarCount {
    void onToolbarCountChanges();
}
