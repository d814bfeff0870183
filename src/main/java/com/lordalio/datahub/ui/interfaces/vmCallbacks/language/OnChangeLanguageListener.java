/*
 * Callback contract whose one method, onChangeLanguage, signals an event without passing any data.
 */
package com.lordalio.datahub.ui.interfaces.vmCallbacks.language;

public interface OnChangeLanguageListener {
    void onChangeLanguage();
}
