/*
 * Keeps only the requested permissions that are not yet granted, asks the system for them, and
 * stores the listener under the request code until the answer comes back. A second request with
 * the same code, made before the answer, replaces the first listener. In both outcomes the
 * listener gets a fresh Permission snapshot.
 */
package com.lordalio.datahub.managers.PermissionManager;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.SparseArray;

import androidx.core.app.ActivityCompat;

import com.lordalio.datahub.core.AppContext;
import com.lordalio.datahub.managers.PermissionManager.callbacks.OnCheckPermissionCompletedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Asks the user for runtime permissions on behalf of one activity. The activity hands its
 * onRequestPermissionsResult on to this class.
 */
public class PermissionManager {
    private final Activity _activity;
    private final SparseArray<OnCheckPermissionCompletedListener> _listeners = new SparseArray<>();

    public PermissionManager(Activity activity) {
        _activity = activity;
    }

    /**
     * Either precise or approximate location counts; it uses the application context, so no
     * activity is needed.
     */
    public static boolean hasLocationPermissionGranted() {
        AppContext context = AppContext.getLoadedInstance();
        return Permission.isGranted(context, Manifest.permission.ACCESS_FINE_LOCATION)
                || Permission.isGranted(context, Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * Reports at once when every permission is already granted; otherwise asks for the missing
     * ones and reports from onRequestPermissionsResult.
     */
    public void checkPermissions(String[] permissions, int requestCode, OnCheckPermissionCompletedListener listener) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!Permission.isGranted(_activity, permission))
                missing.add(permission);
        }
        if (missing.isEmpty()) {
            listener.onCheckPermissionCompleted(new Permission(_activity));
            return;
        }
        // Stored before asking, because the answer arrives later through the activity's result
        // callback.
        _listeners.put(requestCode, listener);
        ActivityCompat.requestPermissions(_activity, missing.toArray(new String[0]), requestCode);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        OnCheckPermissionCompletedListener listener = _listeners.get(requestCode);
        if (listener == null)
            return;
        // Removed before notifying, so each stored listener is called at most once; an unknown
        // code is ignored.
        _listeners.remove(requestCode);
        Permission permission = new Permission(_activity);
        // A refusal after which the system would not show the question again is for good.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                    && !ActivityCompat.shouldShowRequestPermissionRationale(_activity, permissions[i])) {
                listener.onPermissionSettings(permission);
                return;
            }
        }
        // Completion does not mean every permission was granted; the listener reads the snapshot
        // to see which were.
        listener.onCheckPermissionCompleted(permission);
    }
}
