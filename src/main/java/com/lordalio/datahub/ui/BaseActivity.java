/*
 * Gives each screen the profile locale before it is created, one lazily made PermissionManager
 * that receives permission results, keyboard closing, and a way to pass data in intents. putData
 * stores a Bundle as it is. Any other object is stored as Gson JSON, with its class name under a
 * second key. readData returns the object only when that class name matches exactly.
 */
package com.lordalio.datahub.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.lordalio.datahub.common.Constants;
import com.lordalio.datahub.managers.LocaleUtils;
import com.lordalio.datahub.managers.PermissionManager.PermissionManager;

/**
 * Base of the app's activities. Data passed between screens travels as JSON with its class name,
 * since most data classes are not Serializable; a Bundle travels as it is.
 */
public class BaseActivity extends AppCompatActivity {
    private static final String EXTRA_DATA_CLASS_KEY = "~EXTRA_DATA_CLASS~";

    private PermissionManager _permissionManager;

    /**
     * Returns null when the intent carries no data or data of another class.
     */
    public <T> T getIntentExtraData(Class<T> dataClass) {
        // Each call parses the JSON again and returns a new object.
        return readData(dataClass, getIntent());
    }

    public static Bundle getIntentExtraDatas(Activity activity) {
        // Finds only data sent as a Bundle; data sent as JSON is a String extra, so this gives
        // null.
        return activity.getIntent().getBundleExtra(Constants.EXTRA_DATA_KEY);
    }

    public void setReturnData(Object data) {
        Intent intent = new Intent();
        putData(intent, data);
        // Only stores the result; the caller still has to finish the activity for it to be
        // delivered.
        setResult(RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The language chosen in the profile applies to each screen as it is made or recreated.
        LocaleUtils.updateConfig(this, getResources().getConfiguration());
        super.onCreate(savedInstanceState);
    }

    public PermissionManager getPermissionManager() {
        // Made on first use, so the same manager that stored the listeners also receives this
        // activity's results.
        if (_permissionManager == null) {
            _permissionManager = new PermissionManager(this);
        }
        return _permissionManager;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded after super, so fragments still get their results, and then the manager calls
        // the stored listener.
        getPermissionManager().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    public void closeKeyboard() {
        View view = getCurrentFocus();
        // With nothing focused there is no window token to use, so nothing is hidden.
        if (view != null) {
            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * True when the bundle holds the views' saved state, that is when the activity is recreated.
     */
    public boolean isSavedViewState(Bundle savedInstanceState) {
        // This is the key under which the framework saves the view hierarchy state in the bundle.
        return savedInstanceState != null && savedInstanceState.containsKey("android:viewHierarchyState");
    }

    protected static void putData(Intent intent, Object data) {
        if (data instanceof Bundle) {
            intent.putExtra(Constants.EXTRA_DATA_KEY, (Bundle) data);
        } else if (data != null) {
            intent.putExtra(Constants.EXTRA_DATA_KEY, new Gson().toJson(data));
            intent.putExtra(EXTRA_DATA_CLASS_KEY, data.getClass().getName());
        }
    }

    protected static <T> T readData(Class<T> dataClass, Intent intent) {
        // The names are compared exactly, so a subclass, a different class, or data sent as a
        // Bundle all give null.
        if (intent == null || !dataClass.getName().equals(intent.getStringExtra(EXTRA_DATA_CLASS_KEY))) {
            return null;
        }
        return new Gson().fromJson(intent.getStringExtra(Constants.EXTRA_DATA_KEY), dataClass);
    }
}
