/*
 * Sends JSON requests to the web service through the application's shared Volley queue and reports
 * outcomes to a ServiceListener, tagged with the caller's requestCode. POST bodies are
 * Jackson-serialised request contexts, and replies are unwrapped from a state/data envelope into a
 * Status plus the data as JSON text. Transport errors are mapped by ErrorCodeMapping, while
 * unreadable replies report status 99 with empty data. Listeners are captured when a request is
 * built, so swapping a service's listener later does not redirect requests already queued.
 */
package com.elretro.shouyouxia.http.service.lib;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.elretro.shouyouxia.application.ShouYouXiaApplication;
import com.elretro.shouyouxia.http.ErrorCodeMapping;
import com.elretro.shouyouxia.http.ServiceListener;
import com.elretro.shouyouxia.http.Status;
import com.elretro.shouyouxia.http.service.RequestContext;
import com.elretro.shouyouxia.lib.Log;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceLib {
    public static void do_send_post_message(
            final int requestCode,
            final RequestContext requestContext,
            String requestURL,
            final ServiceListener serviceListener,
            String tag
    ) {
        try {

            ObjectMapper mapper = new ObjectMapper();
            // Jackson writes the context as JSON text, which is re-parsed because MessageRequest
            // takes an org.json object; a null context serialises to "null", which JSONObject
            // rejects, so it lands in the JSONException branch.
            JSONObject objectPost = new JSONObject(mapper.writeValueAsString(requestContext));

            MessageRequest messageRequest = new MessageRequest(
                    Request.Method.POST,
                    requestURL,
                    objectPost,
                    getResponseListener(requestCode, serviceListener),
                    getErrorResponseListener(requestCode, serviceListener));

            // A 10-second timeout with one retry means a slow POST may be sent twice before the
            // error listener runs.
            messageRequest.setRetryPolicy(new DefaultRetryPolicy(
                    10000,
                    1,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));


            // The tag lets cancelPendingRequests(tag) drop this request later, as the service
            // classes do with their TAG.
            ShouYouXiaApplication.getInstance().addToRequestQueue(
                    messageRequest,
                    tag
            );

        } catch (JSONException e) {
            e.printStackTrace();
            serviceListener.onResponse(requestCode, new Status(99, ""), "");
        } catch (JsonProcessingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Same flow as the POST path, but with no body and no retry policy set here.
     */
    public static void do_send_get_message(final int requestCode,
                                           String requestURL,
                                           final ServiceListener serviceListener,
                                           String tag
    ) {
        MessageRequest messageRequest = new MessageRequest(
                Request.Method.GET,
                requestURL,
                getResponseListener(requestCode, serviceListener),
                getErrorResponseListener(requestCode, serviceListener));

        ShouYouXiaApplication.getInstance().addToRequestQueue(
                messageRequest,
                tag
        );
    }

    private static Response.Listener<JSONObject> getResponseListener(
            final int requestCode,
            final ServiceListener serviceListener
    ) {

        return new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Log.info(getClass(), " response is " + response);
                try {
                    ObjectMapper mapper = new ObjectMapper();
                    JsonNode rootNode = mapper.readTree(response.toString());

                    // A numeric state prints as its digits, so {"state":1,"data":{"n":2}} gives
                    // rstate 1 and the listener receives {"n":2} as text.
                    int rstate = Integer.parseInt(rootNode.get("state").toString());
                    // A reply without "data" is reported as an unreadable one.
                    if (rootNode.get("data") == null) {
                        throw new IOException("reply without data");
                    }

                    Status status = new Status(rstate, "");
                    if (serviceListener != null) {
                        // Data travels as JSON text, so a string value arrives with its quotes
                        // included.
                        serviceListener.onResponse(requestCode, status, rootNode.get("data").toString());
                    }

                } catch (IOException e) {
                    // Replies Jackson cannot parse and replies without data both end here.
                    e.printStackTrace();
                    serviceListener.onResponse(
                            requestCode,
                            new Status(99, ""),
                            ""
                    );
                }

            }

        };
    }

    private static Response.ErrorListener getErrorResponseListener(
            final int requestCode,
            final ServiceListener serviceListener
    ) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // No data accompanies a transport failure, only the mapped Status.
                serviceListener.onResponse(
                        requestCode,
                        ErrorCodeMapping.mapVolleyError2Status(error),
                        ""
                );
            }
        };
    }
}
