/*
 * Calls the remaining H5Js bridge methods on a container opened through H5JsBridgeTest.Page, and
 * checks the JSON answers read with H5JsBridgeTest.answer, plus the screens started, toasts,
 * dialogs and requests to a MockWebServer. setUp opens a fresh page for each test. tearDown closes
 * it, shuts down any server the test started, clears "HAn", resets Const.ENV to 3 and clears the
 * "chome.backend" property. Work that finishes off the main thread is waited for by idling the
 * main looper up to 250 times with 20 ms sleeps, about five seconds.
 */
package com.nornenor.chome.common;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.provider.Settings;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.nornenor.chome.LocalServer;
import com.nornenor.chome.R;
import com.nornenor.chome.activity.AccessLinkShareActivity;
import com.nornenor.chome.activity.HideActivity;
import com.nornenor.chome.activity.OpenPolicyHaveTitleActivity;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.util.SPUtils;
import com.quavenia.ui.view.JXConversationActivity;
import com.quavenia.ui.view.JXInitActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.nornenor.chome.common.H5JsBridgeTest.answer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The bridge calls that answer from the device or open a screen, made on the container's H5Js object. */
@RunWith(RobolectricTestRunner.class)
public class H5JsBridge2Test {
    /**
     * The browser link expected when no store app is installed.
     */
    private static final String DOWNLOAD = "https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome";
    H5JsBridgeTest.Page page;
    WebviewNoTitleActivity activity;
    WebView webView;
    H5Js js;
    MockWebServer server;

    @Before
    public void setUp() {
        // EventBus delivers sticky events to new subscribers, so removing them keeps an earlier
        // test's event away from this page.
        EventBus.getDefault().removeAllStickyEvents();
        page = H5JsBridgeTest.Page.open();
        activity = page.activity;
        webView = page.webView;
        js = page.js;
    }

    @After
    public void tearDown() throws Exception {
        // page is null when Page.open threw, so there is nothing to close.
        if (page != null) {
            page.close();
        }
        // Only tests that need a server create one.
        if (server != null) {
            server.shutdown();
        }
        SPUtils.getInstance("HAn").clear();
        Const.ENV = 3;
        System.clearProperty("chome.backend");
    }

    private Intent waitForStartedActivity() throws InterruptedException {
        // peekNextStartedActivity does not consume the intent, so polling leaves it for the final
        // get; gives up after about 5 s and then returns null.
        for (int i = 0; i < 250 && shadowOf(activity).peekNextStartedActivity() == null; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void getCleanSizeMeasuresTheCacheAndCleanCacheEmptiesIt() throws Exception {
        File cached = new File(activity.getCacheDir(), "page.cache");
        // 2048 zero bytes are reported as "2.00KB" (2048 / 1024 with two decimals); after
        // cleanCache the answer is "0B" and the file is gone.
        try (FileOutputStream out = new FileOutputStream(cached)) {
            out.write(new byte[2048]);
        }
        assertEquals("2.00KB", answer(webView, "getCleanSize", () -> js.getCleanSize("")).getString("size"));
        assertEquals("0B", answer(webView, "cleanCache", () -> js.cleanCache("")).getString("size"));
        assertFalse(cached.exists());
    }

    @Test
    public void setVersionNumberPrefixesTheVersionWithTheEnv() throws Exception {
        // ENV 2 puts "测试" before the version "1.0"; ENV 3 answers the bare version.
        Const.ENV = 2;
        assertEquals("测试1.0", answer(webView, "setVersionNumber", () -> js.setVersionNumber()).getString("version"));
        Const.ENV = 3;
        assertEquals("1.0", answer(webView, "setVersionNumber", () -> js.setVersionNumber()).getString("version"));
    }

    @Test
    public void getUUIDAnswersTheAndroidId() throws Exception {
        // The value stored as ANDROID_ID is answered unchanged as UUID.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        assertEquals("a1b2c3", answer(webView, "getUUID", () -> js.getUUID()).getString("UUID"));
    }

    @Test
    public void getApkInfoTellsWhetherTheServerHasANewerVersion() throws Exception {
        // A server reply of version 1.1 against the app's 1.0 gives isupdata "1" and an equal
        // version gives "0"; a non-JSON reply or code 0 gives isSuccess "0" and no isupdata at
        // all, read as null.
        server = LocalServer.backend();
        // {answer, isSuccess, isupdata}
        String[][] cases = {{"{\"code\":1,\"data\":{\"version\":\"1.1\"}}", "1", "1"},
                {"{\"code\":1,\"data\":{\"version\":\"1.0\"}}", "1", "0"},
                {"<html>not json</html>", "0", null},
                {"{\"code\":0,\"message\":\"no\"}", "0", null}};
        for (String[] c : cases) {
            server.enqueue(new MockResponse().setBody(c[0]));
            com.alibaba.fastjson.JSONObject info = answer(webView, "getApkInfo", () -> js.getApkInfo());
            assertEquals(c[1], info.getString("isSuccess"));
            assertEquals(c[2], info.getString("isupdata"));
            // Each case makes exactly one request, consumed here so the next case reads its own.
            assertEquals("/:8002/app-upgrade/?type=0", server.takeRequest().getPath());
        }
    }

    @Test
    public void showMantleAnswersOneUntilHideMantle() throws Exception {
        // showMantle answers "1" until hideMantle is called, and "0" after it.
        assertEquals("1", answer(webView, "showMantle", () -> js.showMantle("")).getString("code"));
        js.hideMantle("");
        assertEquals("0", answer(webView, "showMantle", () -> js.showMantle("")).getString("code"));
    }

    @Test
    public void setScreenOrientationTurnsTheScreen() throws Exception {
        // data "2" asks for landscape and "1" for portrait; both answer isSuccess "1".
        assertEquals("1", answer(webView, "setScreenOrientation", () -> js.setScreenOrientation("{\"data\":\"2\"}")).getString("isSuccess"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        assertEquals("1", answer(webView, "setScreenOrientation", () -> js.setScreenOrientation("{\"data\":\"1\"}")).getString("isSuccess"));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, activity.getRequestedOrientation());
    }

    @Test
    public void setMessageToastsItsData() {
        js.setMessage("{\"data\":\"已保存\"}");
        assertEquals("已保存", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void evaluateAndUpdatesOpenTheStoreOrElseTheBrowser() throws Exception {
        // no store app: the update link opens in the browser
        js.Check_updates();
        Intent browser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals(DOWNLOAD, browser.getDataString());

        // Once a package with this name is installed, Check_updates targets it with a market
        // details URI and sets that package on the intent.
        PackageInfo store = new PackageInfo();
        store.packageName = "com.tencent.android.qqdownloader";
        shadowOf(activity.getPackageManager()).installPackage(store);
        js.Check_updates();
        Intent detail = shadowOf(activity).getNextStartedActivity();
        assertEquals("market://details?id=com.nornenor.chome", detail.getDataString());
        assertEquals(store.packageName, detail.getPackage());

        // to_evaluate opens a market search for the app's package.
        js.to_evaluate();
        assertEquals("market://search?q=com.nornenor.chome", shadowOf(activity).getNextStartedActivity().getDataString());
        // nothing handles market:// links
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        js.to_evaluate();
        assertEquals("您的手机没有安装应用市场", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void accessLinkShowsTheUrlUnderItsTitle() {
        js.accessLink("{\"url\":\"https://www.insurer.example/news.html\",\"title\":\"新闻\"}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(OpenPolicyHaveTitleActivity.class.getName(), intent.getComponent().getClassName());
        // The target screen is built from the captured intent, so the extras are checked as that
        // screen reads them.
        ActivityController<OpenPolicyHaveTitleActivity> controller = Robolectric.buildActivity(OpenPolicyHaveTitleActivity.class, intent).setup();
        OpenPolicyHaveTitleActivity screen = controller.get();
        assertEquals("新闻", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://www.insurer.example/news.html",
                shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // Closed here because it is not in any list tearDown walks.
        controller.pause().stop().destroy();
    }

    @Test
    public void accessLinkShareViewShowsThePageAndSharesItsLink() {
        js.accessLinkShareView("{\"title\":\"活动\",\"url\":\"https://www.insurer.example/a.html\",\"data\":{\"shareTitle\":\"好活动\","
                + "\"shareCount\":\"快来\",\"shareLink\":\"https://www.insurer.example/s.html\",\"shareImg\":\"\"}}");
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(AccessLinkShareActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<AccessLinkShareActivity> controller = Robolectric.buildActivity(AccessLinkShareActivity.class, intent).setup();
        AccessLinkShareActivity screen = controller.get();
        assertEquals("活动", ((TextView) screen.findViewById(R.id.tv_title)).getText().toString());
        assertEquals("https://www.insurer.example/a.html", shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl());
        // the share goes to the WeChat SDK (which, with no WeChat here, refuses it)
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().noneMatch(l -> l.msg.startsWith("sendReq")));
        // No sendReq line appears before the click and one does after it, which ties the request
        // to the share button.
        assertTrue(screen.findViewById(R.id.tv_share).performClick());
        assertTrue(ShadowLog.getLogsForTag("MicroMsg.SDK.WXApiImplV10").stream().anyMatch(l -> l.msg.startsWith("sendReq")));
        controller.pause().stop().destroy();
    }

    @Test
    public void changeEnvSendsTheKeyToTheCheckWhichOpensHideOrSaysWrong() throws Exception {
        server = LocalServer.https();
        // An empty key must not reach the server: the dialog stays open and the request count
        // stays at zero.
        js.changeEnv("{}");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // an empty key keeps the dialog open
        dialog.findViewById(R.id.tip_sure).performClick();
        assertTrue(dialog.isShowing());
        assertEquals(0, server.getRequestCount());

        server.enqueue(new MockResponse().setBody("{\"result\":true}"));
        ((EditText) dialog.findViewById(R.id.et_message)).setText("key-1");
        dialog.findViewById(R.id.tip_sure).performClick();
        assertFalse(dialog.isShowing());
        assertEquals(HideActivity.class.getName(), waitForStartedActivity().getComponent().getClassName());
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/v1/chome/app/secretKey/check", request.getPath());
        assertEquals("key-1", JSON.parseObject(request.getBody().readUtf8()).getString("secretKey"));

        server.enqueue(new MockResponse().setBody("{\"result\":false}"));
        // Called directly with the key; a false result shows the "错误" toast and starts no screen.
        js.canGoHide("key-2");
        for (int i = 0; i < 250 && !"错误".equals(ShadowToast.getTextOfLatestToast()); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals("错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void smartAISignsInAndEndsOnTheConversationList() {
        // JXInitActivity finishes itself during setup and starts JXConversationActivity.
        js.smartAI();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(JXInitActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<JXInitActivity> controller = Robolectric.buildActivity(JXInitActivity.class, intent).setup();
        assertTrue(controller.get().isFinishing());
        assertEquals(JXConversationActivity.class.getName(),
                shadowOf(controller.get()).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop().destroy();
    }

    @Test
    public void setMediaPlayerPlaysTheTextWithTheTokenTheServerGives() throws Exception {
        server = LocalServer.https();
        server.enqueue(new MockResponse().setBody("{\"access_token\":\"tok-1\"}"));
        // Media info (1000 ms long, no prepare delay) is registered only for the exact speech URL,
        // so the shadow player can play that source; the tok value comes from the server's
        // access_token.
        DataSource speech = DataSource.toDataSource("http://tsn.baidu.com/text2audio?lan=zh&ctp=1&cuid=58&tok=tok-1"
                + "&tex=我是测试语音，百度字体转化语音&vol=9&per=0&spd=5&pit=5&aue=3");
        ShadowMediaPlayer.addMediaInfo(speech, new ShadowMediaPlayer.MediaInfo(1000, 0));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Captures the shadow of each player the container creates, so the first one can be
        // inspected.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        js.setMediaPlayer("{}");
        // Waits up to 5 s for the token request made off the main thread.
        assertEquals("/oauth/2.0/token?grant_type=client_credentials&client_id=YOUR_BAIDU_CLIENT_ID&client_secret=YOUR_BAIDU_CLIENT_SECRET",
                server.takeRequest(5, TimeUnit.SECONDS).getPath());
        ShadowMediaPlayer player = players.get(0);
        // Polls until the player starts; its data source then matches, showing the fetched token
        // was put into the speech URL.
        for (int i = 0; i < 250 && player.getState() != ShadowMediaPlayer.State.STARTED; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(speech, player.getDataSource());
        assertEquals(ShadowMediaPlayer.State.STARTED, player.getState());
    }
}
