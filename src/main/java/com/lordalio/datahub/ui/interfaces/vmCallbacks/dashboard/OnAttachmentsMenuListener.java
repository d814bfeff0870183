/*
 * Callback contract that hands its implementer a View together with an int position.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.dashboard;

import android.view.View;

public interface OnAttachmentsMenuListener {
    void onAttachmentsMenuClick(View view, int position);
}
