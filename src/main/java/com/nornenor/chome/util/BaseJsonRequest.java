package com.nornenor.chome.util;

import com.android.volley.Response;
import com.android.volley.toolbox.JsonObjectRequest;

import org.json.JSONObject;

/**
 * POST 一个 JSON 对象, 回复按 JSON 对象解析 (Volley).
 */
public class BaseJsonRequest extends JsonObjectRequest {

    public BaseJsonRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener,
                           Response.ErrorListener errorListener) {
        super(Method.POST, url, jsonRequest, listener, errorListener);
    }
}
