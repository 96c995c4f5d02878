/*
 * Validates a carrier login token against a remote endpoint and reports the phone number it
 * returns. getPhoneNumber takes a random number and the current time in seconds and hashes them
 * with the app key into sig. It sends sdkappid and random in the query string, and sig, carrier,
 * token and time in the JSON body built by getParams. Only a reply whose result is "0" reaches
 * onPhoneNumberSuccess. Every other outcome, including HTTP and network errors, goes to
 * onPhoneNumberFailure, so the listener must be set before the reply arrives.
 */
package com.nornenor.chome.util;

import android.content.Context;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.rich.oauth.util.SHA256Util;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class PhoneNumberNetForTencent {
    private Context mContext;

    private final String NET_TENCENT_URL_TEST = "https://test.tim.qq.com/v5/rapidauth/validate";
    private final String NET_TENCENT_URL = "https://yun.tim.qq.com/v5/rapidauth/validate";

    private final String sdkappid = "YOUR_SDK_APP_ID";
    private final String appKey = "YOUR_APP_KEY";


    public PhoneNumberNetForTencent(Context context) {
        mContext = context;
    }

    public void getPhoneNumber(String token, String carrier) {
        int max = 999999999;
        // nextInt(max) yields 0 to 999999998. The same value goes into both the signed text and
        // the query string, so the two must stay in step.
        int random = new Random().nextInt(max);
        String random_str = String.valueOf(random);
        // Seconds, not milliseconds, because this same string is both signed and sent as the time
        // field.
        long time_sec = (System.currentTimeMillis() / 1000);
        String time_sec_str = String.valueOf(time_sec);
        // For example, random 42 and time 1000 give the signed text
        // appkey=<key>&random=42&time=1000, which SHA-256 turns into sig.
        String signText = "appkey=" + appKey + "&" + "random=" + random_str + "&" + "time=" + time_sec_str;
        String sig = SHA256Util.getSHA256StrJava(signText);

        String url = NET_TENCENT_URL + "?" + "sdkappid=" + sdkappid + "&random=" + random_str;

        JSONObject object = getParams(sig, time_sec_str, carrier, token);


        BaseJsonRequest request = new BaseJsonRequest(url, object, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Both result and mobile must be present; otherwise the reply counts as malformed
                // and a fixed failure message is sent.
                if (response != null && response.has("result") && response.has("mobile")) {
                    String result = response.optString("result");
                    String errmsg = response.optString("errmsg");
                    String mobile = response.optString("mobile");
                    // optString turns a numeric 0 into "0", so the check matches whether result
                    // comes as a number or a string.
                    if ("0".equals(result)) {
                        mListener.onPhoneNumberSuccess(mobile);
                    } else {
                        mListener.onPhoneNumberFailure(errmsg);
                    }
                } else {
                    mListener.onPhoneNumberFailure("服务端返回数据异常");
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                NetworkResponse networkResponse = volleyError.networkResponse;
                if (networkResponse == null) {
                    mListener.onPhoneNumberFailure("网络异常");
                } else {
                    // The raw HTTP error body is passed as the failure text.
                    mListener.onPhoneNumberFailure(new String(networkResponse.data));
                }
            }
        });
        // Same policy as the other request: 20-second timeout, one retry, no growth in timeout.
        request.setRetryPolicy(new DefaultRetryPolicy(20 * 1000, 1, (float) 1.0));
        request.addToOwnQueue(mContext);
    }

    /**
     * A JSONException is only logged, so the body may come back with some fields missing.
     */
    private JSONObject getParams(String sig, String time_sec_str, String carrier, String token) {
        JSONObject object = new JSONObject();
        try {
            object.put("sig", sig);
            object.put("carrier", carrier);
            object.put("token", token);
            object.put("time", time_sec_str);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object;
    }

    private OnPhoneNumberListener mListener;

    public void setOnPhoneNumberListener(OnPhoneNumberListener listener) {
        mListener = listener;
    }

    /**
     * onPhoneNumberSuccess receives the mobile field; onPhoneNumberFailure receives errmsg, a
     * fixed message or the raw error body.
     */
    public interface OnPhoneNumberListener {

        public void onPhoneNumberSuccess(String str);

        public void onPhoneNumberFailure(String str);

    }
}
