/*
 * Registers the device's Firebase token with the backend and caches it locally. asyncRegistration
 * fetches the current token from FirebaseInstanceId and passes it to setRegistrationData, which
 * onNewToken also calls directly with a refreshed token. A non-empty token is sent through
 * DataHelper.UpdateFCMDeviceRegKey and stored under "fcm_registration_key"; a failed fetch or an
 * empty token ends the login session and clears that key. Instances come only from the newInstance
 * factories.
 */
package com.lordalio.datahub.fcm;

import android.content.Context;

import com.lordalio.datahub.common.Callback;
import com.lordalio.datahub.common.DataHelper;
import com.lordalio.datahub.datamodel.FcmDeviceRegKeyRequestData;
import com.lordalio.datahub.lib.DataCach;
import com.lordalio.datahub.managers.LoginManager;
import com.android.volley.VolleyError;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;

public class RegistrationToFcm {
    private Context _context;
    private OnRegistrationToFcm _onRegistrationToFcm;
    private boolean _isRegistered;

    private RegistrationToFcm(Context context) {
        this(context, null);
    }

    private RegistrationToFcm(Context context, OnRegistrationToFcm onRegistrationToFcm) {
        _context = context;
        _onRegistrationToFcm = onRegistrationToFcm;
        _isRegistered = false;
    }

    public static RegistrationToFcm newInstance(Context context) {
        return newInstance(context, null);
    }

    public static RegistrationToFcm newInstance(Context context, OnRegistrationToFcm onRegistrationToFcm) {
        return new RegistrationToFcm(context, onRegistrationToFcm);
    }

    public void asyncRegistration() {
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnCompleteListener(new OnCompleteListener<InstanceIdResult>() {
                    @Override
                    public void onComplete(Task<InstanceIdResult> task) {
                        // A failed token fetch is handled like an empty token: the session is
                        // ended and the cached key is cleared.
                        if (!task.isSuccessful()) {
                            logout();
                            return;
                        }

                        // Get new Instance ID token
                        String token = task.getResult().getToken();
                        RegistrationToFcm.this.setRegistrationData(token);

                    }
                });
    }

    /**
     * The upload callbacks are empty, so nothing here reacts to the server's answer; the key is
     * cached in either case.
     */
    public void setRegistrationData(String fcmKey) {
        if (fcmKey == null || fcmKey.isEmpty()) {
            logout();
            DataCach.setData("fcm_registration_key", null);
        } else {
            DataHelper.UpdateFCMDeviceRegKey(_context, new FcmDeviceRegKeyRequestData(fcmKey), new Callback<Boolean>() {
                @Override
                public void call(Boolean val) {
                }

                @Override
                public void callError(VolleyError error) {
                }
            }, false);
            // Stored right after the request is queued, without waiting for the server reply, so
            // the cached key can exist even when the upload later fails.
            DataCach.setData("fcm_registration_key", fcmKey);
        }
    }

    /**
     * Logs out only when a session is active, but clears the cached key in every case.
     */
    private void logout() {
        if (LoginManager.getIsLoggedIn()) {
            LoginManager.logout(_context);
        }
        DataCach.setData("fcm_registration_key", null);
    }

    public void executeSync() {
    }

    public void executeAsync() {
    }

    enum RegistrationType {
        Sync,
        Async
    }
}
