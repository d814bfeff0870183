/*
 * Builds the request body in memory when Volley asks for it. Each pair becomes a part that opens
 * with the boundary line and a Content-Disposition header, then a blank line, the value and CRLF,
 * and the parts follow the list order. A closing boundary line with two trailing dashes ends the
 * body. getBodyContentType sends the same boundary so the server can split the parts.
 */
package com.lordalio.datahub.request;

import android.util.Pair;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Map;
import java.util.UUID;

/**
 * Posts multipart/form-data: one part per pair, named by its key. A byte[] value is sent as the
 * image file "image.jpg", any other value as its text, and a null value is left out.
 */
public class MultipartRequest extends Request<String> {
    private static final String LINE_END = "\r\n";

    private final ArrayList<Pair<String, Object>> _postData;
    private final Response.Listener<String> _listener;
    /**
     * Random for each request, so it is unlikely to appear inside the image bytes it separates.
     */
    private final String _boundary = "DataHub-" + UUID.randomUUID();

    public MultipartRequest(String url, ArrayList<Pair<String, Object>> postData, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        _postData = postData;
        _listener = listener;
    }

    @Override
    public Map<String, String> getHeaders() {
        return StringRequest.getAuthorizationHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data; boundary=" + _boundary;
    }

    @Override
    public byte[] getBody() {
        ByteArrayOutputStream body = new ByteArrayOutputStream();
        try {
            for (Pair<String, Object> pair : _postData) {
                if (pair.second == null)
                    continue;
                // For example, the key "Photo" with bytes gives the line --boundary, then
                // Content-Disposition: form-data; name="Photo"; filename="image.jpg", then
                // Content-Type: image/jpeg, an empty line, and the raw bytes.
                String header = "--" + _boundary + LINE_END + "Content-Disposition: form-data; name=\"" + pair.first + "\"";
                if (pair.second instanceof byte[]) {
                    header += "; filename=\"image.jpg\"" + LINE_END + "Content-Type: image/jpeg";
                }
                body.write((header + LINE_END + LINE_END).getBytes(StandardCharsets.UTF_8));
                if (pair.second instanceof byte[]) {
                    body.write((byte[]) pair.second);
                } else {
                    // String.valueOf turns numbers and other objects into their text, which is
                    // sent as UTF-8.
                    body.write(String.valueOf(pair.second).getBytes(StandardCharsets.UTF_8));
                }
                body.write(LINE_END.getBytes(StandardCharsets.UTF_8));
            }
            body.write(("--" + _boundary + "--" + LINE_END).getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
        return body.toByteArray();
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        // The reply is always read as UTF-8, whatever charset its headers name.
        String text = new String(response.data, StandardCharsets.UTF_8);
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        _listener.onResponse(response);
    }
}
