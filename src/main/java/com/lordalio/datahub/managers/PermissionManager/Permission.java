/*
 * Takes a snapshot of the camera, storage and microphone grants when constructed. The getters
 * return that snapshot, so a new Permission is needed to see answers given later.
 */
package com.lordalio.datahub.managers.PermissionManager;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;

/**
 * Which of the app's runtime permissions are granted at the time it is made.
 */
public class Permission {
    private final boolean _permCamera;
    private final boolean _permExternalStorage;
    private final boolean _permRecordAudio;

    public Permission(Context context) {
        _permCamera = isGranted(context, Manifest.permission.CAMERA);
        // Storage counts as granted only when both read and write are granted.
        _permExternalStorage = isGranted(context, Manifest.permission.READ_EXTERNAL_STORAGE)
                && isGranted(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        _permRecordAudio = isGranted(context, Manifest.permission.RECORD_AUDIO);
    }

    /**
     * Package-private so that PermissionManager can reuse it for single checks.
     */
    static boolean isGranted(Context context, String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean getPermCamera() {
        return _permCamera;
    }

    public boolean getPermExternalStorage() {
        return _permExternalStorage;
    }

    public boolean getPermRecordAudio() {
        return _permRecordAudio;
    }
}
