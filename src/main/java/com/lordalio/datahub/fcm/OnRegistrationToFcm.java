/*
 * Callback contract reporting success or failure of FCM registration.
 */
package com.lordalio.datahub.fcm;

public interface OnRegistrationToFcm {
    void onSuccess();

    void onFailed();
}
