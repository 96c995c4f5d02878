/*
 * Hosts the module H5 pages in a WebView that exposes a JavaScript bridge named H5Js, and carries
 * out the requests that reach it as EvenBean events on the main thread. Results go back to the
 * page by loading javascript:<name>Success('<json>') through callPage. Results for request codes
 * 19, 20 and 21 come back to onActivityResult. It reads the newest camera file or the returned
 * URIs, turns them into Base64 JPEG and hands them to the page. Web pages are shared to WeChat,
 * with a thumbnail fetched by Glide when an image address is given.
 */
package com.nornenor.chome.activity;

import android.annotation.SuppressLint;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.huantansheng.easyphotos.EasyPhotos;
import com.nornenor.chome.BaseActivity;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.bean.AskBean;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.common.H5Js;
import com.nornenor.chome.util.DownLoadZipUtil;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.MarketUtil;
import com.quavenia.ui.utils.CommonUtil;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * H5 容器: 加载模块页面, 页面通过 "H5Js" 调用原生 (common/H5Js), 原生通过 EventBus 的 EvenBean 回到这里.
 */
public class WebviewNoTitleActivity extends BaseActivity {
    /** 页面里 window.H5Js.xxx(...) 调到的名字 */
    public static final String JS_NAME = "H5Js";
    /** 应用的下载页 (与 H5Js.Check_updates 相同) */
    private static final String DOWNLOAD_URL = "https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome";
    /**
     * FileProvider authority passed with each EasyPhotos camera request, so the photo file can be
     * handed to the camera app as a content URI.
     */
    private static final String FILE_PROVIDER = "com.nornenor.chome.fileprovider";
    /**
     * Codes 20 and 21 both start the camera. onActivityResult answers 20 through ocrSuccess with
     * ocrType attached, and 21 through biosSuccess.
     */
    private static final int REQUEST_OCR = 20;
    private static final int REQUEST_FACE = 21;
    /** H5Js.selectPhoto (相机) 与 selectPicture (相册) 都用 19 */
    private static final int REQUEST_SELECT = 19;

    WebView webView;
    /**
     * Bridge object shared with the pages; onEvent also calls its openModelPage to load a module
     * page.
     */
    H5Js h5Js;
    /** ocr 的证件面, 拍照回来时一起交给页面 */
    private String ocrType;
    /** 用 19 启动的是 selectPhoto 还是 selectPicture, 结果回到页面的同名函数 */
    private String selectName;

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview_no_title);
        webView = findViewById(R.id.webview);
        WebSettings settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        // 模块页面在 file:///data/data/.../files/hasl/H5/ 下
        settings.setAllowFileAccess(true);
        settings.setAllowFileAccessFromFileURLs(true);
        webView.setWebViewClient(new WebViewClient());
        h5Js = new H5Js(this, webView, this);
        // Registered before the first loadUrl, because an added interface only shows up in pages
        // loaded afterwards.
        webView.addJavascriptInterface(h5Js, JS_NAME);

        String url = getIntent().getStringExtra("url");
        LogUtil.e("haslLogcat WebviewNoTitleActivity url " + url);
        // The page load and then the EventBus registration come last, after webView and h5Js
        // exist. A sticky event that was already posted is delivered during register, and onEvent
        // uses both fields.
        loadUrl(url);
        // sticky: 登录前发出的 toWebLogin / EVENBUS_OTHER_LOGIN 在这里也能收到
        EventBus.getDefault().register(this);
    }

    /**
     * Every load is also passed to SensorsDataAutoTrackHelper.loadUrl2, including the javascript:
     * replies built by callPage.
     */
    private void loadUrl(String url) {
        webView.loadUrl(url);
        SensorsDataAutoTrackHelper.loadUrl2(webView, url);
    }

    /** 结果交给页面: javascript:<name>Success('<json>'), 与 H5Js 的做法相同 */
    private void callPage(String name, String json) {
        // Makes the JSON fit inside a single-quoted JavaScript string. Backslashes are doubled
        // first, so the ones added before quotes are not doubled again; then quotes and line
        // breaks are escaped. For example {"n":"it's"} with name ocr is sent as
        // ocrSuccess('{"n":"it\'s"}').
        String escaped = json.replaceAll("\\\\", "\\\\\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
        loadUrl("javascript:" + name + "Success('" + escaped + "')");
    }

    /**
     * Called on the main thread for every EvenBean posted while registered. Because it is sticky,
     * it is also called once for the latest one posted before registering. Types not listed fall
     * through and are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void onEvent(EvenBean evenBean) {
        String type = evenBean.getType();
        String data = evenBean.getData();
        LogUtil.e("haslLogcat onEvent " + type + " " + data);
        switch (type) {
            case "toHome":
                loadUrl(Const.Config.getHomePath());
                break;
            case "toWebLogin":
                // 只处理一次, 之后打开的容器不再收到
                EventBus.getDefault().removeStickyEvent(evenBean);
                h5Js.openModelPage(data);
                break;
            case Const.EVENBUS_OTHER_LOGIN:
                // Removed for the same reason as toWebLogin; the bridge is then asked to open the
                // HAlogin module at its login route.
                EventBus.getDefault().removeStickyEvent(evenBean);
                Map<String, String> login = new HashMap<>();
                login.put("type", "HAlogin");
                login.put("url", "#/pages/login/index");
                h5Js.openModelPage(JSON.toJSONString(login));
                break;
            case "oneLogin":
                // 页面调 onLogin, 结果回 onLoginSuccess (失败时 H5Js 也是这样回的)
                callPage("onLogin", data);
                break;
            case "downloadMoudle":
                loadUrl(data);
                break;
            case "isShowService":
                // Only "1" or "true" shows the floating button; any other value, including null,
                // closes it.
                if ("1".equals(data) || "true".equals(data)) {
                    ((MyApp) getApplication()).ShowingFloat(this);
                } else {
                    ((MyApp) getApplication()).closeFloatButton(this);
                }
                break;
            case "setHeadTitle":
                setHeadTitle(data);
                break;
            case "arouseApplet":
                arouseApplet(data);
                break;
            case "ocr":
                // Kept in a field because the answer comes later, in onActivityResult, which sends
                // it back together with the photo.
                ocrType = data;
                EasyPhotos.createCamera(this, true).setFileProviderAuthority(FILE_PROVIDER).start(REQUEST_OCR);
                break;
            case Const.EVENBUS_FACE:
                EasyPhotos.createCamera(this, true).setFileProviderAuthority(FILE_PROVIDER).start(REQUEST_FACE);
                break;
            case Const.EVENBUS_CALL_PHONE:
                // data is JSON whose "data" field holds the number. ACTION_DIAL only opens the
                // dialer with that number filled in, so no call permission is needed.
                Intent dial = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + JSON.parseObject(data).getString("data")));
                startActivity(dial);
                break;
            case Const.EVENBUS_BRIDGEMESSAGEDETIL:
                // The page sends a url and a title, which open in a titled WebView screen on top
                // of this one.
                AskBean askBean = JSON.parseObject(data, AskBean.class);
                Intent detail = new Intent(this, OpenPolicyHaveTitleActivity.class);
                detail.putExtra("url", askBean.getUrl());
                detail.putExtra("title", askBean.getTitle());
                startActivity(detail);
                break;
            case Const.EVENBUS_GO_BACK:
                // Behaves like the back key: it steps back in page history and closes the
                // container only when there is no history left.
                if (webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
                break;
            case Const.EVENBUS_CLOSE_PERSON:
                finish();
                break;
            case Const.EVENBUS_DOWNLOAD_APK:
                MarketUtil.openBrowser(this, DOWNLOAD_URL);
                break;
            case Const.EVENBUS_WX_SHARE:
                // wxShare and friendShare take the same payload and differ only in scene:
                // WXSceneSession sends to a chat and WXSceneTimeline to Moments.
                shareFromPage(data, SendMessageToWX.Req.WXSceneSession);
                break;
            case Const.EVENBUS_FRIEND_SHARE:
                shareFromPage(data, SendMessageToWX.Req.WXSceneTimeline);
                break;
            case Const.EVENBUS_SCREENSHOT:
                screenshot();
                break;
            case Const.EVENBUS_WXLOGIN:
                // The login data is passed unchanged to the page's WXloginSuccess.
                callPage("WXlogin", data);
                break;
        }
    }

    /** data: {"data":"#RRGGBB" 状态栏颜色, "title": 标题} */
    private void setHeadTitle(String data) {
        AskBean askBean = JSON.parseObject(data, AskBean.class);
        if (askBean.getData() != null) {
            getWindow().setStatusBarColor(Color.parseColor(askBean.getData()));
        }
        if (askBean.getTitle() != null) {
            setTitle(askBean.getTitle());
        }
    }

    /** data: {"data":{"userName":小程序原始id, "path":页面, "miniprogramType":0 正式 1 开发 2 体验}} */
    private void arouseApplet(String data) {
        // The applet object sits under "data" and is parsed a second time. getString returns a
        // nested object as JSON text, so both a nested object and a JSON string work. getIntValue
        // yields 0 when miniprogramType is missing.
        JSONObject applet = JSON.parseObject(JSON.parseObject(data).getString("data"));
        IWXAPI api = WXAPIFactory.createWXAPI(this, Const.WEIXIN_APPKEY);
        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = applet.getString("userName");
        req.path = applet.getString("path");
        req.miniprogramType = applet.getIntValue("miniprogramType");
        api.sendReq(req);
    }

    /** data: {"data":{"shareTitle","shareCount" 描述,"shareLink","shareImg"}}, 与 accessLinkShareView 相同 */
    private void shareFromPage(String data, int scene) {
        // Parsed the same way: the share fields sit under "data", and any missing field reaches
        // shareWebpage as null.
        JSONObject share = JSON.parseObject(JSON.parseObject(data).getString("data"));
        shareWebpage(this, share.getString("shareLink"), share.getString("shareTitle"),
                share.getString("shareCount"), share.getString("shareImg"), scene);
    }

    /**
     * 把网页分享到微信: scene 0 好友, 1 朋友圈. 有图片地址时先取图做缩略图.
     */
    public static void shareWebpage(final Context context, final String link, final String title,
                                    final String description, String img, final int scene) {
        // Also used by AccessLinkShareActivity. With no image the message is sent at once.
        // Otherwise Glide loads the image at a requested 150x150 size, and either callback sends
        // the share: with the bitmap, or without a thumbnail if loading fails.
        if (img == null || img.isEmpty()) {
            sendWebpage(context, link, title, description, null, scene);
            return;
        }
        Glide.with(context).asBitmap().load(img).override(150, 150).into(new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                sendWebpage(context, link, title, description, resource, scene);
            }

            @Override
            public void onLoadFailed(android.graphics.drawable.Drawable errorDrawable) {
                sendWebpage(context, link, title, description, null, scene);
            }
        });
    }

    /**
     * Creates a fresh IWXAPI for each send. The transaction is "webpage" followed by the current
     * millisecond count, which tells requests apart.
     */
    private static void sendWebpage(Context context, String link, String title, String description, Bitmap thumb, int scene) {
        WXMediaMessage msg = new WXMediaMessage(new WXWebpageObject(link));
        msg.title = title;
        msg.description = description;
        if (thumb != null) {
            msg.setThumbImage(thumb);
        }
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = msg;
        req.scene = scene;
        IWXAPI api = WXAPIFactory.createWXAPI(context, Const.WEIXIN_APPKEY);
        api.sendReq(req);
    }

    /** 截屏, 存成图片, 弹出分享 */
    private void screenshot() {
        View screen = getWindow().getDecorView();
        // Draws the whole decor view into a bitmap of its current size, so the window must already
        // be laid out; a zero width or height makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File dir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        dir.mkdirs();
        // The screenshot_ prefix keeps these files out of lastCameraPicture, which scans the same
        // Pictures folder for IMG_ names.
        File file = new File(dir, "screenshot_" + System.currentTimeMillis() + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (IOException e) {
            LogUtil.e("haslLogcat screenshot " + e);
            return;
        }
        showPopupwindow(file.getAbsolutePath());
    }

    /**
     * Launches with code 19 from this activity pass through here, so the intent's action tells
     * which call started them. ACTION_IMAGE_CAPTURE means selectPhoto and anything else means
     * selectPicture; selectResult later answers that name.
     */
    @Override
    public void startActivityForResult(Intent intent, int requestCode, Bundle options) {
        if (requestCode == REQUEST_SELECT) {
            selectName = MediaStore.ACTION_IMAGE_CAPTURE.equals(intent.getAction()) ? "selectPhoto" : "selectPicture";
        }
        super.startActivityForResult(intent, requestCode, options);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_SELECT) {
            selectResult(resultCode, data);
            return;
        }
        if (requestCode != REQUEST_OCR && requestCode != REQUEST_FACE) {
            return;
        }
        Map<String, String> result = new HashMap<>();
        // The photo is taken from the newest IMG_ file, not from the returned intent, because the
        // camera writes to a file. A cancelled shot gives isSuccess "0" and no base64.
        File picture = lastCameraPicture();
        if (resultCode == RESULT_OK && picture != null) {
            result.put("isSuccess", "1");
            result.put("base64", toBase64(picture.getAbsolutePath()));
        } else {
            result.put("isSuccess", "0");
        }
        // For example, a successful OCR shot becomes ocrSuccess with
        // {"isSuccess":"1","base64":<text>,"type":<ocrType>}, while a face shot becomes
        // biosSuccess with no type.
        if (requestCode == REQUEST_OCR) {
            result.put("type", ocrType);
            callPage("ocr", JSON.toJSONString(result));
        } else {
            callPage("bios", JSON.toJSONString(result));
        }
    }

    /** 相机拍的一张, 或相册选的几张 (data 或 clipData), 都摆正转成 Base64 交给页面; 取消或读不出时 isSuccess 为 "0" */
    private void selectResult(int resultCode, Intent data) {
        List<String> pictures = new ArrayList<>();
        if (resultCode == RESULT_OK && "selectPhoto".equals(selectName)) {
            File picture = lastCameraPicture();
            if (picture != null) {
                pictures.add(toBase64(picture.getAbsolutePath()));
            }
        } else if (resultCode == RESULT_OK && data != null) {
            // Several picks arrive as ClipData and a single one as getData. If any picture cannot
            // be read, the whole list is cleared, so the page gets isSuccess "0" instead of a
            // partial set.
            ClipData clip = data.getClipData();
            try {
                if (clip != null) {
                    for (int i = 0; i < clip.getItemCount(); i++) {
                        pictures.add(toBase64(clip.getItemAt(i).getUri()));
                    }
                } else if (data.getData() != null) {
                    pictures.add(toBase64(data.getData()));
                }
            } catch (IOException e) {
                LogUtil.e("haslLogcat selectPicture " + e);
                pictures.clear();
            }
        }
        Map<String, Object> result = new HashMap<>();
        // base64 is always a list, and it is empty on failure; for example, two pictures give
        // isSuccess "1" and a base64 list with two strings.
        result.put("isSuccess", pictures.isEmpty() ? "0" : "1");
        result.put("base64", pictures);
        callPage(selectName, JSON.toJSONString(result));
    }

    /** 选的图片先存到缓存文件, 才能按路径读它的方向 */
    private String toBase64(Uri uri) throws IOException {
        // Each picked image overwrites the same cache file and is encoded before the next copy
        // starts, so the loop in selectResult can reuse that one file. Both streams close even
        // when the copy fails.
        File file = new File(getCacheDir(), "picked.jpg");
        try (InputStream in = getContentResolver().openInputStream(uri); FileOutputStream out = new FileOutputStream(file)) {
            DownLoadZipUtil.copy(in, out);
        }
        return toBase64(file.getAbsolutePath());
    }

    /** 相机把照片写在 Pictures/IMG_<时间>.jpg (EasyPhotos.createCamera), 取最新的一张 */
    private File lastCameraPicture() {
        // Names are compared as strings, so the latest picture is found as long as the part after
        // IMG_ sorts by time. null comes back when no IMG_ file exists or the folder cannot be
        // listed.
        File[] files = getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        File last = null;
        if (files != null) {
            for (File f : files) {
                if (f.getName().startsWith("IMG_") && (last == null || f.getName().compareTo(last.getName()) > 0)) {
                    last = f;
                }
            }
        }
        return last;
    }

    /** 照片摆正, 压成 JPEG, 转 Base64 */
    private String toBase64(String path) {
        // Rotates by the degree CommonUtil.readPictureDegree reports, so the page gets an upright
        // image, then writes it as JPEG at quality 80. NO_WRAP leaves no line breaks in the Base64
        // text that callPage embeds.
        Bitmap bitmap = BitmapFactory.decodeFile(path);
        int degree = CommonUtil.readPictureDegree(path);
        if (degree != 0) {
            bitmap = CommonUtil.rotateImageView(degree, bitmap);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Override
    public void onBackPressed() {
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Unregistering lets EventBus drop this activity, so no events reach it after it is
        // destroyed.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
