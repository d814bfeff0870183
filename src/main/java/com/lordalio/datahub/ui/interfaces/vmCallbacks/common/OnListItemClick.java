/*
 * Callback contract that passes its implementer one int position through onItemClick.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.common;

public interface OnListItemClick {
    void onItemClick(int position);
}
