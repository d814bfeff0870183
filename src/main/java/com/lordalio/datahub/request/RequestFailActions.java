/*
 * A single callback that takes a Context and leaves the action to the implementer.
 */
package com.lordalio.datahub.request;

import android.content.Context;

/**
 * Told by RequestManager when an expired login could not be refreshed.
 */
public interface RequestFailActions {
    void OnRefreshLoginFailed(Context context);
}
