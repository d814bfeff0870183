package com.lordalio.datahub.ui.interfaces;

import android.content.Intent;

/**
 * General interface to allow callback from the activity regarding onActivityResult override
 */
public interface OnActivityResultListener {
    /**
     * Implementations get only the request code and the result data Intent; no result code is
     * passed.
     */
    void onActivityResult(int requestCode, Intent intent);
}
