/*
 * A Volley StringRequest whose only change is the headers; its static getAuthorizationHeaders is
 * shared by the app's other request classes.
 */
package com.lordalio.datahub.request;

import com.android.volley.Response;
import com.lordalio.datahub.managers.LoginManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley's StringRequest that sends the user's login token.
 */
public class StringRequest extends com.android.volley.toolbox.StringRequest {

    public StringRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return getAuthorizationHeaders();
    }

    /**
     * The headers every request of the app sends: "Authorization: Bearer <UserToken>" once the
     * user is logged in, none before.
     */
    static Map<String, String> getAuthorizationHeaders() {
        // A new map on every call, so the token is read again for each request and a later login
        // or logout takes effect at once.
        Map<String, String> headers = new HashMap<>();
        String token = LoginManager.getUserToken();
        if (token != null && !token.isEmpty()) {
            headers.put("Authorization", "Bearer " + token);
        }
        return headers;
    }
}
