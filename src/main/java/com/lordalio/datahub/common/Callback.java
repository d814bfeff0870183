/*
 * Generic result handler: call receives a typed response, and callError receives a Volley error.
 */
package com.lordalio.datahub.common;

import com.android.volley.VolleyError;

public interface Callback<T> {
    void call(T response);
    void callError(VolleyError error);
}
