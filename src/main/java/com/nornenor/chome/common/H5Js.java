/*
 * Bridges a WebView page to native code: page script calls the @JavascriptInterface methods, which
 * post EventBus events for the hosting screen, read and write the "HAn" SPUtils store, start
 * activities, or queue a Message on the handler. The handler runs on the thread that built this
 * object and turns results into javascript: calls such as askSuccess('...') or the xxxSuccess
 * callbacks chosen in case 99, escaping the JSON first. HTTP work goes through OkHttpManager, and
 * its callbacks feed messages 2, 7 or 99 back into the same handler. Opening a module runs message
 * 5, which either reuses the saved module list within an hour of the last refresh or refreshes it;
 * message 9 then downloads the zip or posts a downloadMoudle event. Login runs a RichAuth
 * pre-login, then a one-click login page, then a token exchange whose result is posted as a
 * "oneLogin" event.
 */
package com.nornenor.chome.common;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.activity.AccessLinkShareActivity;
import com.nornenor.chome.activity.HideActivity;
import com.nornenor.chome.activity.OpenPolicyHaveTitleActivity;
import com.nornenor.chome.bean.AskBean;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.bean.MoudleInfo;
import com.nornenor.chome.okhttp.OkHttpManager;
import com.nornenor.chome.util.CacheUtil;
import com.nornenor.chome.util.DownLoadZipUtil;
import com.nornenor.chome.util.FileUtil;
import com.nornenor.chome.util.GlideEngine;
import com.nornenor.chome.util.JsonUtils;
import com.nornenor.chome.util.ListMoudleInfoSaveUtil;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.MarketUtil;
import com.nornenor.chome.util.PhoneUtil;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.util.WxShareUtils;
import com.nornenor.chome.view.DialogUtil;
import com.nornenor.chome.view.TipDialogEdit;
import com.huantansheng.easyphotos.EasyPhotos;
import com.quavenia.ui.view.JXInitActivity;
import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.core.RichAuth;
import com.rich.oauth.core.UIConfigBuild;
import com.rich.oauth.util.RichLogUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelbiz.WXOpenCustomerServiceChat;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.wildma.idcardcamera.utils.FileUtils;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;

/**
 * State that outlives a single bridge call lives outside this class, in SPUtils stores, MyApp
 * refresh stamps and ListMoudleInfoSaveUtil. Both context and mActivity are used to start
 * activities. onLogin, preLogin and showOneClickLogin cast context to Activity, so context must be
 * an Activity for login to work.
 */
public class H5Js {
    Context context;
    WebView myWebView;
    /**
     * Receives orientation changes and EasyPhotos results, and is the source of several explicit
     * intents.
     */
    Activity mActivity;
    ListMoudleInfoSaveUtil listMoudleInfoSaveUtil;
    /**
     * Shared by all instances and used only by Sound, which calls the speech service directly
     * instead of going through OkHttpManager.
     */
    private static OkHttpClient mOkHttpClient = new OkHttpClient();
    /**
     * Assigned on each onLogin. The loading dialog itself is shown and dismissed through the
     * static DialogUtil methods, not through this reference.
     */
    private DialogUtil dialogUtil;

    public static boolean isTime = false;

    /**
     * The handler field is initialised before this body runs, so it binds to the Looper of the
     * thread constructing this object. That thread needs a Looper, as the UI thread has, or the
     * no-argument Handler constructor throws.
     */
    public H5Js(Context context, WebView myWebView, Activity mActivity) {
        this.context = context;
        this.myWebView = myWebView;
        this.mActivity = mActivity;
    }
    /**
     * js交互，处理后台返回结果
     */
    @SuppressLint("HandlerLeak")
    Handler handler = new Handler() {
        // Bridge methods are invoked on a WebView background thread, so they only package data
        // into a Message. Parsing, network dispatch, EventBus posting and javascript: calls happen
        // here on the handler's thread. Codes: 1 ask request, 2 HTTP reply to askSuccess, 3 OCR
        // result, 5 module open, 7 token reply, 9 module list ready, 99 typed reply; 4 and 6 are
        // accepted and do nothing.
        @Override
        public void handleMessage(@NonNull Message msg) {
            switch (msg.what) {
                case 1:
                    String data = msg.getData().getString("data");
                    LogUtil.e("haslLogcat:data  " + data.toString());
                    // The page sends an AskBean JSON carrying url, type ("get" or "post"), label
                    // and data. The data field is itself a JSON string of request parameters.
                    AskBean askBean = JSON.parseObject(data, AskBean.class);
                    Map<String, String> params = new HashMap<>();
                    // If data is not a flat string-to-string map, the exception is logged and
                    // params stays the empty map. The request is then still sent, just without
                    // parameters.
                    try {
                        if (askBean.getData() != null) {
                            params = JSON.parseObject(askBean.getData(), new TypeReference<Map<String, String>>(String.class, String.class) {
                            });
                        }
                    } catch (Exception e) {
                        LogUtil.e("haslLogcat:e" + e);
                    }
                    if (params != null) {
                        LogUtil.e("haslLogcat ask传参" + params.toString());
                    }

                    // A type other than "get" or "post" sends no request and produces no
                    // askSuccess call, so the page receives no reply.
                    if (askBean.getType().equals("get")) {
                        askGet(askBean.getUrl(), params);
                    } else if (askBean.getType().equals("post")) {
                        // For posts the label picks the OkHttpManager variant. "untoken" posts
                        // without the token, "login" uses the login call and stores the returned
                        // token, and "postB" uses postAsynHttpB. Any other label uses
                        // postAsynHttp.
                        LogUtil.e("haslLogcat Label" + askBean.getLabel().toString());
                        if ("untoken".equals(askBean.getLabel().toString())) {//没有token
                            askPostWithoutToken(askBean.getUrl(), params);
                        } else if ("login".equals(askBean.getLabel().toString())) {//登录接口
                            askPostLogin(askBean.getUrl(), params);
                        } else if ("postB".equals(askBean.getLabel().toString())) {
                            askPostB(askBean.getUrl(), params);
                        } else {
                            askPost(askBean.getUrl(), params);
                        }
                    }
                    break;
                case 2:
                    String ask = msg.getData().getString("data");
                    // The reply is placed inside a single-quoted JavaScript string. Backslashes
                    // are doubled first (the regex matches one backslash and the replacement
                    // writes two), then quotes, newlines and carriage returns are escaped.
                    // Doubling must come first, or the backslashes added by the later escapes
                    // would be doubled too. Example: {"msg":"it's"} becomes {"msg":"it\'s"},
                    // giving askSuccess('{"msg":"it\'s"}').
                    ask = ask.replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    LogUtil.e("haslLogcat:askBackData1" + ask);
                    // Every ask request, success or failure, replies through this one callback. A
                    // failure delivers the error message text instead of a JSON body.
                    String askUrl = "javascript:askSuccess('" + ask + "')";
                    myWebView.loadUrl(askUrl);
                    // The same URL is passed to the SensorsData helper after the WebView load, as
                    // at every javascript: call in this class.
                    SensorsDataAutoTrackHelper.loadUrl2(myWebView, askUrl);
                    break;
                case 3:
                    // Only backslashes are doubled, because the text is parsed as JSON here rather
                    // than injected into script. The type field of the OCR payload, not its data
                    // field, becomes the data of the "ocr" event.
                    String ocr = msg.getData().getString("data");
                    ocr = ocr.replaceAll("\\\\", "\\\\\\\\");
                    AskBean ocrBean = JSON.parseObject(ocr, AskBean.class);
                    LogUtil.e("haslLogcat:data1" + ocr);
                    EvenBean evenBean = new EvenBean();
                    evenBean.setType("ocr");
                    evenBean.setData(ocrBean.getType());
                    EventBus.getDefault().post(evenBean);
                    break;
                case 99:
                    Bundle dataAll = msg.getData();
                    // Same escaping as code 2. The type string then selects which page callback
                    // gets the reply; for example, Const.JS_SAVE_DATA goes to saveDataSuccess. A
                    // type not matched below is dropped without any call, so a new
                    // handlerMessageSend type needs a branch here.
                    String escapedData = dataAll.getString("data").replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    String type = dataAll.getString("type");
                    LogUtil.e("haslLogcattypeJS桥 " + type);
                    LogUtil.e("haslLogcatdata " + escapedData);

                    if (Const.JS_GET_CLEAN_SIZE.equals(type)) {
                        LogUtil.e("haslLogcat:JS_GET_CLEAN_SIZE");
                        String url1 = "javascript:getCleanSizeSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);
                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_CLEAN_CACHE.equals(type)) {
                        String url1 = "javascript:cleanCacheSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);
                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_CLEAN_TOKEN.equals(type)) {
                        String url1 = "javascript:cleanTokenSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);
                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_SAVE_DATA.equals(type)) {
                        String url1 = "javascript:saveDataSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_GET_SAVE_DATA.equals(type)) {
                        String url1 = "javascript:getSaveDataSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);
                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.EVENBUS_APK_INFO.equals(type)) {
                        String url1 = "javascript:getApkInfoSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_SCREEN_ORIRMTATION.equals(type)) {
                        String url1 = "javascript:setScreenOrientationSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if (Const.JS_SET_VERSION_NUMBER.equals(type)) {
                        String url1 = "javascript:setVersionNumberSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                        LogUtil.e("haslLogcat版本111 ");
                    } else if (Const.SHOW_MANTLE.equals(type)) {
                        String url1 = "javascript:showMantleSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    } else if ("getUUID".equals(type)) {
                        String url1 = "javascript:getUUIDSuccess('" + escapedData + "')";
                        myWebView.loadUrl(url1);

                        SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    }
                    break;
                // Codes 4 and 6 end here without action instead of reaching the throwing default.
                case 4:
                    break;
                case 5:
                    // Code 5 comes from openModelPage and openpolicyModelPage. The AskBean type
                    // names the module code, and url is a route later appended to the module's
                    // index.html. Backslashes are doubled before parsing, and the same text is
                    // passed on unchanged as data3.
                    String moduleData = msg.getData().getString("data").replaceAll("\\\\", "\\\\\\\\");
                    AskBean moduleBean = JSON.parseObject(moduleData, AskBean.class);
                    ListMoudleInfoSaveUtil moduleInfoSaveUtil = new ListMoudleInfoSaveUtil(context, Const.MY_SHARE);
                    // Six module codes are handled. Any other code leaves the switch with no
                    // download, event or reply. HAlogin and HAsale also set MyApp.isHAsale, and
                    // the other four leave it as it was.
                    switch (moduleBean.getType()) {
                        case "HAlogin":
                            MyApp.isHAsale = true;
                            // Reuse path: if this module's list was refreshed within the last
                            // hour, dounlowd works from the saved list without a refresh. Example:
                            // a timeHAlogin stamp written 30 minutes ago makes isInAnHour true. A
                            // stamp written 70 minutes ago, or no stamp at all (null), takes the
                            // refresh branch.
                            if (MyApp.timeHAlogin != null && isInAnHour(MyApp.timeHAlogin)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                // ENV 1, 4, 6 and 7 use the list built into getMoudleInfoDev. ENV
                                // 2 and every other value fetch it from the server in
                                // getMoudleInfo. Either path stamps the module's refresh time once
                                // it has stored a list.
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }
                            break;
                        case "HAenjoy":
                            // Same reuse-or-refresh choice as HAlogin, without touching
                            // MyApp.isHAsale.
                            if (MyApp.timeHAenjoy != null && isInAnHour(MyApp.timeHAenjoy)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }
                            break;
                        case "HAsale":
                            MyApp.isHAsale = true;
                            if (MyApp.timeHAsale != null && isInAnHour(MyApp.timeHAsale)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }
                            break;
                        case "HAvisit":
                            if (MyApp.timeHAvisit != null && isInAnHour(MyApp.timeHAvisit)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }

                            break;
                        case "HAclaims":
                            if (MyApp.timeHAclaims != null && isInAnHour(MyApp.timeHAclaims)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }
                            break;
                        case "HApolicy":
                            if (MyApp.timeHApolicy != null && isInAnHour(MyApp.timeHApolicy)) {
                                dounlowd(moduleBean, moduleData, moduleInfoSaveUtil);
                            } else {
                                if (Const.ENV == 1) {//开发
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 2) {//测试
                                    getMoudleInfo(moduleData, moduleBean);
                                } else if (Const.ENV == 4) {//灰度
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 6) {//微信
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else if (Const.ENV == 7) {//微信UAT
                                    getMoudleInfoDev(moduleData, moduleBean);
                                } else {
                                    getMoudleInfo(moduleData, moduleBean);
                                }
                            }
                            break;
                    }

                    break;
                case 6:
                    break;
                case 7:
                    String tokenData = msg.getData().getString("data");
                    tokenData = tokenData.replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
                    LogUtil.e("haslLogcat:askBackData1");
                    String url1 = "javascript:getTokenSuccess('" + tokenData + "')";
                    myWebView.loadUrl(url1);
                    SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
                    break;
                case 9:
                    Bundle bundle = msg.getData();
                    // data3 holds the original page request (module code and route). datalist
                    // holds the module list JSON just stored by getMoudleInfo or getMoudleInfoDev.
                    String requestData = bundle.getString("data3");
                    String dataListJson = bundle.getString("datalist");
                    AskBean moudleInfoBean = JSON.parseObject(requestData, AskBean.class);
                    Gson gson = new Gson();
                    gson.toJson(dataListJson);
                    // Gson decodes the list into MoudleInfo objects. Only entries whose module
                    // code equals the requested type are acted on. If the list holds the same code
                    // twice, each match is processed in turn.
                    List<MoudleInfo> moduleInfos = gson.fromJson(dataListJson, new TypeToken<List<MoudleInfo>>() {
                    }.getType());
                    for (MoudleInfo moudleInfo : moduleInfos) {
                        if (moudleInfo.getModuleCode().equals(moudleInfoBean.getType())) {
                            // The version last recorded in "HAn" for this module decides the path.
                            // A different or never-recorded version is stored first and the zip is
                            // downloaded. The next open with the same version therefore goes to
                            // the file check below instead.
                            if (!TextUtils.equals(moudleInfo.getVersion(), SPUtils.getInstance("HAn").getString(moudleInfo.getModuleCode()))) {
                                SPUtils.getInstance("HAn").put(moudleInfo.getModuleCode(), moudleInfo.getVersion());
                                LogUtil.e("haslLogcatL:code" + moudleInfo.getModuleCode() + "path" + moudleInfo.getPath());

                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("moduleURL", moudleInfo.getPath());
                                jsonObject.put("filePath", moudleInfo.getModuleCode());//文件夹名称 就是模块名称.
                                // doDownLoadWork receives the zip URL, the folder name (the module
                                // code) and the page to open afterwards. Example: module HAlogin
                                // with route #/pages/login/index gives
                                // .../H5/HAlogin/h5/index.html#/pages/login/index.
                                jsonObject.put("url", "file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl());
                                DownLoadZipUtil.doDownLoadWork(context, jsonObject);
                            } else {
                                // With the same version, the zip is downloaded again only when
                                // isExistZipDeFile reports the unpacked files for its path
                                // missing.
                                if (!DownLoadZipUtil.isExistZipDeFile(moudleInfo.getPath())) {
                                    SPUtils.getInstance("hasl").put(moudleInfo.getModuleCode(), moudleInfo.getVersion());
                                    LogUtil.e("haslLogcatL:code" + moudleInfo.getModuleCode() + "path" + moudleInfo.getPath());

                                    JSONObject jsonObject = new JSONObject();
                                    jsonObject.put("moduleURL", moudleInfo.getPath());
                                    jsonObject.put("filePath", moudleInfo.getModuleCode());//文件夹名称 就是模块名称.
                                    jsonObject.put("url", "file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl());
                                    DownLoadZipUtil.doDownLoadWork(context, jsonObject);
                                } else {
                                    LogUtil.e("haslLogcatL:code   " + fileIsExists("file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl()));
                                    LogUtil.e("haslLogcatL:codezoulema111");
                                    // The files are already present, so no download starts. The
                                    // downloadMoudle event carries the local index.html URL with
                                    // the route appended.
                                    EvenBean downloadEvent = new EvenBean();
                                    downloadEvent.setType("downloadMoudle");
                                    downloadEvent.setData("file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl());
                                    EventBus.getDefault().post(downloadEvent);
                                }
                            }
                        }
                    }
                    break;
                default:
                    // Any code not listed throws on the handler's thread, so a new message code
                    // needs its own case.
                    throw new IllegalStateException("Unexpected value: " + msg.what);
            }
        }

        // Reuse path for module opening. For the requested module it downloads only when the
        // unpacked files are missing; unlike code 9 it does not compare versions. The file at
        // Const.SERVICE.URL_CORDOVA_JS is deleted on every call, before the loop runs.
        private void dounlowd(AskBean moudleInfoBean, String moduleData, ListMoudleInfoSaveUtil listMoudleInfoSaveUtil) {
            // The list read here is the one written by getMoudleInfo or getMoudleInfoDev during
            // the refresh that set this module's stamp.
            List<MoudleInfo> datalist = ListMoudleInfoSaveUtil.getDataList(Const.MOUDLE_INFO);
            DownLoadZipUtil.deletefile(new File(Const.SERVICE.URL_CORDOVA_JS));
            for (MoudleInfo moudleInfo : datalist) {
                if (moudleInfo.getModuleCode().equals(moudleInfoBean.getType())) {
                    LogUtil.e("banhenan moudleInfo.getVersion()" + moudleInfo.getVersion());
                    LogUtil.e("banhenan SPUtils moudleInfo.getModuleCode()" + SPUtils.getInstance("hasl").getString(moudleInfo.getModuleCode()));
                    // When the files are missing, the version is recorded in "HAn" and the zip is
                    // downloaded with the same three keys code 9 uses. When they are present, the
                    // downloadMoudle event is posted instead.
                    if (!DownLoadZipUtil.isExistZipDeFile(moudleInfo.getPath())) {
                        SPUtils.getInstance("HAn").put(moudleInfo.getModuleCode(), moudleInfo.getVersion());
                        LogUtil.e("haslLogcatL:code" + moudleInfo.getModuleCode() + "path" + moudleInfo.getPath());
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put("moduleURL", moudleInfo.getPath());
                        jsonObject.put("filePath", moudleInfo.getModuleCode());
                        jsonObject.put("url", "file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl());
                        DownLoadZipUtil.doDownLoadWork(context, jsonObject);
                    } else {
                        String moduleUrl = "file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl();
                        LogUtil.e("haslLogcatL:code   " + fileIsExists("file:///data/data/com.nornenor.chome/files/hasl/H5/" + moudleInfo.getModuleCode() + "/h5/index.html" + moudleInfoBean.getUrl()));
                        LogUtil.e("haslLogcatL:codezoulema111");
                        EvenBean evenBean = new EvenBean();
                        evenBean.setType("downloadMoudle");
                        evenBean.setData(moduleUrl);
                        EventBus.getDefault().post(evenBean);
                    }
                }
            }
        }
    };

    /**
     * 开发环境模块版本+URL接口
     *
     * @param moduleData     js传递参数
     * @param moudleInfoBean 上传的模块标识
     */
    private void getMoudleInfoDev(String moduleData, AskBean moudleInfoBean) {
        // Serves the module list from JSON built into the code instead of calling the server, with
        // a different list for each ENV branch. The outer shape {code, message, data:[...]}
        // matches the server reply, and only the data array is kept.
        if (Const.ENV == 4) {//灰度
            String data = "{\"code\":1,\"message\":\"成功\",\"data\":[{\"moduleId\":14,\"name\":\"示例个人中心模块\",\"moduleCode\":\"HAlogin\",\"type\":\"1\",\"moduleDescribe\":\"示例个人中心模块\",\"path\":\"https://www.insurer.example/pages/chome-p/zip/HAlogin.zip\",\"version\":1,\"versionDescribe\":\"示例个人中心模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":16,\"name\":\"示例理赔模块\",\"moduleCode\":\"HAclaims\",\"type\":\"1\",\"moduleDescribe\":\"示例理赔、保单模块\",\"path\":\"https://www.insurer.example/pages/chome-p/zip/HAclaims.zip\",\"version\":2,\"versionDescribe\":\"示例保全\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 15:39:02\",\"operator\":null,\"updateTime\":\"2021-06-22 20:26:49\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://www.insurer.example/pages/chome-p/zip/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://www.insurer.example/pages/chome-p/zip/HAenjoy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例出单模块\",\"moduleCode\":\"HAsale\",\"type\":\"1\",\"moduleDescribe\":\"示例出单模块\",\"path\":\"https://www.insurer.example/pages/chome-p/zip/HAsale.zip\",\"version\":1,\"versionDescribe\":\"示例出单模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"}]}";
            JSONObject jsonObject = (JSONObject) JSON.parse(data);
            JSONArray moduleArray = jsonObject.getJSONArray("data");
            String moduleListJson = moduleArray.toJSONString();
            // Saved before message 9 is queued, so a reuse within the hour through dounlowd reads
            // the same list this open used.
            ListMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);

            // Message 9 is queued rather than handled inline. The download decision therefore runs
            // later on the handler's thread, after this method has stamped the refresh time.
            Message message = Message.obtain();
            message.what = 9;
            Bundle bundle = new Bundle();
            bundle.putString("data3", moduleData);
            bundle.putString("datalist", moduleListJson);
            message.setData(bundle);
            handler.sendMessage(message);
        } else if (Const.ENV == 5) {
            String data = "{\"code\":1,\"message\":\"成功\",\"data\":[{\"moduleId\":14,\"name\":\"示例个人中心模块\",\"moduleCode\":\"HAlogin\",\"type\":\"1\",\"moduleDescribe\":\"示例个人中心模块\",\"path\":\"https://www.insurer.example/pages/chome/zip_release/HALogin.zip\",\"version\":1,\"versionDescribe\":\"示例个人中心模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":16,\"name\":\"示例理赔模块\",\"moduleCode\":\"HAclaims\",\"type\":\"1\",\"moduleDescribe\":\"示例理赔、保单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAclaims.zip\",\"version\":2,\"versionDescribe\":\"示例保全\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 15:39:02\",\"operator\":null,\"updateTime\":\"2021-06-22 20:26:49\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAenjoy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例出单模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例出单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip/HAsale.zip\",\"version\":1,\"versionDescribe\":\"示例出单模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"}]}";
            JSONObject jsonObject = (JSONObject) JSON.parse(data);
            JSONArray moduleArray = jsonObject.getJSONArray("data");
            String moduleListJson = moduleArray.toJSONString();
            ListMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);
        } else if (Const.ENV == 6) {//微信
            String data = "{\"code\":1,\"message\":\"成功\",\"data\":[{\"moduleId\":14,\"name\":\"示例个人中心模块\",\"moduleCode\":\"HAlogin\",\"type\":\"1\",\"moduleDescribe\":\"示例个人中心模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HAlogin.zip\",\"version\":1,\"versionDescribe\":\"示例个人中心模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":16,\"name\":\"示例理赔模块\",\"moduleCode\":\"HAclaims\",\"type\":\"1\",\"moduleDescribe\":\"示例理赔、保单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HAclaims.zip\",\"version\":2,\"versionDescribe\":\"示例保全\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 15:39:02\",\"operator\":null,\"updateTime\":\"2021-06-22 20:26:49\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HAenjoy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":14,\"name\":\"示例微信迁移模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例微信迁移模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例微信迁移模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":17,\"name\":\"示例出单模块\",\"moduleCode\":\"HAsale\",\"type\":\"1\",\"moduleDescribe\":\"示例出单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat/HAsale.zip\",\"version\":1,\"versionDescribe\":\"示例出单模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"}]}";
            JSONObject jsonObject = (JSONObject) JSON.parse(data);
            JSONArray moduleArray = jsonObject.getJSONArray("data");
            String moduleListJson = moduleArray.toJSONString();
            ListMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);

            Message message = Message.obtain();
            message.what = 9;
            Bundle bundle = new Bundle();
            bundle.putString("data3", moduleData);
            bundle.putString("datalist", moduleListJson);
            message.setData(bundle);
            handler.sendMessage(message);
        } else if (Const.ENV == 7) {//微信UAT
            String data = "{\"code\":1,\"message\":\"成功\",\"data\":[{\"moduleId\":14,\"name\":\"示例登录模块\",\"moduleCode\":\"HAlogin\",\"type\":\"1\",\"moduleDescribe\":\"示例登录模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HAlogin.zip\",\"version\":1,\"versionDescribe\":\"示例登录模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":16,\"name\":\"示例理赔模块\",\"moduleCode\":\"HAclaims\",\"type\":\"1\",\"moduleDescribe\":\"示例理赔、保单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HAclaims.zip\",\"version\":2,\"versionDescribe\":\"示例理赔\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 15:39:02\",\"operator\":null,\"updateTime\":\"2021-06-22 20:26:49\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例尊享模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例尊享模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HAenjoy.zip\",\"version\":1,\"versionDescribe\":\"示例尊享模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":14,\"name\":\"示例电子回访模块\",\"moduleCode\":\"HAvisit\",\"type\":\"1\",\"moduleDescribe\":\"示例电子回访模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HAvisit.zip\",\"version\":1,\"versionDescribe\":\"示例电子回访模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":17,\"name\":\"示例出单模块\",\"moduleCode\":\"HAsale\",\"type\":\"1\",\"moduleDescribe\":\"示例出单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_wechat_uat/HAsale.zip\",\"version\":1,\"versionDescribe\":\"示例出单模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"}]}";
            JSONObject jsonObject = (JSONObject) JSON.parse(data);
            JSONArray moduleArray = jsonObject.getJSONArray("data");
            String moduleListJson = moduleArray.toJSONString();
            ListMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);
            Message message = Message.obtain();
            message.what = 9;
            Bundle bundle = new Bundle();
            bundle.putString("data3", moduleData);

            bundle.putString("datalist", moduleListJson);
            message.setData(bundle);
            handler.sendMessage(message);
        } else {
            String data = "{\"code\":1,\"message\":\"成功\",\"data\":[{\"moduleId\":14,\"name\":\"示例个人中心模块\",\"moduleCode\":\"HAlogin\",\"type\":\"1\",\"moduleDescribe\":\"示例个人中心模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAlogin.zip\",\"version\":1,\"versionDescribe\":\"示例个人中心模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-10 14:48:18\",\"operator\":null,\"updateTime\":\"2021-05-26 15:39:11\"},{\"moduleId\":16,\"name\":\"示例理赔模块\",\"moduleCode\":\"HAclaims\",\"type\":\"1\",\"moduleDescribe\":\"示例理赔、保单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAclaims.zip\",\"version\":2,\"versionDescribe\":\"示例保全\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 15:39:02\",\"operator\":null,\"updateTime\":\"2021-06-22 20:26:49\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HApolicy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HApolicy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例保全模块\",\"moduleCode\":\"HAenjoy\",\"type\":\"1\",\"moduleDescribe\":\"示例保全模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAenjoy.zip\",\"version\":1,\"versionDescribe\":\"示例保全模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例电子回访模块\",\"moduleCode\":\"HAvisit\",\"type\":\"1\",\"moduleDescribe\":\"示例电子回访模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip_dev/HAvisit.zip\",\"version\":1,\"versionDescribe\":\"示例电子回访模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"},{\"moduleId\":17,\"name\":\"示例出单模块\",\"moduleCode\":\"HAsale\",\"type\":\"1\",\"moduleDescribe\":\"示例出单模块\",\"path\":\"https://static-test.insurer.example/pages/chome/zip/HAsale.zip\",\"version\":1,\"versionDescribe\":\"示例出单模块\",\"icon\":null,\"upgrade\":\"0\",\"disabled\":\"0\",\"creator\":null,\"createTime\":\"2021-05-26 16:26:47\",\"operator\":null,\"updateTime\":\"2021-05-26 16:26:48\"}]}";
            JSONObject jsonObject = (JSONObject) JSON.parse(data);
            JSONArray moduleArray = jsonObject.getJSONArray("data");
            String moduleListJson = moduleArray.toJSONString();
            ListMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);

            Message message = Message.obtain();
            message.what = 9;
            Bundle bundle = new Bundle();
            bundle.putString("data3", moduleData);

            bundle.putString("datalist", moduleListJson);
            message.setData(bundle);
            handler.sendMessage(message);
        }
        // Stamps the refresh time with getSysTime for the six known codes, whichever branch ran.
        // isInAnHour compares against this stamp on the next open of the same module. An unknown
        // code leaves every stamp untouched.
        switch (moudleInfoBean.getType()) {
            case "HAlogin":
                MyApp.timeHAlogin = getSysTime();
                break;
            case "HAenjoy":
                MyApp.timeHAenjoy = getSysTime();

                break;
            case "HAsale":
                MyApp.timeHAsale = getSysTime();

                break;
            case "HAvisit":
                MyApp.timeHAvisit = getSysTime();

                break;
            case "HAclaims":
                MyApp.timeHAclaims = getSysTime();

                break;
            case "HApolicy":
                MyApp.timeHApolicy = getSysTime();
                break;
        }
    }

    /**
     * 模块版本+URL接口
     *
     * @param moduleData     js传递参数
     * @param moudleInfoBean 上传的模块标识
     */
    private void getMoudleInfo(String moduleData, AskBean moudleInfoBean) {
        // Fetches the module list from the server. The request code 2200 is passed through to
        // OkHttpManager, and the params map is sent empty.
        Map<String, String> params = new HashMap<>();
        OkHttpManager.getInstance(context).postAsynHttpWithoutToken(2200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("haslLogcat getMoudleInfo response" + response);
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                JSONArray moduleArray = jsonObject.getJSONArray("data");
                // A reply without a data array stores nothing, queues nothing and leaves the
                // refresh stamp unset, so the next open of the module asks the server again. The
                // page receives no reply in that case.
                if (moduleArray != null) {
                    String moduleListJson = moduleArray.toJSONString();
                    listMoudleInfoSaveUtil.setDataList(Const.MOUDLE_INFO, moduleListJson);
                    Message message = Message.obtain();
                    message.what = 9;
                    Bundle bundle = new Bundle();
                    bundle.putString("data3", moduleData);
                    bundle.putString("datalist", moduleListJson);
                    message.setData(bundle);
                    handler.sendMessage(message);
                    // The stamp is set only after a list has been stored, so a reuse within the
                    // hour reads the list stored here.
                    switch (moudleInfoBean.getType()) {
                        case "HAlogin":
                            MyApp.timeHAlogin = getSysTime();
                            break;
                        case "HAenjoy":
                            MyApp.timeHAenjoy = getSysTime();

                            break;
                        case "HAsale":
                            MyApp.timeHAsale = getSysTime();

                            break;
                        case "HAvisit":
                            MyApp.timeHAvisit = getSysTime();

                            break;
                        case "HAclaims":
                            MyApp.timeHAclaims = getSysTime();

                            break;
                        case "HApolicy":
                            MyApp.timeHApolicy = getSysTime();
                            break;
                    }
                }

            }

            @Override
            public void onFailure(int code, String errorMsg) {
                // Failures are only logged: no message, no stamp and no reply to the page.
                LogUtil.e("haslLogcat error" + errorMsg);
            }
        }, Const.Config.getPath() + "/api/v1/chome/app/system/query-all-module", params);
    }

    @JavascriptInterface
    public void toHome() {
        // Only posts a "toHome" event; this class does nothing else for it.
        LogUtil.e("haslLogcat:toHome");
        EvenBean evenBean = new EvenBean();
        evenBean.setType("toHome");
        EventBus.getDefault().post(evenBean);
    }

    @JavascriptInterface
    public void getToken() {
        // Replies through code 7 to getTokenSuccess with isSuccess "1" and the decrypted token.
        // When the decrypted value is null, no message is sent, so the page gets no callback at
        // all rather than a failure reply.
        String stringAndDecrypt = SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN);
        if (stringAndDecrypt != null) {
            Map<String, String> wzt = new HashMap<>();
            wzt.put("isSuccess", "1");
            wzt.put("token", stringAndDecrypt);
            String json = JSON.toJSONString(wzt);
            Message message = Message.obtain();
            message.what = 7;
            Bundle bundle = new Bundle();
            bundle.putString("data", json);
            message.setData(bundle);
            handler.sendMessage(message);
        }
    }

    @JavascriptInterface
    public void setMessage(@NonNull String data) {
        // Shows the data field of the AskBean JSON as a short toast; no other field is used.
        LogUtil.e("haslLogcat setMessage" + data);
        AskBean askBean1 = JSON.parseObject(data, AskBean.class);
        Toast.makeText(context, askBean1.getData(), Toast.LENGTH_SHORT).show();
    }

    @JavascriptInterface
    public void getUUID() {
        // Replies through code 99 with type "getUUID", which reaches getUUIDSuccess as {"UUID":
        // id}.
        Map<String, String> wzt = new HashMap<>();

        wzt.put("UUID", getUUID(context));
        String json = JSON.toJSONString(wzt);
        handlerMessageSend(json, "getUUID");
    }

    public static String getUUID(Context context) {
        // Android 10 and later use ANDROID_ID. Earlier versions read the telephony device id,
        // which needs the phone-state permission there. API 26 to 28 use getImei and older
        // versions getDeviceId; a null device id falls back to ANDROID_ID.
        String deviceId = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) { //判断sdk版本大于等于29 android10
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm.getDeviceId() != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {//判断sdk版本大于等于26 android8
                    deviceId = tm.getImei();
                } else {//sdk版本小于android8
                    deviceId = tm.getDeviceId();
                }
            } else {
                //如果拿不到就用Android Id
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);

            }
        }
        Log.d("deviceId", deviceId);
        return deviceId;
    }

    /**
     * 设置切换页面是否横屏竖屏
     *
     * @param data
     */
    @JavascriptInterface
    public void setScreenOrientation(@NonNull String data) {
        // "1" requests portrait and "2" landscape, and each replies {"isSuccess":"1"} to
        // setScreenOrientationSuccess. Any other value changes nothing and sends no reply.
        LogUtil.e("haslLogcat setScreenOrientation" + data);
        AskBean askBean1 = JSON.parseObject(data, AskBean.class);
        if ("1".equals(askBean1.getData())) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            Map<String, String> wzt = new HashMap<>();
            wzt.put("isSuccess", "1");
            String json = JSON.toJSONString(wzt);
            LogUtil.e("haslLogcat setScreenOrientation" + json);
            handlerMessageSend(json, Const.JS_SCREEN_ORIRMTATION);
        } else if ("2".equals(askBean1.getData())) {
            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            Map<String, String> wzt = new HashMap<>();
            wzt.put("isSuccess", "1");
            String json = JSON.toJSONString(wzt);
            LogUtil.e("haslLogcat setScreenOrientation" + json);
            handlerMessageSend(json, Const.JS_SCREEN_ORIRMTATION);
        }
    }

    @JavascriptInterface
    public void isShowService(String data) {
        // Reads the "data" field of the JSON and forwards it unchanged as an "isShowService"
        // event.
        String isShow = JSONObject.parseObject(data).getString("data");
        EvenBean evenBean = new EvenBean();
        evenBean.setType("isShowService");
        evenBean.setData(isShow);
        EventBus.getDefault().post(evenBean);
    }

    //接收小程序发送的通信
    @JavascriptInterface
    public void ask(@NonNull String data) {
        // Only queues the raw JSON as code 1. Parsing and the HTTP call happen in handleMessage,
        // and the answer arrives later through askSuccess.
        LogUtil.e("haslLogcat ask:" + data);
        Message message = Message.obtain();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    //接收小程序发送的通信
    @JavascriptInterface
    public void accessLinkShareView(@NonNull String data) {
        // Expects {title, url, data}, where data is a JSON string carrying shareCount, shareTitle,
        // shareLink and shareImg. All six values are passed to AccessLinkShareActivity as string
        // extras.
        JSONObject params = JSON.parseObject(data);
        String title = params.getString("title");
        String url = params.getString("url");
        JSONObject shareData = JSON.parseObject(params.getString("data"));
        String shareCount = shareData.getString("shareCount");
        String shareTitle = shareData.getString("shareTitle");
        String shareLink = shareData.getString("shareLink");
        String shareImg = shareData.getString("shareImg");

        Intent intent = new Intent(mActivity, AccessLinkShareActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        intent.putExtra("shareCount", shareCount);
        intent.putExtra("shareTitle", shareTitle);
        intent.putExtra("shareLink", shareLink);
        intent.putExtra("shareImg", shareImg);
        context.startActivity(intent);
    }

    /**
     * 更换env
     *
     * @param data
     */
    @JavascriptInterface
    public void changeEnv(@NonNull String data) {
        // The dialog asks for text, hands it to canGoHide when confirmed, then hides the soft
        // keyboard for the dialog's EditText. Cancel only dismisses the dialog.
        TipDialogEdit tipDialogEdit = new TipDialogEdit(mActivity, "提示", "", false);
        tipDialogEdit.setSureListener(new TipDialogEdit.TipSureListener() {
            @Override
            public void onSure(String content, EditText mEditText) {
                canGoHide(content);
                if (mEditText != null && context != null) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    // Without an InputMethodManager the keyboard step is skipped; canGoHide has
                    // already been called by then.
                    if (imm == null) {
                        return;
                    }
                    imm.hideSoftInputFromWindow(mEditText.getWindowToken(), 0);
                }
            }

            @Override
            public void onCancel() {
                tipDialogEdit.dismiss();
            }

        });
        tipDialogEdit.show();
    }

    public void canGoHide(String content) {
        // Posts the entered text as the secretKey parameter to the check endpoint. A reply whose
        // boolean "result" is true opens HideActivity, false shows an error toast, and a network
        // failure is only logged.
        Map<String, String> params = new HashMap<>();
        params.put("secretKey", content);
        OkHttpManager.getInstance(context).postAsynHttpWithoutToken(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("banhenan response" + response);
                JSONObject jsonObject = (JSONObject) JSONObject.parse(response);
                if (jsonObject.getBoolean("result")) {
                    Intent intent = new Intent(context, HideActivity.class);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "错误", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("banhenan error" + errorMsg);
            }
        }, "https://api-test.insurer.example/api/v1/chome/app/secretKey/check", params);
    }

    /**
     * ocr识别
     *
     * @param data
     */
    @JavascriptInterface
    public void ocr(String data) {
        // Queues the OCR payload as code 3, where the handler turns it into an "ocr" event.
        Message message = new Message();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * 生成人脸bios
     *
     * @param data
     */
    @JavascriptInterface
    public void bios(@NonNull String data) {
        // Forwards the raw JSON unchanged as a Const.EVENBUS_FACE event. No reply goes to the page
        // from here.
        LogUtil.e("haslLogcat:bios" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_FACE);
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    @JavascriptInterface
    public void selectPhoto() {
        // Opens the camera through EasyPhotos with the app's FileProvider authority, and the
        // result returns to mActivity under request code 19. selectPicture uses the same code, so
        // the receiver cannot tell the two apart by code alone.
        LogUtil.e("haslLogcat:selectPhoto");
        EasyPhotos.createCamera(mActivity, true).setFileProviderAuthority("com.nornenor.chome.fileprovider").start(19);
    }

    @JavascriptInterface
    public void selectPicture() {
        // Lets the user pick up to 9 album images through GlideEngine, also under request code 19.
        LogUtil.e("haslLogcat:selectPicture");
        EasyPhotos.createAlbum(mActivity, false, false, GlideEngine.getInstance())
                .setCount(9)
                .start(19);
    }

    @JavascriptInterface
    public void callphoneNumber(@NonNull String data) {
        // Forwards the raw data unchanged as a Const.EVENBUS_CALL_PHONE event.
        LogUtil.e("haslLogcat:callphoneNumber" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_CALL_PHONE);
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    @JavascriptInterface
    public void bridgeMessageDetil(@NonNull String data) {
        // Forwards the raw data unchanged as a Const.EVENBUS_BRIDGEMESSAGEDETIL event.
        LogUtil.e("haslLogcat:bridgeMessageDetil" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_BRIDGEMESSAGEDETIL);
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    /**
     * 登录
     *
     * @param data
     */
    @JavascriptInterface
    public void onLogin(@NonNull String data) {
        // Shows the loading dialog and starts the RichAuth pre-login, whose two callbacks both
        // dismiss it. context must be an Activity for the casts here and in preLogin.
        LogUtil.e("haslLogcat:onLogin");
        dialogUtil = new DialogUtil((Activity) context);
        DialogUtil.showAlertDialog();
        preLogin();
    }

    @JavascriptInterface
    public void smartAI() {
        // Opens JXInitActivity, using mActivity as the intent's source and context to start it.
        LogUtil.e("haslLogcat:smartAI");
        Intent intent = new Intent(mActivity, JXInitActivity.class);//跳转到目标activity.
        context.startActivity(intent);
    }

    //模块化测试
    @JavascriptInterface
    public void openModelPage(String data) {
        // Stores "opentype" 0 before queuing code 5, so a later reader of "opentype" sees which
        // entry point opened the module. openpolicyModelPage stores 5 instead.
        SPUtils.getInstance("HAn").put("opentype", 0);
        LogUtil.e("haslLogcat openModelPage" + data);
        Message message = Message.obtain();
        message.what = 5;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    //模块化测试
    @JavascriptInterface
    public void openpolicyModelPage(String data) {
        // Same code 5 flow as openModelPage; only the stored "opentype" value differs.
        SPUtils.getInstance("HAn").put("opentype", 5);
        LogUtil.e("haslLogcat openpolicyModelPage" + data);
        Message message = Message.obtain();
        message.what = 5;
        Bundle bundle = new Bundle();
        bundle.putString("data", data);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @JavascriptInterface
    public void WXlogin(@NonNull String data) {
        // Saves the raw data under "WXlogin" in the "HAn" store, then calls
        // WxShareUtils.threeParts.
        LogUtil.e("haslLogcat:WXlogin");
        SPUtils.getInstance("HAn").put("WXlogin", data);
        WxShareUtils.threeParts(context);
    }

    @JavascriptInterface
    public void openWXService(@NonNull String data) {
        LogUtil.e("haslLogcat:WXlogin");
        // Expects {data: "{corpId, url}"}. The customer service chat request is sent only when the
        // installed WeChat reports a supported API level at or above the threshold. Otherwise
        // nothing happens, and the page gets no reply.
        JSONObject params = JSON.parseObject(data);
        JSONObject serviceData = JSON.parseObject(params.getString("data"));
        String corpId = serviceData.getString("corpId");
        String url = serviceData.getString("url");
        IWXAPI wxapi = WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID");
        if (wxapi.getWXAppSupportAPI() >= 671090490) {
            WXOpenCustomerServiceChat.Req req = new WXOpenCustomerServiceChat.Req();
            req.corpId = corpId;// 企业ID
            req.url = url;
            wxapi.sendReq(req);
        }
    }

    /**
     * 保存数据到缓存
     *
     * @param data
     */
    @JavascriptInterface
    public void saveData(@NonNull String data) {
        // Stores only when JsonUtils accepts the text as JSON and it is not the literal
        // "undefined". Keys Const.HSAL_TOKEN and Const.CUSTOMERDATA are stored encrypted and every
        // other key in plain text; getSaveData reads them back the same way. Both outcomes reply
        // to saveDataSuccess, with isSuccess "1" or "0".
        boolean goodJson = JsonUtils.isGoodJson(data);
        if (goodJson && !TextUtils.equals("undefined", data)) {
            LogUtil.e("haslLogcat:saveData" + data);
            AskBean askBean1 = JSON.parseObject(data, AskBean.class);
            Map<String, String> wzt = new HashMap<>();
            LogUtil.e("haslLogcat:saveData" + askBean1.getType() + askBean1.getData());
            if (Const.HSAL_TOKEN.equals(askBean1.getType()) || Const.CUSTOMERDATA.equals(askBean1.getType())) {
                SPUtils.getInstance("HAn").putAndEncrypt(askBean1.getType(), askBean1.getData());
            } else {
                SPUtils.getInstance("HAn").put(askBean1.getType(), askBean1.getData());
            }
            wzt.put("esg", "存储成功");
            wzt.put("isSuccess", "1");
            String json = JSON.toJSONString(wzt);
            handlerMessageSend(json, Const.JS_SAVE_DATA);
        } else {
            Map<String, String> wzt = new HashMap<>();
            wzt.put("esg", "存储失败");
            wzt.put("isSuccess", "0");
            String json = JSON.toJSONString(wzt);
            handlerMessageSend(json, Const.JS_SAVE_DATA);
        }
    }

    @JavascriptInterface
    public void goBack(@NonNull String data) {
        LogUtil.e("haslLogcat:goBack");
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_GO_BACK);
        EventBus.getDefault().post(evenBean);
    }

    @JavascriptInterface
    public void closePerson() {
        LogUtil.e("haslLogcat:closePerson");
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_CLOSE_PERSON);
        EventBus.getDefault().post(evenBean);
    }

    /**
     * 获取缓存
     *
     * @param data
     */
    @JavascriptInterface
    public void getSaveData(@NonNull String data) {
        // Reads the value stored under the AskBean type, decrypting for the two encrypted keys,
        // and treats an empty value as missing. Example: a type never saved reads "" and replies
        // {"esg":"获取存储失败","isSuccess":"0"}. A stored "abc" replies isSuccess "1" with backData
        // "abc".
        LogUtil.e("haslLogcat:getSaveData");
        AskBean askBean1 = JSON.parseObject(data, AskBean.class);
        Map<String, String> wzt = new HashMap<>();
        String icon = SPUtils.getInstance("HAn").getString(askBean1.getType(), "");
        if (Const.HSAL_TOKEN.equals(askBean1.getType()) || Const.CUSTOMERDATA.equals(askBean1.getType())) {
            icon = SPUtils.getInstance("HAn").getStringAndDecrypt(askBean1.getType());
        }
        LogUtil.e("haslLogcat:getSaveData" + askBean1.getType());
        if (icon.isEmpty()) {
            wzt.put("esg", "获取存储失败");
            wzt.put("isSuccess", "0");
        } else {
            wzt.put("esg", "获取存储成功");
            wzt.put("isSuccess", "1");
            wzt.put("backData", icon);
        }
        String json = JSON.toJSONString(wzt);
        handlerMessageSend(json, Const.JS_GET_SAVE_DATA);
    }

    //清除缓存
    @JavascriptInterface
    public void cleanCache(@NonNull String data) {
        // Deletes the module H5 folder, the external Pictures folder, the ID-card camera cache and
        // the CacheUtil caches. It then reports the remaining cache size to cleanCacheSuccess.
        LogUtil.e("haslLogcat:clearCache");
        DownLoadZipUtil.deletefile(new File("/data/data/com.nornenor.chome/files/hasl/H5/"));//清除下载文件
        DownLoadZipUtil.deletefile(new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.nornenor.chome/files/Pictures/"));//清除下载图片
        FileUtils.clearCache(context);//清除身份证的缓存
        CacheUtil.clearAllCache(context);
        // If measuring throws, cacheSize stays null and the reply carries that null size.
        String cacheSize = null;
        try {
            cacheSize = CacheUtil.getTotalCacheSize(context);
        } catch (Exception e) {
            LogUtil.e("haslLogcat e" + e);
            e.printStackTrace();
        }
        LogUtil.e("haslLogcat json" + cacheSize);
        Map<String, String> wzt = new HashMap<>();
        wzt.put("size", cacheSize);
        String json = JSON.toJSONString(wzt);
        LogUtil.e("haslLogcat:getCleanSize json" + json);
        handlerMessageSend(json, Const.JS_CLEAN_CACHE);
        // The emptied H5 root folder is recreated last, after the reply has been queued.
        FileUtil.makeRootDirectory("/data/data/com.nornenor.chome/files/hasl/H5/");

    }

    //退出登录
    @JavascriptInterface
    public void cleanToken() {
        // Logs out through logout(), and the reply reaches cleanTokenSuccess later.
        LogUtil.e("haslLogcat:cleanToken");
        logout();
    }

    @JavascriptInterface
    public void showMantle(String data) {
        Map<String, String> params = new HashMap<>();
        LogUtil.e("haslLogcat:showMantle" + data);
        if (SPUtils.getInstance("HAn").getBoolean(Const.HIDE_MANTLE)){
            params.put("code", "0");
        }else {
            params.put("code", "1");
        }

        String json = JSON.toJSONString(params);
        handlerMessageSend(json, Const.SHOW_MANTLE);
    }
    @JavascriptInterface
    public void hideMantle(String data) {
        // Persists the flag read by showMantle; data is only logged.
        LogUtil.e("haslLogcat:hideMantle" + data);
        SPUtils.getInstance("HAn").put(Const.HIDE_MANTLE,true);
    }

    //退出登录
    private void logout() {
        // Sends the stored token as "Basic <token>" under "jwt" to Const.HAEJ_LOGOUT. Success and
        // failure both clear the stored token and reply to cleanTokenSuccess, differing only in
        // cleanToken "1" or "0". The app is therefore logged out locally even when the server call
        // fails.
        Map<String, String> params = new HashMap<>();
        params.put("jwt", "Basic " + SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN));
        OkHttpManager.getInstance(context).postAsynHttpLogin(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("banhenan logout response" + response);
                Map<String, String> wzt = new HashMap<>();
                wzt.put("cleanToken", "1");
                String json = JSON.toJSONString(wzt);
                handlerMessageSend(json, Const.JS_CLEAN_TOKEN);
                SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, "");
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("banhenan logout error" + errorMsg);
                Map<String, String> wzt = new HashMap<>();
                wzt.put("cleanToken", "0");
                String json = JSON.toJSONString(wzt);
                handlerMessageSend(json, Const.JS_CLEAN_TOKEN);
                SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, "");
            }
        }, Const.HAEJ_LOGOUT, params);
    }

    /**
     * 获取缓存大小
     *
     * @param data
     */
    @JavascriptInterface
    public void getCleanSize(String data) {
        // Measures the cache through CacheUtil and replies {"size": ...} to getCleanSizeSuccess. A
        // failed measurement leaves the size null.
        LogUtil.e("haslLogcat:getCleanSize");
        String cacheSize = null;
        try {
            cacheSize = CacheUtil.getTotalCacheSize(context);
        } catch (Exception e) {
            LogUtil.e("haslLogcat e" + e);
            e.printStackTrace();
        }
        Map<String, String> wzt = new HashMap<>();
        wzt.put("size", cacheSize);
        String json = JSON.toJSONString(wzt);
        LogUtil.e("haslLogcat:getCleanSize json" + json);
        handlerMessageSend(json, Const.JS_GET_CLEAN_SIZE);
    }

    /**
     * h5设置div区域，背景
     *
     * @param data
     */
    @JavascriptInterface
    public void setHeadTitle(String data) {
        // Posts the raw data as a "setHeadTitle" event, then records in "HAn" that a head title
        // was set.
        LogUtil.e("haslLogcat setHeadTitle:" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType("setHeadTitle");
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
        SPUtils.getInstance("HAn").put("setHeadTitle", true);
    }

    @JavascriptInterface
    public void arouseApplet(String data) {
        // Forwards the raw data unchanged as an "arouseApplet" event.
        LogUtil.e("arouseApplet type===data:" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType("arouseApplet");
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    //去下载页面
    @JavascriptInterface
    public void goToDownloadApk() {
        // Posts Const.EVENBUS_DOWNLOAD_APK with no data.
        LogUtil.e("haslLogcat goToDownloadApk");
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_DOWNLOAD_APK);
        EventBus.getDefault().post(evenBean);
    }

    //微信分享
    @JavascriptInterface
    public void wxShare(@NonNull String data) {
        // Forwards the raw share data as a Const.EVENBUS_WX_SHARE event.
        LogUtil.e("haslLogcat wxShare");
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_WX_SHARE);
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    //微信朋友分享
    @JavascriptInterface
    public void friendShare(@NonNull String data) {
        // Forwards the raw share data as a Const.EVENBUS_FRIEND_SHARE event.
        LogUtil.e("haslLogcat friendShare" + data);
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_FRIEND_SHARE);
        evenBean.setData(data);
        EventBus.getDefault().post(evenBean);
    }

    //截屏
    @JavascriptInterface
    public void screenshot() {
        // Posts Const.EVENBUS_SCREENSHOT with no data; no reply goes to the page.
        LogUtil.e("haslLogcat screenshot");
        EvenBean evenBean = new EvenBean();
        evenBean.setType(Const.EVENBUS_SCREENSHOT);
        EventBus.getDefault().post(evenBean);
    }

    /**
     * 获取最新的apk信息
     *
     */
    @JavascriptInterface
    public void getApkInfo() {

        // Asks the upgrade endpoint for the latest version and answers getApkInfoSuccess. A reply
        // that is not valid JSON, a code other than "1", or a network failure gives isSuccess "0".
        // Otherwise isSuccess is "1", and isupdata is "1" when PhoneUtil.compareVersions1(server
        // version, installed version) returns true and "0" when it returns false.
        OkHttpManager.getInstance(context).getAsynHttp(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("banhenan response" + response);
                boolean goodJson = JsonUtils.isGoodJson(response);
                if (!goodJson) {
                    Map<String, String> wzt = new HashMap<>();
                    wzt.put("isSuccess", "0");
                    wzt.put("msg", "查询失败");
                    String json = JSON.toJSONString(wzt);
                    handlerMessageSend(json, Const.EVENBUS_APK_INFO);
                    return;
                }
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                String resultCode = jsonObject.getString("code");
                String message = jsonObject.getString("message");
                if ("1".equals(resultCode)) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String version = data.getString("version");
                    Boolean isBigger = PhoneUtil.compareVersions1(version, PhoneUtil.getVersion());
                    Map<String, String> wzt = new HashMap<>();
                    if (isBigger) {
                        wzt.put("isSuccess", "1");
                        wzt.put("isupdata", "1");
                        wzt.put("msg", "可以更新");
                    } else {
                        wzt.put("isSuccess", "1");
                        wzt.put("isupdata", "0");
                        wzt.put("msg", "不用更新");
                    }
                    String json = JSON.toJSONString(wzt);
                    handlerMessageSend(json, Const.EVENBUS_APK_INFO);

                } else {
                    Map<String, String> wzt = new HashMap<>();
                    wzt.put("isSuccess", "0");
                    wzt.put("msg", "查询失败");
                    String json = JSON.toJSONString(wzt);
                    handlerMessageSend(json, Const.EVENBUS_APK_INFO);
                }
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                Map<String, String> wzt = new HashMap<>();
                wzt.put("isSuccess", "0");
                wzt.put("msg", "查询失败");
                String json = JSON.toJSONString(wzt);
                handlerMessageSend(json, Const.EVENBUS_APK_INFO);
            }
        }, Const.Config.getPath() + "/:8002/app-upgrade/?type=0");
    }

    //发送消息到H5
    public void handlerMessageSend(String json, String type) {
        // Every typed reply goes through here as code 99. The type must be one that case 99 in
        // handleMessage maps to a page callback, or the reply is dropped.
        Message message = Message.obtain();
        message.what = 99;
        Bundle bundle = new Bundle();
        bundle.putString("data", json);
        bundle.putString("type", type);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Sums the sizes of the H5 data tree and the external Pictures folder, measuring each as a
     * directory tree or as a single file. A failure on one side leaves that side at 0 while the
     * other still counts. The total is formatted by FileUtil.FormetFileSize into {"size": ...}.
     */
    private String getFileSize() {
        File file1 = new File("/data/data/com.nornenor.chome/files/hasl/");
        File file2 = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/com.nornenor.chome/files/Pictures/");
        long blockSize = 0;
        try {
            if (file1.isDirectory()) {
                blockSize = FileUtil.getFileSizes(file1);
            } else {
                blockSize = FileUtil.getFileSize(file1);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("file1" + "获取文件大小获取失败!");
        }
        long blockSize2 = 0;
        try {
            if (file2.isDirectory()) {
                blockSize2 = FileUtil.getFileSizes(file2);
            } else {
                blockSize2 = FileUtil.getFileSize(file2);
            }
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e("file2" + "获取文件大小获取失败!");
        }
        LogUtil.e("haslLogcat:size1:" + blockSize + "###size2" + blockSize2);
        String formattedSize = FileUtil.FormetFileSize(blockSize + blockSize2);
        Map<String, String> wzt = new HashMap<>();
        wzt.put("size", formattedSize);
        return JSON.toJSONString(wzt);
    }

    /**
     * For the problem-list endpoint, a successful reply is replaced by the fixed one-item array
     * built above, so the page sees [{"problemContent":"1","problemAnswer":"2"}] whatever the
     * server sent. Any other URL forwards the raw response. Failures forward the error text, and
     * both outcomes reach askSuccess through code 2.
     */
    private void askGet(String successUrl, Map<String, String> wzt) {
        JSONArray array = new JSONArray();

        JSONObject app = new JSONObject();
        app.put("problemContent", "1");
        app.put("problemAnswer", "2");

        array.add(app);

        final String jsons = JSON.toJSONString(array);
        // Exact string match against the configured path plus the problem-list route. Any
        // difference in the URL text takes the forwarding branch.
        if ((Const.Config.getPath() + "/:8009/admin/problem/all").equals(successUrl)) {
            OkHttpManager.getInstance(context).getAsynHttp(200, new OkHttpManager.HttpCallBack() {
                @Override
                public void onResponse(int code, String response) {
                    LogUtil.e("haslLogcat+jsons" + jsons);
                    LogUtil.e("haslLogcat 1");
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", jsons);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogUtil.e("haslLogcat 2");
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", errorMsg);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, successUrl);
        } else {
            OkHttpManager.getInstance(context).getAsynHttp(200, new OkHttpManager.HttpCallBack() {
                @Override
                public void onResponse(int code, String response) {
                    LogUtil.e("haslLogcat 3");
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", response);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }

                @Override
                public void onFailure(int code, String errorMsg) {
                    LogUtil.e("haslLogcat 4");
                    Message message = Message.obtain();
                    message.what = 2;
                    Bundle bundle = new Bundle();
                    bundle.putString("data", errorMsg);
                    message.setData(bundle);
                    handler.sendMessage(message);
                }
            }, successUrl);
        }
    }

    /**
     * Posts without the stored token. Both outcomes reach askSuccess through code 2.
     */
    private void askPostWithoutToken(String successUrl, Map<String, String> wzt) {
        OkHttpManager.getInstance(context).postAsynHttpWithoutToken(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("haslLogcat 5");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("haslLogcat 6");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", errorMsg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, successUrl, wzt);
    }

    private void askPostLogin(String successUrl, Map<String, String> wzt) {
        // When result.isSuccess is true, data.token is stored encrypted before the reply is
        // queued, so getToken called after askSuccess fires already returns it.
        OkHttpManager.getInstance(context).postAsynHttpLogin(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                JSONObject jsonObject = (JSONObject) JSON.parse(response);
                JSONObject result = jsonObject.getJSONObject("result");
                Boolean isSuccess = result.getBoolean("isSuccess");
                if (isSuccess) {
                    JSONObject data = jsonObject.getJSONObject("data");
                    String token = data.getString("token");
                    SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, token);
                }
                LogUtil.e("haslLogcat 7");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("haslLogcat 8");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", errorMsg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, successUrl, wzt);
    }

    private void askPost(String successUrl, Map<String, String> wzt) {
        // Default post for labels not handled above. The response reaches askSuccess unchanged.
        LogUtil.e("haslLogcaturl " + successUrl);
        OkHttpManager.getInstance(context).postAsynHttp(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("haslLogcat执行 " + response);

                LogUtil.e("haslLogcat 9");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("haslLogcat 10");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", errorMsg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, successUrl, wzt);
    }

    private void askPostB(String successUrl, Map<String, String> wzt) {
        // Same forwarding as askPost, through OkHttpManager.postAsynHttpB, chosen by label
        // "postB".
        OkHttpManager.getInstance(context).postAsynHttpB(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("haslLogcat 11");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", response);
                message.setData(bundle);
                handler.sendMessage(message);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                LogUtil.e("haslLogcat 12");
                Message message = Message.obtain();
                message.what = 2;
                Bundle bundle = new Bundle();
                bundle.putString("data", errorMsg);
                message.setData(bundle);
                handler.sendMessage(message);
            }
        }, successUrl, wzt);
    }

    /**
     * urlfailedtype records the login stage: "1" after pre-login succeeds, "2" on fallback to
     * another login way, "0" once a token or login reply arrives. On failure a sticky "toWebLogin"
     * event names module HAlogin and route #/pages/login/index; being sticky, it still reaches a
     * subscriber that registers after the post.
     */
    private void preLogin() {
        // 预登陆
        RichAuth.getInstance().preLogin((Activity) context, new PreLoginCallback() {
            @Override
            public void onPreLoginSuccess() {
                LogUtil.e("预登录成功");
                SPUtils.getInstance("HAn").put("urlfailedtype", "1");
                RichLogUtil.e("预登录成功");
                showOneClickLogin();
                DialogUtil.dismissAlertDialog();
            }

            @Override
            public void onPreLoginFailure(String error) {
                RichLogUtil.e("预登录失败:" + error);
                SPUtils.getInstance("HAn").put("urlfailedtype", "2");
                LogUtil.e("预登录失败:" + error);
                LogUtil.e("haslLogcat onPreLoginFailure失敗");
                Map<String, String> wzt = new HashMap<>();
                wzt.put("type", "HAlogin");
                wzt.put("url", "#/pages/login/index");
                String backdata = JSON.toJSONString(wzt);
                EvenBean evenBean = new EvenBean();
                evenBean.setType("toWebLogin");
                evenBean.setData(backdata);
                DialogUtil.dismissAlertDialog();
                EventBus.getDefault().postSticky(evenBean);
            }
        });
    }

    private void showOneClickLogin() {
        // Configures the RichAuth login page: logo, custom content view from getContentView,
        // navigation bar, number and button placement, switch text and the two protocol links. The
        // built config is passed to login below.
        UIConfigBuild.Builder builder = new UIConfigBuild.Builder();
        builder.setOauthLogo(R.mipmap.niu);// set logo image resource
        builder.setAuthContentView(getContentView(context, R.layout.oauth_root_view2));//custom view

        builder.setNavBgColor(Color.WHITE);
        builder.setNavText("登录");
        builder.setNavBack(R.drawable.umcsdk_return_nowbg);

        builder.setNumberOffsetX(0);
        builder.setNumFieldOffsetY(200);
        builder.setLoginBtnBg(R.drawable.login_button);
        builder.setLoginBtnText("本机号码一键登录");
        builder.setLoginBtnWidth(R.dimen.dp_300);
        builder.setLogBtnOffsetY(300);
        builder.setLogBtnMarginLeft(60);
        builder.setLogBtnMarginRight(60);

        builder.setLoginBtnHight(44);
        builder.setLoginBtnTextColor(Color.WHITE);

        builder.setNavText("登录");
        builder.setSwitchText("使用其他登录方式");
        builder.setSwitchTextColor(R.color.black);
        builder.setSwitchIsHide(false);

        builder.setProtocol("示例服务协议", Const.HAEJ_AGREEMENT1);
        builder.setSecondProtocol("隐私政策", Const.HAEJ_AGREEMENT);
        builder.setPrivacyColor(0xFFF87E3F, 0xFF666666);

        UIConfigBuild build = builder.build();

        // On token success the page closes and the carrier and token are exchanged through
        // oneLogin, and the carrier is also passed to SensorsData login. On token failure a toast
        // is shown and onLoginSuccess gets status "1". The other-login choice records "2" and
        // posts a sticky Const.EVENBUS_OTHER_LOGIN event.
        RichAuth.getInstance().login((Activity) context, new TokenCallback() {
            @Override
            public void onTokenSuccessResult(String token, String carrier) {
                SPUtils.getInstance("HAn").put("urlfailedtype", "0");
                RichLogUtil.e("token received");
                // close page
                RichAuth.getInstance().closeOauthPage();

                // The carrier and token are packed into one JSON string, which oneLogin sends as
                // its "code" parameter.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("carrier", carrier);
                jsonObject.put("token", token);
                oneLogin(jsonObject.toJSONString());
                SensorsDataAPI.sharedInstance().login(carrier);

                LogUtil.e("haslLogcat carrier " + carrier);
            }

            @Override
            public void onTokenFailureResult(String error) {
                RichLogUtil.e("onTokenFailureResult" + error);
                LogUtil.e("haslLogcat 失败" + error);
                Toast.makeText(context, "获取失败:" + error, Toast.LENGTH_SHORT).show();
                Map<String, String> wzt = new HashMap<>();
                wzt.put("status", "1");
                String json = JSON.toJSONString(wzt);
                // The JSON here is always {"status":"1"}, so it goes into the script without the
                // escaping used in handleMessage.
                String url1 = "javascript:onLoginSuccess('" + json + "')";
                myWebView.loadUrl(url1);
                SensorsDataAutoTrackHelper.loadUrl2(myWebView, url1);
            }

            @Override
            public void onBackPressedListener() {

            }

            @Override
            public void onOtherLoginWayResult() {
                LogUtil.e("haslLogcat其他");
                RichLogUtil.e("使用其他方式登录");
                RichAuth.getInstance().closeOauthPage();

                SPUtils.getInstance("HAn").put("urlfailedtype", "2");

                LogUtil.e("使用其他方式登录");
                EvenBean evenBean = new EvenBean();
                evenBean.setType(Const.EVENBUS_OTHER_LOGIN);
                EventBus.getDefault().postSticky(evenBean);
                Toast.makeText(context, "其他登录方式", Toast.LENGTH_SHORT).show();
            }
        }, build);
    }

    /**
     * Inflates the layout with the RelativeLayout supplying only layout parameters (attachToRoot
     * is false), so the returned view has no parent. Its back button closes the page. Its state
     * text names the carrier for operator types "1" to "3" and keeps the layout's text otherwise.
     * Its other-way button does the same as onOtherLoginWayResult.
     */
    private View getContentView(final Context context, int layoutId) {
        RelativeLayout relativeLayout = new RelativeLayout(context);
        RelativeLayout.LayoutParams rLp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT
                , ViewGroup.LayoutParams.MATCH_PARENT);
        relativeLayout.setLayoutParams(rLp);

        View mContentView = LayoutInflater.from(context).inflate(layoutId, relativeLayout, false);
        ImageView imgBack = mContentView.findViewById(R.id.cmcc_ouath_navi_return);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        TextView tvState = mContentView.findViewById(R.id.cmcc_ouath_state_text);

        String operatorType = RichAuth.getInstance().getOperatorType(context);
        switch (operatorType) {
            case "1":
                tvState.setText("手机认证服务由中国移动提供");
                break;
            case "2":
                tvState.setText("手机认证服务由中国联通提供");
                break;
            case "3":
                tvState.setText("手机认证服务由中国电信提供");
                break;
            default:
                break;
        }

        View btnOther = mContentView.findViewById(R.id.cmcc_ouath_other_way);
        btnOther.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RichLogUtil.e("退出页面");
                RichAuth.getInstance().closeOauthPage();

                SPUtils.getInstance("HAn").put("urlfailedtype", "2");

                LogUtil.e("使用其他方式登录");
                EvenBean evenBean = new EvenBean();
                evenBean.setType(Const.EVENBUS_OTHER_LOGIN);
                EventBus.getDefault().postSticky(evenBean);
                Toast.makeText(context, "其他登录方式", Toast.LENGTH_SHORT).show();
                SensorsDataAutoTrackHelper.trackViewOnClick(view);
            }
        });
        return mContentView;
    }

    /**
     * Exchanges the one-click result for a login. token is the carrier/token JSON from
     * showOneClickLogin, sent as "code" with type "flash", channel "chome" and an empty userId.
     * Both outcomes post the same non-sticky "oneLogin" event carrying either the response or the
     * error text, so the subscriber must tell them apart by content. urlfailedtype "0" is written
     * only on a response.
     */
    public void oneLogin(String token) {

        Map<String, String> wzt = new HashMap<>();
        wzt.put("channel", "chome");
        wzt.put("userId", "");
        wzt.put("code", token);
        wzt.put("type", "flash");
        LogUtil.e("haslLogcat oneLogin" + wzt.toString());
        OkHttpManager.getInstance(context).postAsynHttpLogin(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onResponse(int code, String response) {
                LogUtil.e("haslLogcat oneLogin response" + response);
                SPUtils.getInstance("HAn").put("urlfailedtype", "0");

                EvenBean evenBean1 = new EvenBean();
                evenBean1.setType("oneLogin");
                evenBean1.setData(response);
                EventBus.getDefault().post(evenBean1);
            }

            @Override
            public void onFailure(int code, String errorMsg) {
                EvenBean evenBean1 = new EvenBean();
                evenBean1.setType("oneLogin");
                evenBean1.setData(errorMsg);
                EventBus.getDefault().post(evenBean1);
            }
        }, Const.HAEJ_GET_TOKEN, wzt);

    }

    //更新方式点击我
    @JavascriptInterface
    public void Check_updates() {
        // Hands an app-store detail page and the store's package name to
        // MarketUtil.launchAppDetail.
        MarketUtil.launchAppDetail(context, "https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome", "com.tencent.android.qqdownloader");
    }

    //评价
    @JavascriptInterface
    public void to_evaluate() {
        // Opens a market: search for this app's package. If nothing on the device handles market:
        // URIs, startActivity throws; the exception is caught and a toast is shown.
        try {
            Intent intent = new Intent("android.intent.action.VIEW");
            intent.setData(Uri.parse("market://search?q=com.nornenor.chome"));
            mActivity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(mActivity, "您的手机没有安装应用市场", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * js交互，获取版本号
     */
    @JavascriptInterface
    public void setVersionNumber() {
        // Prefixes the version name according to ENV. For example, ENV 4 with version 1.2.3
        // replies "灰度1.2.3" and ENV 3 sends the bare version. ENV 5 or any unlisted value sends an
        // empty object {}.
        Map<String, String> wzt = new HashMap<>();
        String version = PhoneUtil.getVersion();
        if (Const.ENV == 1) {
            LogUtil.e("haslLogcat:setVersionNumber json1" + version);
            wzt.put("version", "开发" + PhoneUtil.getVersion());
        } else if (Const.ENV == 2) {
            LogUtil.e("haslLogcat:setVersionNumber json2" + version);
            wzt.put("version", "测试" + PhoneUtil.getVersion());
        } else if (Const.ENV == 3) {
            LogUtil.e("haslLogcat:setVersionNumber json3" + version);
            wzt.put("version", "" + version);
        } else if (Const.ENV == 4) {
            LogUtil.e("haslLogcat:setVersionNumber json4" + version);
            wzt.put("version", "灰度" + version);
        } else if (Const.ENV == 6) {
            LogUtil.e("haslLogcat:setVersionNumber json4" + version);
            wzt.put("version", "微信" + version);
        } else if (Const.ENV == 7) {
            LogUtil.e("haslLogcat:setVersionNumber json4" + version);
            wzt.put("version", "微信UAT" + version);
        }
        String json = JSON.toJSONString(wzt);
        LogUtil.e("haslLogcat:setVersionNumber json4" + json);
        handlerMessageSend(json, Const.JS_SET_VERSION_NUMBER);
    }

    /**
     * Fetches an access token from the Baidu OAuth endpoint, builds a text-to-speech URL with a
     * fixed test sentence, and plays it. A failed token request is only logged.
     */
    private void Sound() {

        MediaPlayer mediaPlayer = new MediaPlayer();
        final Request request = new Request.Builder()
                .url("https://openapi.baidu.com/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_BAIDU_CLIENT_ID&client_secret=YOUR_BAIDU_CLIENT_SECRET\n")
                .build();
        // The call runs on OkHttp's dispatcher, and the MediaPlayer is configured inside the
        // response callback on that thread.
        Call call = mOkHttpClient.newCall(request);
        LogUtil.e("Sound: " + "0");
        //请求加入调度
        call.enqueue(new Callback() {
            //请求失败执行的方法
            @Override
            public void onFailure(Call call, IOException e) {
                LogUtil.e("Sound: " + "111111");
            }

            //请求成功执行的方法
            @Override
            public void onResponse(Call call, final Response response) throws IOException {
                JSONObject jsonObject = (JSONObject) JSON.parse(response.body().string());
                String accessToken = jsonObject.getString("access_token");
                //设置网络请求参数，开始播放
                String url = "http://tsn.baidu.com/text2audio?lan=zh&ctp=1&cuid=58&tok=" + accessToken + "&tex=" + "我是测试语音，百度字体转化语音" + "&vol=9&per=0&spd=5&pit=5&aue=3";
                LogUtil.e("Sound: " + "2222222");
                try {
                    //设置音频资源
                    mediaPlayer.setDataSource(url);
                    // The listener is set before prepareAsync, so start() runs only once the
                    // stream has been prepared.
                    mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mp) {
                            //开始播放
                            mediaPlayer.start();
                        }
                    });
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                    LogUtil.e("Sound: " + e.getMessage());
                }
            }
        });
    }

    @JavascriptInterface
    public void postLogin(String data) {
        HashMap<String, String> wzt = new HashMap<>();
        OkHttpManager.getInstance(context).postAsynHttp(200, new OkHttpManager.HttpCallBack() {
            @Override
            public void onFailure(int code, String errorMsg) {
            }

            @Override
            public void onResponse(int code, String response) {
            }
        }, "url", wzt);
    }

    @JavascriptInterface
    public void setMediaPlayer(String data) {
        Sound();
    }

    @JavascriptInterface
    public void accessLink(String data) {
        // Opens OpenPolicyHaveTitleActivity with the AskBean url and title plus an "accessLink"
        // marker extra.
        LogUtil.e("haslLogcat accessLink" + data);
        AskBean askBean1 = JSON.parseObject(data, AskBean.class);
        Intent intent = new Intent(mActivity, OpenPolicyHaveTitleActivity.class);
        intent.putExtra("url", askBean1.getUrl());
        intent.putExtra("title", askBean1.getTitle());
        intent.putExtra("accessLink", "accessLink");
        context.startActivity(intent);
    }

    @JavascriptInterface
    public void dataURLtoBase64(String data) {
        LogUtil.e("haslLogcat dataURLtoBase64:" + data);
    }

    /**
     * Returns false when the path does not exist or the check throws, and true otherwise.
     */
    private boolean fileIsExists(String strFile) {
        try {
            File f = new File(strFile);
            if (!f.exists()) {
                return false;
            }
        } catch (Exception e) {
            return false;
        }
        return true;
    }

    /**
     * True only when time lies strictly between one hour ago and now, compared at second precision
     * through the shared text format. Example: at 14:30:00 the window runs from 13:30:00 to
     * 14:30:00. A stamp of 13:45:00 gives true; 13:30:00 exactly, or any stamp later than now,
     * gives false. At hour 0 the lenient Calendar turns hour -1 into hour 23 of the previous day.
     */
    public static boolean isInAnHour(String time) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, cal.get(Calendar.HOUR_OF_DAY) - 1);
        String strHour = sdf.format(cal.getTime());
        Date minTime = null;
        Date maxTime = null;
        Date curTime = null;
        try {
            minTime = sdf.parse(getSysTime());
            maxTime = sdf.parse(strHour);
            curTime = sdf.parse(time);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        // curToMax is positive when time is after one hour ago, and curToMin is positive when time
        // is before now; both must be positive.
        long curToMax = curTime.getTime() - maxTime.getTime();
        long curToMin = minTime.getTime() - curTime.getTime();
        if (curToMax <= 0 || curToMin <= 0)
            return false;
        return true;
    }

    /**
     * Current local time in the yyyy-MM-dd HH:mm:ss format that isInAnHour parses. It is also the
     * value stored in the MyApp refresh stamps.
     */
    public static String getSysTime() {
        Date date = new Date();
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String dateStr = formatter.format(date);
        return dateStr;
    }
}
