/*
 * A Volley request whose result is the response body as raw bytes, sent with the app's
 * authorization headers; the body is not decoded as text, so images or documents arrive intact.
 */
package com.lordalio.datahub.request;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

/**
 * Downloads a file and hands back its bytes as they came.
 */
public class ByteArrayRequest extends Request<byte[]> {
    private final Response.Listener<byte[]> _listener;

    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        _listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return StringRequest.getAuthorizationHeaders();
    }

    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        // The response's cache headers decide how long Volley may reuse it.
        return Response.success(response.data, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(byte[] response) {
        // Volley delivers responses on the main thread, so the listener can update views directly.
        _listener.onResponse(response);
    }
}
