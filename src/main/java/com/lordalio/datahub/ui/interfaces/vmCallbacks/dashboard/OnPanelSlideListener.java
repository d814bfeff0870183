/*
 * Callback contract that delivers one float slide offset to its implementer on each call.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard;

public interface OnPanelSlideListener {
    void onPanelSlide(float slideOffset);
}
