/*
 * Before each test, the default EventBus, saved preferences and login state are reset, and a local
 * backend is started through LocalServer. That backend answers three paths: the login, the module
 * list, and the login module's zip built in memory. The SIM operator set on the TelephonyManager
 * shadow decides the route: with one, a sign-in dialog appears and its button sends the login;
 * with none, the container loads the web login page from that zip. Results are read from started
 * intents, the WebView shadow's last loaded URL, recorded login bodies and EventBus events.
 * ScreenshotShareTest imports waitUntil from here.
 */
package com.nornenor.chome;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.common.H5Js;
import com.nornenor.chome.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * One-tap sign-in from the feature list (MainActivity row 0) and from a page (H5Js.onLogin), with the carrier
 * stand-in answering from the SIM operator that the device reports.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScreenshotShareTest.InotifyFileObserver.class)
public class SignInTest {
    /**
     * The file URL of the HAlogin module's h5/index.html, the one entry of the zip served below,
     * under the app's files folder; the web-login route must load exactly this.
     */
    private static final String LOGIN_PAGE = "file:///data/data/com.nornenor.chome/files/hasl/H5/HAlogin/h5/index.html#/pages/login/index";
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    /**
     * Thread-safe list: the dispatcher adds to it on the server's thread while the test reads it.
     */
    private final List<RecordedRequest> logins = new CopyOnWriteArrayList<>();
    /**
     * Volatile because a test replaces it before the tap and the server thread reads it when the
     * login arrives.
     */
    private volatile MockResponse loginAnswer = new MockResponse().setBody("{\"code\":1,\"data\":{\"token\":\"T1\"}}");

    @Before
    public void setUp() throws Exception {
        resetEventBus();
        // Static values are set here so that values left by other tests do not carry over into
        // this one.
        Const.ENV = 3;
        MyApp.timeHAlogin = null;
        // Clears the "HAn" preferences so values such as urlfailedtype from an earlier test start
        // empty.
        SPUtils.getInstance("HAn").clear();
        server = LocalServer.backend();
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the ZipOutputStream writes the central directory; only after that are the bytes
        // a complete archive.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("h5/index.html"));
            out.write("<html>login</html>".getBytes("UTF-8"));
        }
        // the backend: the login, the module list, and the login module's zip
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                String path = request.getPath();
                if (path.equals(Const.HAEJ_GET_TOKEN)) {
                    logins.add(request);
                    return loginAnswer;
                } else if (path.equals("/api/v1/chome/app/system/query-all-module")) {
                    // The module list names HAlogin with its zip at this server's own URL, so the
                    // download comes back here.
                    return new MockResponse().setBody("{\"code\":1,\"data\":[{\"moduleCode\":\"HAlogin\",\"version\":\"3\",\"path\":\""
                            + server.url("/HAlogin.zip") + "\"}]}");
                } else if (path.equals("/HAlogin.zip")) {
                    return new MockResponse().setBody(new Buffer().write(zip.toByteArray()));
                }
                return new MockResponse().setResponseCode(404);
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        server.shutdown();
        SPUtils.getInstance("HAn").clear();
        resetEventBus();
    }

    @Test
    public void listRowWithSimSignsInAndOpensTheHomePage() throws Exception {
        setSim("46000");
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(list);
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog(), "本机号码一键登录");
        // The list finishes once the login succeeds and the home page opens; waitUntil allows up
        // to 5 s.
        waitUntil(() -> list.isFinishing());

        // The login body is JSON with a type and a code field; the code is itself a JSON string
        // that holds the carrier for this SIM operator.
        JSONObject body = JSON.parseObject(logins.get(0).getBody().readUtf8());
        assertEquals("flash", body.getString("type"));
        assertEquals("CM", JSON.parseObject(body.getString("code")).getString("carrier"));
        Intent home = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewNoTitleActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(Const.Config.getHomePath(), home.getStringExtra("url"));
    }

    @Test
    public void listRowLoginFailurePostsTheOneLoginEvent() throws Exception {
        setSim("46003");
        // A 500 answer with body "busy"; that body must come back as the data of the posted event.
        loginAnswer = new MockResponse().setResponseCode(500).setBody("busy");
        // Registered before the screen exists so no event posted during the flow is missed.
        List<EvenBean> events = subscribe();
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(list);
        ShadowLooper.idleMainLooper();
        click(ShadowDialog.getLatestDialog(), "本机号码一键登录");
        waitUntil(() -> !events.isEmpty());

        assertEquals("oneLogin", events.get(0).getType());
        assertEquals("busy", events.get(0).getData());
        assertFalse(list.isFinishing());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void listRowWithoutSimOpensTheWebLogin() throws Exception {
        // An empty operator counts as no SIM, so no dialog appears and the web login opens
        // directly.
        setSim("");
        MainActivity list = Robolectric.buildActivity(MainActivity.class).setup().get();
        tapFirstRow(list);
        ShadowLooper.idleMainLooper();

        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebviewNoTitleActivity.class.getName(), intent.getComponent().getClassName());
        WebView web = Robolectric.buildActivity(WebviewNoTitleActivity.class, intent).setup().get().findViewById(R.id.webview);
        // The container reaches the login page asynchronously, so its last loaded URL is polled.
        waitUntil(() -> LOGIN_PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertNull(EventBus.getDefault().getStickyEvent(EvenBean.class));
        assertEquals("2", SPUtils.getInstance("HAn").getString("urlfailedtype"));
    }

    @Test
    public void pageOnLoginWithSimHandsTheServersAnswerToThePage() throws Exception {
        setSim("46001");
        WebView web = openContainer();
        h5Js(web).onLogin("{}");
        ShadowLooper.idleMainLooper();
        Dialog page = ShadowDialog.getLatestDialog();
        // The dialog for this SIM operator must show the text checked here.
        assertNotNull(find(page.getWindow().getDecorView(), "手机认证服务由中国联通提供"));
        click(page, "本机号码一键登录");
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:onLoginSuccess("));

        // The server's body is passed to the page verbatim inside onLoginSuccess('...').
        assertEquals("javascript:onLoginSuccess('{\"code\":1,\"data\":{\"token\":\"T1\"}}')", shadowOf(web).getLastLoadedUrl());
        assertEquals("CU", JSON.parseObject(JSON.parseObject(logins.get(0).getBody().readUtf8()).getString("code")).getString("carrier"));
        assertFalse(page.isShowing());
    }

    @Test
    public void pageOnLoginWithoutSimOpensTheWebLogin() throws Exception {
        setSim("");
        WebView web = openContainer();
        h5Js(web).onLogin("{}");
        waitUntil(() -> LOGIN_PAGE.equals(shadowOf(web).getLastLoadedUrl()));
    }

    @Test
    public void otherWayButtonAndCallbackOpenTheWebLogin() throws Exception {
        setSim("46000");
        WebView web = openContainer();
        // the page's own "other way" button
        h5Js(web).onLogin("{}");
        ShadowLooper.idleMainLooper();
        Dialog page = ShadowDialog.getLatestDialog();
        page.findViewById(R.id.cmcc_ouath_other_way).performClick();
        waitUntil(() -> LOGIN_PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(page.isShowing());

        // the carrier page's switch text (its onOtherLoginWayResult callback)
        web.loadUrl("about:blank");
        // The about:blank load just before this resets the last loaded URL, so the wait below can
        // pass only from this second route's load.
        h5Js(web).onLogin("{}");
        ShadowLooper.idleMainLooper();
        page = ShadowDialog.getLatestDialog();
        click(page, "使用其他登录方式");
        waitUntil(() -> LOGIN_PAGE.equals(shadowOf(web).getLastLoadedUrl()));
        assertFalse(page.isShowing());
        assertEquals("2", SPUtils.getInstance("HAn").getString("urlfailedtype"));
    }

    @Test
    public void tokenFailureTellsThePageStatusOne() throws Exception {
        setSim("46000");
        WebView web = openContainer();
        h5Js(web).onLogin("{}");
        // the SIM is gone between the pre-login and the carrier's login
        setSim("");
        // The SIM is removed after onLogin but before the looper runs, so the page must get status
        // "1" and no login may reach the backend.
        ShadowLooper.idleMainLooper();
        assertEquals("javascript:onLoginSuccess('{\"status\":\"1\"}')", shadowOf(web).getLastLoadedUrl());
        assertTrue(logins.isEmpty());
    }

    private void setSim(String operator) {
        // The operator is set on the shadow of the application's own TelephonyManager.
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    /** The H5 container at the home page, as the pages run in it; its WebView. */
    public static WebView openContainer() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewNoTitleActivity.class)
                .putExtra("url", Const.Config.getHomePath());
        // setup() runs the container through resume, so its WebView and bridge exist when this
        // returns.
        Activity container = Robolectric.buildActivity(WebviewNoTitleActivity.class, intent).setup().get();
        return container.findViewById(R.id.webview);
    }

    public static H5Js h5Js(WebView web) {
        // "H5Js" is the name the bridge is registered under in the WebView.
        return (H5Js) shadowOf(web).getJavascriptInterface("H5Js");
    }

    private static void tapFirstRow(MainActivity list) {
        RecyclerView rows = list.findViewById(R.id.recycler_view);
        // A RecyclerView creates its row views only during layout, so without measure and layout
        // getChildAt(0) would be null.
        rows.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        rows.layout(0, 0, 1080, 1920);
        rows.getChildAt(0).performClick();
    }

    private static void click(Dialog dialog, String text) {
        View view = find(dialog.getWindow().getDecorView(), text);
        if (view == null) {
            fail("no \"" + text + "\" on the page");
        }
        view.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first search that returns the first TextView whose text equals the given text
        // exactly, or null.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Events posted on the default bus, as a subscriber sees them. */
    public static List<EvenBean> subscribe() {
        Recorder recorder = new Recorder();
        // The recorder stays registered until resetEventBus replaces the default bus.
        EventBus.getDefault().register(recorder);
        return recorder.events;
    }

    public static class Recorder {
        final List<EvenBean> events = new ArrayList<>();

        @Subscribe
        public void onEvent(EvenBean event) {
            events.add(event);
        }
    }

    /** A fresh default bus: earlier tests' screens and sticky events stay out. */
    public static void resetEventBus() throws Exception {
        Field field = EventBus.class.getDeclaredField("defaultInstance");
        field.setAccessible(true);
        // Clearing the private static field makes the next EventBus.getDefault() build a new bus
        // with no subscribers and no sticky events.
        field.set(null, null);
    }

    public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 5000 ms from now; the condition is checked first, so one already true
        // returns without idling or sleeping.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out");
            }
            // Each round runs posted main-looper work, then sleeps 20 ms so background threads can
            // progress.
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }
}
