/*
 * Only getHeaders changes: the JSON body and parsing stay Volley's, and the headers come from
 * StringRequest.getAuthorizationHeaders each time they are asked for.
 */
package com.lordalio.datahub.request;

import com.android.volley.Response;

import org.json.JSONObject;

import java.util.Map;

/**
 * Volley's JsonObjectRequest that sends the user's login token.
 */
public class JsonObjectRequest extends com.android.volley.toolbox.JsonObjectRequest {

    public JsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return StringRequest.getAuthorizationHeaders();
    }
}
