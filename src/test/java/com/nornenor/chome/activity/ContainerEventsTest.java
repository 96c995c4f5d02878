/*
 * Drives the H5 container WebviewNoTitleActivity through the object registered as its JavaScript
 * interface, and checks what each bridge call does. A call may load a URL, restyle the window,
 * save a screenshot, go back or finish, start another screen, or answer the page with a
 * javascript: URL that carries JSON. Each test opens its own container through page(), which
 * records the controller in screens so tearDown can close it. Camera and picker results are played
 * by the test: it writes small JPEGs where the container reads them and hands the result back
 * through ShadowActivity.receiveResult.
 */
package com.nornenor.chome.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ClipData;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;


import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.common.H5Js;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;


import static com.nornenor.chome.SignInTest.resetEventBus;
import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Every EvenBean type that reaches the H5 container (WebviewNoTitleActivity), posted by the screen that posts it.
 * downloadMoudle is shown by common/H5JsModuleTest and isShowService by FloatButtonTest.
 */
@RunWith(RobolectricTestRunner.class)
public class ContainerEventsTest {

    /**
     * Used to reach the application's shadow, where the latest popup window opened by the
     * screenshot call is found.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller made by start(), in start order; tearDown closes each one so no screen
     * outlives its test.
     */
    private final List<ActivityController<? extends Activity>> screens = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        // Each test begins with a reset event bus and empty "HAn" preferences.
        resetEventBus();
        SPUtils.getInstance("HAn").clear();
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<? extends Activity> screen : screens) {
            close(screen);
        }
        SPUtils.getInstance("HAn").clear();
        // Const.ENV is static and outlives a test, so it is put back to 3 for the next test.
        Const.ENV = 3;
    }

    /** Stopped first: a resumed screen watches the screenshot folder until onStop. */
    private static void close(ActivityController<? extends Activity> screen) {
        screen.pause().stop().destroy();
    }

    private <T extends Activity> T start(Class<T> type, Intent intent) {
        // setup() runs create, start, postCreate, resume and visible, so the returned screen is
        // already resumed.
        ActivityController<T> screen = Robolectric.buildActivity(type, intent).setup();
        screens.add(screen);
        return screen.get();
    }

    private WebviewNoTitleActivity page() {
        // about:blank keeps the first load off the network; every bridge answer after it replaces
        // the last loaded URL.
        return start(WebviewNoTitleActivity.class, new Intent().putExtra("url", "about:blank"));
    }

    private static WebView webView(WebviewNoTitleActivity page) {
        return page.findViewById(R.id.webview);
    }

    private static H5Js js(WebviewNoTitleActivity page) {
        // Fetches the same object the page's scripts call under JS_NAME, so each test call goes
        // through the real bridge.
        return (H5Js) shadowOf(webView(page)).getJavascriptInterface(WebviewNoTitleActivity.JS_NAME);
    }

    private static String lastUrl(WebviewNoTitleActivity page) {
        // Bridge answers reach the page as loaded javascript: URLs, so this holds the most recent
        // answer.
        return shadowOf(webView(page)).getLastLoadedUrl();
    }

    @Test
    public void eventsActedOnInTheContainer() throws Exception {
        WebviewNoTitleActivity page = page();
        js(page).toHome();
        assertEquals(Const.Config.getHomePath(), lastUrl(page));

        // data is the status bar colour as a hex string and title becomes the activity title.
        js(page).setHeadTitle("{\"data\":\"#FF8800\",\"title\":\"保单\"}");
        assertEquals(Color.parseColor("#FF8800"), page.getWindow().getStatusBarColor());
        assertEquals("保单", page.getTitle().toString());

        js(page).screenshot();
        // Exactly one PNG in the app's pictures folder shows that one call saved one non-empty
        // capture.
        File[] shots = page.getExternalFilesDir(Environment.DIRECTORY_PICTURES).listFiles();
        assertEquals(1, shots.length);
        assertTrue(shots[0].getName().endsWith(".png") && shots[0].length() > 0);
        assertTrue(shadowOf(app).getLatestPopupWindow().isShowing());

        // With faked history, goBack calls WebView.goBack once and keeps the screen; without
        // history, the same call finishes it.
        shadowOf(webView(page)).setCanGoBack(true);
        js(page).goBack("{}");
        assertEquals(1, shadowOf(webView(page)).getGoBackInvocations());
        assertFalse(page.isFinishing());
        shadowOf(webView(page)).setCanGoBack(false);
        js(page).goBack("{}");
        assertTrue(page.isFinishing());

        // A second container is needed because the first one is already finishing.
        WebviewNoTitleActivity person = page();
        js(person).closePerson();
        assertTrue(person.isFinishing());
    }

    @Test
    public void eventsThatStartOtherScreens() throws Exception {
        WebviewNoTitleActivity page = page();
        ShadowActivity shadow = shadowOf(page);
        // The number in data becomes a tel: URI on an ACTION_DIAL intent, which opens the dialer
        // without placing a call.
        js(page).callphoneNumber("{\"data\":\"95500\"}");
        Intent dial = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:95500", dial.getDataString());

        // url and title travel as intent extras to the titled web screen.
        js(page).bridgeMessageDetil("{\"url\":\"https://www.insurer.example/msg/1\",\"title\":\"消息\"}");
        Intent detail = shadow.getNextStartedActivity();
        assertEquals(OpenPolicyHaveTitleActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("https://www.insurer.example/msg/1", detail.getStringExtra("url"));
        assertEquals("消息", detail.getStringExtra("title"));

        js(page).goToDownloadApk();
        Intent download = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertEquals("https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome", download.getDataString());
    }

    /** One test: FileProvider keeps the first test's folders for the rest of the class. */
    @Test
    public void theCameraAndThePickerAnswerThePageWithThePictures() throws Exception {
        WebviewNoTitleActivity page = page();
        ShadowActivity shadow = shadowOf(page);
        // ocr: the camera takes the picture, the page gets it with the side it asked for
        js(page).ocr("{\"type\":\"1\"}");
        // Runs anything the call posted to the main looper, so the camera intent has been started
        // before it is read.
        ShadowLooper.idleMainLooper();
        Intent camera = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The test stands in for the camera: it writes a JPEG named after the output URI's last
        // path segment in the pictures folder, where the container reads it.
        jpeg(new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        // The result intent is null because the picture is read from the file, not from the
        // result.
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        // Read from javascript:ocrSuccess('...'); type echoes the side asked for ("1") and base64
        // holds the encoded picture.
        JSONObject ocr = answer(lastUrl(page), "ocr");
        assertEquals("1", ocr.getString("isSuccess"));
        assertEquals("1", ocr.getString("type"));
        assertFalse(ocr.getString("base64").isEmpty());

        // face: the camera is cancelled
        js(page).bios("{}");
        Intent face = shadow.getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, face.getAction());
        // A cancelled capture answers isSuccess "0" rather than leaving the page without an
        // answer.
        shadow.receiveResult(face, Activity.RESULT_CANCELED, null);
        assertEquals("0", answer(lastUrl(page), "bios").getString("isSuccess"));

        // selectPhoto: the camera's picture; selectPicture: two picked, then a cancel
        js(page).selectPhoto();
        camera = shadow.getNextStartedActivity();
        output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        File photo = jpeg(new File(page.getExternalFilesDir(Environment.DIRECTORY_PICTURES), output.getLastPathSegment()));
        shadow.receiveResult(camera, Activity.RESULT_OK, null);
        JSONObject taken = answer(lastUrl(page), "selectPhoto");
        assertEquals("1", taken.getString("isSuccess"));
        // One photo gives a base64 array with one entry.
        assertEquals(1, taken.getJSONArray("base64").size());

        js(page).selectPicture();
        Intent picker = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, picker.getAction());
        Intent picked = new Intent();
        // ClipData with two URIs models a multi-select pick: the earlier photo plus a fresh JPEG
        // in the cache folder, giving two base64 entries.
        picked.setClipData(ClipData.newRawUri("", Uri.fromFile(photo)));
        picked.getClipData().addItem(new ClipData.Item(Uri.fromFile(jpeg(new File(page.getCacheDir(), "b.jpg")))));
        shadow.receiveResult(picker, Activity.RESULT_OK, picked);
        JSONObject pictures = answer(lastUrl(page), "selectPicture");
        assertEquals("1", pictures.getString("isSuccess"));
        assertEquals(2, pictures.getJSONArray("base64").size());
        assertFalse(pictures.getJSONArray("base64").getString(1).isEmpty());

        js(page).selectPicture();
        // A cancelled pick still answers, with isSuccess "0".
        shadow.receiveResult(shadow.getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        assertEquals("0", answer(lastUrl(page), "selectPicture").getString("isSuccess"));
    }

    /**
     * Writes an 8x8 bitmap as a JPEG at quality 90; try-with-resources closes the stream before
     * the file is read, and the file is returned so calls can be chained.
     */
    private static File jpeg(File file) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    /** The JSON in javascript:<name>Success('<json>'). */
    private static JSONObject answer(String url, String name) {
        // For name "ocr" the prefix is "javascript:ocrSuccess('" (23 chars); on
        // "javascript:ocrSuccess('{\"a\":1}')" the substring from 23 to length-2 yields {"a":1}.
        String prefix = "javascript:" + name + "Success('";
        // The URL is the assertion message, so a failure shows what the page actually got.
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        return JSON.parseObject(url.substring(prefix.length(), url.length() - 2));
    }

    @Test
    public void weChatEventsReachTheSdkAndItsLoginAnswerReachesThePage() throws Exception {
        WebviewNoTitleActivity page = page();
        ShadowLog.clear();
        js(page).arouseApplet("{\"data\":{\"userName\":\"gh_0001\",\"path\":\"pages/index\",\"miniprogramType\":0}}");
        js(page).wxShare("{\"data\":{\"shareTitle\":\"t\",\"shareCount\":\"d\",\"shareLink\":\"https://www.insurer.example/s\"}}");
        js(page).friendShare("{\"data\":{\"shareTitle\":\"t\",\"shareCount\":\"d\",\"shareLink\":\"https://www.insurer.example/s\"}}");
        // Lets each of the three requests reach the WeChat SDK before its log is read.
        ShadowLooper.idleMainLooper();
        // WeChat is not installed here: the SDK refuses each of the three requests, and nothing else opens
        long refused = ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream()
                .filter(l -> l.msg.startsWith("sendReq failed")).count();
        assertEquals(3, refused);
        assertNull(shadowOf(page).getNextStartedActivity());

        // WeChat answers the sign-in (cancelled) to WXEntryActivity
        WXEntryActivity entry = start(WXEntryActivity.class, new Intent());
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_USER_CANCEL;
        // A cancelled sign-in answers with type "2" and isLoginSuccess "0", and the entry screen
        // then finishes.
        entry.onResp(resp);
        JSONObject login = answer(lastUrl(page), "WXlogin");
        assertEquals("2", login.getString("type"));
        assertEquals("0", login.getString("isLoginSuccess"));
        assertTrue(entry.isFinishing());
    }
}
