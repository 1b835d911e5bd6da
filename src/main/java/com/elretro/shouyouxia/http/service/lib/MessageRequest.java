/*
 * Adapts Volley's JsonRequest to send an optional JSONObject as the request body and to turn the
 * reply bytes, decoded as UTF-8, into a JSONObject. Any decode or parse failure reaches the error
 * listener as a ParseError.
 */
package com.elretro.shouyouxia.http.service.lib;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.JsonRequest;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.UnsupportedEncodingException;

/**
 * Volley request that posts a JSON object body (none for GET) and delivers the reply, read as
 * UTF-8 text, as a JSONObject.
 */
public class MessageRequest extends JsonRequest<JSONObject> {

    public MessageRequest(int method, String url, JSONObject jsonRequest,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        // A null object gives a null body, so the request carries none.
        super(method, url, jsonRequest == null ? null : jsonRequest.toString(), listener, errorListener);
    }

    public MessageRequest(int method, String url,
                          Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        this(method, url, null, listener, errorListener);
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        try {
            String jsonString = new String(response.data, "UTF-8");
            // parseCacheHeaders builds Volley's cache entry from the reply headers.
            return Response.success(new JSONObject(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException e) {
            // Thrown when the text is not a JSON object, such as an array or an empty body.
            return Response.error(new ParseError(e));
        }
    }
}
