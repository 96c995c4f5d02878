/*
 * Sends HTTP requests asynchronously through one shared OkHttpClient and hands each result, with
 * the caller's id, to a HttpCallBack on the main thread. Every public method builds a request, may
 * add the stored token as a jwt header, and passes the request to enqueue. Bad addresses, network
 * errors and non-2xx answers all end in onFailure. Paths starting with "/" are prefixed with the
 * backend address for the current environment.
 */
package com.nornenor.chome.okhttp;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.SPUtils;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 异步网络请求. 以 "/" 开头的地址接在 Const.Config.getPath() 后面, 完整地址原样使用.
 * 回调都在主线程执行, 第一个参数是调用方传入的请求 id.
 */
public class OkHttpManager {

    private static final MediaType JSON_TYPE = MediaType.parse("application/json; charset=utf-8");

    private static OkHttpManager instance;

    private final OkHttpClient okHttpClient;
    /**
     * OkHttp runs its callbacks on its own threads, so results are posted through this main-looper
     * Handler.
     */
    private final Handler mainHandler;

    public interface HttpCallBack {
        void onResponse(int id, String response);

        void onFailure(int id, String errorMsg);
    }

    private OkHttpManager() {
        okHttpClient = new OkHttpClient();
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * synchronized so that two threads making the first call cannot create two clients.
     */
    public static synchronized OkHttpManager getInstance(Context context) {
        if (instance == null) {
            instance = new OkHttpManager();
        }
        return instance;
    }

    /**
     * GET, 带 token
     */
    public void getAsynHttp(int id, HttpCallBack callBack, String url) {
        Request.Builder builder;
        try {
            // An address OkHttp cannot parse makes Request.Builder.url throw
            // IllegalArgumentException. That is reported through onFailure on the main thread
            // instead of being thrown to the caller.
            builder = new Request.Builder().url(fullUrl(url)).get();
        } catch (IllegalArgumentException e) {
            failure(id, callBack, errorText(e));
            return;
        }
        addToken(builder);
        enqueue(id, callBack, builder);
    }

    /**
     * POST JSON, 带 token
     */
    public void postAsynHttp(int id, HttpCallBack callBack, String url, Map<String, String> params) {
        post(id, callBack, url, jsonBody(params), true);
    }

    /**
     * POST JSON, 不带 token
     */
    public void postAsynHttpWithoutToken(int id, HttpCallBack callBack, String url, Map<String, String> params) {
        post(id, callBack, url, jsonBody(params), false);
    }

    /**
     * POST 表单 (application/x-www-form-urlencoded), 带 token
     */
    public void postAsynHttpB(int id, HttpCallBack callBack, String url, Map<String, String> params) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // A null value is sent as an empty field, so {a=null} is posted as a=.
                form.add(entry.getKey(), entry.getValue() == null ? "" : entry.getValue());
            }
        }
        post(id, callBack, url, form.build(), true);
    }

    /**
     * 登录/退出接口: POST JSON, 不带 token (退出时 jwt 由调用方放在参数里)
     */
    public void postAsynHttpLogin(int id, HttpCallBack callBack, String url, Map<String, ?> params) {
        post(id, callBack, url, jsonBody(params), false);
    }

    private void post(int id, HttpCallBack callBack, String url, RequestBody body, boolean withToken) {
        Request.Builder builder;
        try {
            builder = new Request.Builder().url(fullUrl(url)).post(body);
        } catch (IllegalArgumentException e) {
            failure(id, callBack, errorText(e));
            return;
        }
        if (withToken) {
            addToken(builder);
        }
        enqueue(id, callBack, builder);
    }

    private RequestBody jsonBody(Map<String, ?> params) {
        // A null params map sends the empty JSON object {}.
        String json = params == null ? "{}" : JSON.toJSONString(params);
        return RequestBody.create(JSON_TYPE, json);
    }

    private String fullUrl(String url) {
        // getPath() is read on every request, so a change of ENV applies to the next call. For
        // example, "/api/v1/chome/app/logout" with ENV 1 becomes the host followed by
        // /dev/api/v1/chome/app/logout, and any other address is used unchanged.
        if (url != null && url.startsWith("/")) {
            return Const.Config.getPath() + url;
        }
        return url;
    }

    private void addToken(Request.Builder builder) {
        // The token is read from the "HAn" preferences for each request, so a login or logout
        // takes effect on the next call. The header value is "Basic " followed by the decrypted
        // token.
        String token = SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN);
        builder.header("jwt", "Basic " + token);
    }

    private void enqueue(final int id, final HttpCallBack callBack, Request.Builder builder) {
        final Request request = builder.build();
        LogUtil.e("OkHttpManager " + request.method() + " " + request.url());
        okHttpClient.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                failure(id, callBack, errorText(e));
            }

            @Override
            public void onResponse(Call call, Response response) {
                String body;
                try {
                    // The body is read fully into a string, and the response is closed in finally
                    // whether or not reading failed; code and message can still be read after
                    // close.
                    body = response.body() != null ? response.body().string() : "";
                } catch (IOException e) {
                    failure(id, callBack, errorText(e));
                    return;
                } finally {
                    response.close();
                }
                // isSuccessful covers status 200 to 299.
                if (response.isSuccessful()) {
                    success(id, callBack, body);
                } else {
                    // 非 2xx: 有内容给内容, 否则给状态码和说明
                    failure(id, callBack, body.isEmpty() ? "HTTP " + response.code() + " " + response.message() : body);
                }
            }
        });
    }

    /**
     * success and failure both post to mainHandler, so HttpCallBack methods run on the main
     * thread. This holds even for errors found before any request is sent.
     */
    private void success(final int id, final HttpCallBack callBack, final String response) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onResponse(id, response);
            }
        });
    }

    private void failure(final int id, final HttpCallBack callBack, final String errorMsg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callBack.onFailure(id, errorMsg);
            }
        });
    }

    /**
     * Some exceptions carry no message, so toString() supplies at least the class name.
     */
    private static String errorText(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.toString();
    }
}
