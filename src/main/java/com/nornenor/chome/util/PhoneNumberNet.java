/*
 * Exchanges a token for a phone number by posting a signed JSON body to a fixed endpoint.
 * getPhoneNumber puts appId, timeStamp and token in a TreeMap and has MD5Utils digest them with
 * the password into a sign field. It then sends all four fields through BaseJsonRequest with one
 * retry. Both success and error results arrive as one string at the listener given to
 * setOnPhoneNumberListener, which must be set before the reply comes back.
 */
package com.nornenor.chome.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rich.oauth.util.MD5Utils;
import com.rich.oauth.util.TimeUtil;

import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberNet {

    private Context mContext;

    private String url = "https://oauth.baina.com/richinfo_oauth_interface/sdkInterface/v2/mobile";
    private String url_alicloud = "https://uoauth.baina.com/richinfo_oauth_interface/sdkInterface/v2/mobile";

    public PhoneNumberNet(Context context) {
        mContext = context;
    }


    public void getPhoneNumber(String appId, String password, String token) {
        String timeStamp = TimeUtil.getTime();

        TreeMap<String, String> map = new TreeMap<>();
        map.put("appId", appId);
        map.put("timeStamp", timeStamp);
        map.put("token", token);

        // The TreeMap keeps keys in alphabetical order (appId, timeStamp, token), so MD5Utils
        // always sees the fields in the same order.
        String sign = MD5Utils.getDigest(map, password, "utf-8");

        JSONObject object = new JSONObject();
        try {
            object.put("appId", appId);
            object.put("timeStamp", timeStamp);
            object.put("token", token);
            object.put("sign", sign);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        BaseJsonRequest request = new BaseJsonRequest(url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The raw JSON body is passed on unparsed, so the listener has to tell success
                // from failure itself.
                mListener.onPhoneNumber(response.toString());
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                NetworkResponse networkResponse = e.networkResponse;
                // A null networkResponse means no HTTP reply arrived, for example on a timeout, so
                // a fixed message is sent in place of a body.
                if (networkResponse == null) {
                    mListener.onPhoneNumber("网络错误");
                } else {

                    mListener.onPhoneNumber(new String(networkResponse.data));
                }

            }
        });
        // 20-second timeout and one retry; a backoff multiplier of 1.0 keeps the retry at the same
        // 20 seconds.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, (float) 1.0));
        request.addToOwnQueue(mContext);

    }

    private OnPhoneNumberListener mListener;

    public void setOnPhoneNumberListener(OnPhoneNumberListener listener) {
        mListener = listener;
    }

    public interface OnPhoneNumberListener {
        public void onPhoneNumber(String str);
    }


}
