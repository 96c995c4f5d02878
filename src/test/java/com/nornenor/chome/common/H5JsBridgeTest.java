/*
 * Drives the H5Js bridge object the way a page would and reads its answers back. Page.open starts
 * WebviewNoTitleActivity with title and url extras and takes the object registered as "H5Js" on
 * its WebView. Each answer arrives as the last URL the WebView was told to load: a javascript:
 * call of <name>Success with one single-quoted argument. call and answer recover that argument.
 * setUp starts the backend before opening the page. tearDown closes the page before shutting the
 * server down, then resets the shared "HAn" preferences, Const.ENV and the chome.backend property,
 * so no test sees another's state.
 */
package com.nornenor.chome.common;

import android.content.Intent;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.LocalServer;
import com.nornenor.chome.R;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.util.SPUtils;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The pages' bridge calls that talk to the backend or the stored data: made on the H5Js object that the container's
 * WebView holds, answered through what the WebView is told to load.
 */
@RunWith(RobolectricTestRunner.class)
public class H5JsBridgeTest {
    /**
     * Set afresh in setUp for each test; webView and js are copied out of page only to shorten the
     * calls.
     */
    Page page;
    WebView webView;
    H5Js js;
    MockWebServer server;

    @Before
    public void setUp() throws Exception {
        // Clears sticky events that an earlier test may have left in the process-wide default bus.
        EventBus.getDefault().removeAllStickyEvents();
        server = LocalServer.backend();
        page = Page.open();
        webView = page.webView;
        js = page.js;
    }

    @After
    public void tearDown() throws Exception {
        // page stays null if setUp failed before Page.open returned, and the server can still be
        // shut down.
        if (page != null) {
            page.close();
        }
        server.shutdown();
        SPUtils.getInstance("HAn").clear();
        // Const.ENV is static state shared by all tests in the process, so it is set back to 3
        // after each one.
        Const.ENV = 3;
        System.clearProperty("chome.backend");
    }

    /** The container as its callers start it (extras title, url), and the bridge object its WebView holds. */
    static class Page {
        ActivityController<WebviewNoTitleActivity> controller;
        WebviewNoTitleActivity activity;
        WebView webView;
        H5Js js;

        /**
         * setup() takes the activity through create, start and resume, so the WebView already
         * exists and has the bridge object registered.
         */
        static Page open() {
            Page page = new Page();
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), WebviewNoTitleActivity.class)
                    .putExtra("title", "页面").putExtra("url", "https://www.insurer.example/page.html");
            page.controller = Robolectric.buildActivity(WebviewNoTitleActivity.class, intent).setup();
            page.activity = page.controller.get();
            page.webView = page.activity.findViewById(R.id.webview);
            page.js = (H5Js) shadowOf(page.webView).getJavascriptInterface("H5Js");
            // Confirms the container loaded its url extra; later answers replace this URL, which
            // is how call detects them.
            assertEquals("https://www.insurer.example/page.html", shadowOf(page.webView).getLastLoadedUrl());
            return page;
        }

        /** Closed as the system closes it: BaseActivity stops its screenshot watchers in onStop. */
        void close() {
            // Runs the lifecycle steps in the system's order so onStop runs before destroy.
            controller.pause().stop().destroy();
        }
    }

    /** Makes the page's call and waits (bounded) until the WebView is told to run <name>Success; returns what it loads. */
    static String call(WebView webView, String name, Runnable pageCall) throws InterruptedException {
        // Blanks the last URL first, so an earlier answer to the same function cannot satisfy this
        // call's wait.
        webView.loadUrl("about:blank");
        pageCall.run();
        String prefix = "javascript:" + name + "Success('";
        // Polls at most 250 times with a 20 ms sleep, so about 5 s plus looper time. Idling the
        // main looper runs tasks posted to it, which lets an answer produced on another thread
        // reach loadUrl.
        for (int i = 0; i < 250 && !shadowOf(webView).getLastLoadedUrl().startsWith(prefix); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        String url = shadowOf(webView).getLastLoadedUrl();
        // The URL is the failure message, so a timeout shows what was actually loaded.
        assertTrue(url, url.startsWith(prefix) && url.endsWith("')"));
        // Strips the prefix and the closing "')". For example, javascript:askSuccess('abc') with
        // name "ask" gives abc.
        return url.substring(prefix.length(), url.length() - 2);
    }

    /** The JSON the page's <name>Success gets: the javascript: string literal read as the page reads it. */
    static JSONObject answer(WebView webView, String name, Runnable pageCall) throws InterruptedException {
        String literal = call(webView, name, pageCall);
        StringBuilder json = new StringBuilder();
        // Undoes the literal's escaping: a backslash is dropped and the character after it is kept
        // as it is. For example, it\'s becomes it's and \\ becomes \.
        for (int i = 0; i < literal.length(); i++) {
            char c = literal.charAt(i);
            json.append(c == '\\' ? literal.charAt(++i) : c);
        }
        return JSON.parseObject(json.toString());
    }

    /**
     * Builds the request a page hands to ask. The label names the call and also gives the path
     * /api/<label>, and the data is always {"policy":"P-1"}.
     */
    private static String ask(String type, String label) {
        return "{\"type\":\"" + type + "\",\"label\":\"" + label + "\",\"url\":\"/api/" + label + "\",\"data\":{\"policy\":\"P-1\"}}";
    }

    @Test
    public void askGetAndEachPostLabelReachTheServerAndHandItsAnswerToAskSuccess() throws Exception {
        // The token is stored encrypted; requests that carry it send it as "Basic tk1" in the jwt
        // header.
        SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, "tk1");
        // {type, label, method, jwt header, body}
        String[][] cases = {{"get", "g", "GET", "Basic tk1", ""},
                {"post", "untoken", "POST", null, "{\"policy\":\"P-1\"}"},
                {"post", "postB", "POST", "Basic tk1", "policy=P-1"},
                {"post", "other", "POST", "Basic tk1", "{\"policy\":\"P-1\"}"}};
        // Cases: a get sends no body; "untoken" posts JSON with no jwt header; "postB" posts the
        // data form-encoded; any other label posts JSON with the jwt header.
        for (String[] c : cases) {
            // The answer holds an apostrophe so that the escaping for the single-quoted javascript
            // literal is checked.
            server.enqueue(new MockResponse().setBody("{\"msg\":\"it's " + c[1] + "\"}"));
            final String data = ask(c[0], c[1]);
            // quotes are escaped for the javascript: url
            assertEquals("{\"msg\":\"it\\'s " + c[1] + "\"}", call(webView, "ask", () -> js.ask(data)));
            // One response is queued per case and takeRequest waits for the next recorded request,
            // so each request is matched with its own case.
            RecordedRequest request = server.takeRequest();
            assertEquals(c[2] + " /api/" + c[1], request.getMethod() + " " + request.getPath());
            assertEquals(c[3], request.getHeader("jwt"));
            assertEquals(c[4], request.getBody().readUtf8());
        }
    }

    @Test
    public void askLoginStoresTheAnsweredTokenEncrypted() throws Exception {
        String body = "{\"result\":{\"isSuccess\":true},\"data\":{\"token\":\"tk9\"}}";
        server.enqueue(new MockResponse().setBody(body));
        assertEquals(body, call(webView, "ask", () -> js.ask(ask("post", "login"))));
        RecordedRequest request = server.takeRequest();
        assertEquals("/api/login", request.getPath());
        assertNull(request.getHeader("jwt"));
        String stored = SPUtils.getInstance("HAn").getString(Const.HSAL_TOKEN);
        // The stored value is non-empty and does not contain the plain token, while decrypting it
        // gives tk9 back.
        assertTrue(stored, !stored.isEmpty() && !stored.contains("tk9"));
        assertEquals("tk9", SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN));
    }

    @Test
    public void askFailureHandsTheErrorTextToAskSuccess() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(500));
        // A 500 answer is passed on as the error text instead of the body.
        assertEquals("HTTP 500 Server Error", call(webView, "ask", () -> js.ask(ask("post", "other"))));
        // With the server gone the connection fails, and the error text that reaches askSuccess
        // names the local address.
        server.shutdown();
        String text = call(webView, "ask", () -> js.ask(ask("get", "g")));
        assertTrue(text, text.contains("127.0.0.1"));
    }

    @Test
    public void getTokenAnswersTheDecryptedToken() throws Exception {
        SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, "tk1");
        JSONObject token = answer(webView, "getToken", () -> js.getToken());
        // isSuccess is read as the string "1"; the same form is used for every answer parsed with
        // answer.
        assertEquals("1", token.getString("isSuccess"));
        assertEquals("tk1", token.getString("token"));
    }

    @Test
    public void saveDataKeepsWhatGetSaveDataReadsBackAndRefusesMalformedInput() throws Exception {
        assertEquals("1", answer(webView, "saveData", () -> js.saveData("{\"type\":\"plan\",\"data\":\"A\"}")).getString("isSuccess"));
        JSONObject read = answer(webView, "getSaveData", () -> js.getSaveData("{\"type\":\"plan\"}"));
        assertEquals("1", read.getString("isSuccess"));
        assertEquals("A", read.getString("backData"));

        // "undefined", truncated JSON and an unknown type each answer isSuccess "0".
        assertEquals("0", answer(webView, "saveData", () -> js.saveData("undefined")).getString("isSuccess"));
        assertEquals("0", answer(webView, "saveData", () -> js.saveData("{\"type\":")).getString("isSuccess"));
        assertEquals("0", answer(webView, "getSaveData", () -> js.getSaveData("{\"type\":\"none\"}")).getString("isSuccess"));
    }

    @Test
    public void saveDataKeepsTheTokenAndCustomerEncryptedAndGetSaveDataReadsThemBack() throws Exception {
        answer(webView, "saveData", () -> js.saveData("{\"type\":\"" + Const.HSAL_TOKEN + "\",\"data\":\"tk1\"}"));
        // The customer data is itself a JSON text, passed as a string value; it comes back
        // unchanged as backData.
        answer(webView, "saveData", () -> js.saveData("{\"type\":\"" + Const.CUSTOMERDATA + "\",\"data\":\"{\\\"name\\\":\\\"张三\\\"}\"}"));
        assertEquals("tk1", answer(webView, "getSaveData",
                () -> js.getSaveData("{\"type\":\"" + Const.HSAL_TOKEN + "\"}")).getString("backData"));
        assertEquals("{\"name\":\"张三\"}", answer(webView, "getSaveData",
                () -> js.getSaveData("{\"type\":\"" + Const.CUSTOMERDATA + "\"}")).getString("backData"));
    }

    @Test
    public void cleanTokenLogsOutTellsThePageAndClearsTheTokenEitherWay() throws Exception {
        // Each pair is the logout response code and the expected cleanToken value.
        String[][] cases = {{"200", "1"}, {"500", "0"}};
        for (String[] c : cases) {
            // Stored again on each pass, because the pass before cleared it.
            SPUtils.getInstance("HAn").putAndEncrypt(Const.HSAL_TOKEN, "tk1");
            server.enqueue(new MockResponse().setResponseCode(Integer.parseInt(c[0])));
            assertEquals(c[1], answer(webView, "cleanToken", () -> js.cleanToken()).getString("cleanToken"));
            RecordedRequest request = server.takeRequest();
            assertEquals(Const.HAEJ_LOGOUT, request.getPath());
            // The logout request carries the token in its JSON body as jwt, not in a header.
            assertEquals("Basic tk1", JSON.parseObject(request.getBody().readUtf8()).getString("jwt"));
            // The token is cleared whether logout answered 200 or 500.
            assertEquals("", SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN));
        }
    }

    @Test
    public void eachHandlerTypeAnswersItsOwnSuccessFunction() throws Exception {
        // Each pair is a handler type and the Success function that type must answer.
        String[][] types = {{Const.JS_GET_CLEAN_SIZE, "getCleanSize"}, {Const.JS_CLEAN_CACHE, "cleanCache"},
                {Const.JS_CLEAN_TOKEN, "cleanToken"}, {Const.JS_SAVE_DATA, "saveData"},
                {Const.JS_GET_SAVE_DATA, "getSaveData"}, {Const.EVENBUS_APK_INFO, "getApkInfo"},
                {Const.JS_SCREEN_ORIRMTATION, "setScreenOrientation"}, {Const.JS_SET_VERSION_NUMBER, "setVersionNumber"},
                {Const.SHOW_MANTLE, "showMantle"}, {"getUUID", "getUUID"}};
        for (String[] type : types) {
            // The payload is passed through as text, escaped for the single-quoted literal: '
            // becomes \' and \ becomes \\.
            assertEquals("{\"a\":\"it\\'s \\\\\"}", call(webView, type[1], () -> js.handlerMessageSend("{\"a\":\"it's \\\"}", type[0])));
        }
        // An unknown type loads nothing, so the WebView stays on about:blank.
        webView.loadUrl("about:blank");
        js.handlerMessageSend("{}", "unknown");
        ShadowLooper.idleMainLooper();
        assertEquals("about:blank", shadowOf(webView).getLastLoadedUrl());
    }
}
