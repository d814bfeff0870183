/*
 * Callback contract with one method, onCrop, that passes no data to its implementer.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.crop;

public interface OnImageCropListener {
    void onCrop();
}
