/*
 * Extends Volley's JsonRequest with a String result, so the body goes out as JSON text with
 * Volley's JSON content type and the reply comes back undecoded as JSON.
 */
package com.lordalio.datahub.request;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;
import java.util.Map;

/**
 * Posts a JSON text and hands back the answer as text, for ResponseListener to parse.
 */
public class JsonRequest extends com.android.volley.toolbox.JsonRequest<String> {

    public JsonRequest(int method, String url, String requestBody, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, requestBody, listener, errorListener);
    }

    @Override
    public Map<String, String> getHeaders() {
        return StringRequest.getAuthorizationHeaders();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the Content-Type header, falling back to PROTOCOL_CHARSET,
            // which is UTF-8, when the header names none.
            String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, PROTOCOL_CHARSET));
            return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            // An unknown charset name becomes a ParseError that goes to the error listener.
            return Response.error(new ParseError(e));
        }
    }
}
