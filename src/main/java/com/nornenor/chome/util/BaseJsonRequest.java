package com.nornenor.chome.util;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;

import org.json.JSONObject;

/**
 * POST 一个 JSON 对象, 回复按 JSON 对象解析 (Volley).
 */
public class BaseJsonRequest extends JsonObjectRequest {

    public BaseJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }

    /**
     * Sends this request on a queue of its own, which stops once the request is done, so its threads end.
     */
    public void addToOwnQueue(Context context) {
        final RequestQueue queue = Volley.newRequestQueue(context.getApplicationContext());
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> finished, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    queue.stop();
                }
            }
        });
        queue.add(this);
    }
}
