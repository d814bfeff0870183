/*
 * Callback contract with one no-argument method that passes nothing to its implementer.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.navigation;

public interface OnDrawSaveMenuButtonClick {
    void onDrawSaveMenuButtonClick();
}
