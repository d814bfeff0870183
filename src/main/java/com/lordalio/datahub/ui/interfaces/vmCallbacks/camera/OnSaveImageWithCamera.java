/*
 * Callback contract whose single method, save, takes no arguments and returns nothing.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.camera;

public interface OnSaveImageWithCamera {
    void save();
}
