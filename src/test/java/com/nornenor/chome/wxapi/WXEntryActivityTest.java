/*
 * Each test starts a local backend whose dispatcher records every request in asked and answers the
 * bind-check path with the current bindAnswer and any other path with token TK. A shadow records
 * what the app passes to the WeChat SDK's sendReq. fromWeChat turns a response object into the
 * intent the SDK would deliver and launches WXEntryActivity with it. The "WXlogin" preference
 * holds the page's request, and its type selects the path: type 1 checks the binding and may fetch
 * a token, and type 2 hands the code straight back on the event bus. setUp and tearDown reset the
 * event bus and preferences; setUp also clears the shadow's static lists.
 */
package com.nornenor.chome.wxapi;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.nornenor.chome.LocalServer;
import com.nornenor.chome.ScreenshotShareTest;
import com.nornenor.chome.bean.EvenBean;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.util.SPUtils;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.nornenor.chome.SignInTest.h5Js;
import static com.nornenor.chome.SignInTest.openContainer;
import static com.nornenor.chome.SignInTest.resetEventBus;
import static com.nornenor.chome.SignInTest.subscribe;
import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

/**
 * WeChat sign-in: the page's request, then WeChat's answers delivered to WXEntryActivity as WeChat delivers them (an
 * intent that the SDK's MMessageActV2 builds from the response's bundle, read back by wxapi.handleIntent).
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "com.tencent.mm.opensdk.openapi",
        shadows = {WXEntryActivityTest.SentToWeChat.class, ScreenshotShareTest.InotifyFileObserver.class})
public class WXEntryActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private MockWebServer server;
    // volatile because the dispatcher reads it on the server's thread while a test sets it on the
    // test thread.
    private volatile String bindAnswer = "{\"result\":{\"isSuccess\":true},\"data\":{\"bindStatus\":\"0\",\"unionId\":\"U1\"}}";
    // Copy-on-write because the dispatcher adds requests on the server's thread while the test
    // reads the list.
    private final List<RecordedRequest> asked = new CopyOnWriteArrayList<>();

    /** Records each request that the app hands to the WeChat SDK, which still answers it itself. */
    @Implements(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10", isInAndroidSdk = false)
    public static class SentToWeChat {
        /**
         * Static because Robolectric makes one shadow per SDK object; setUp clears both lists
         * before each test.
         */
        public static final List<BaseReq> SENT = new ArrayList<>();
        /**
         * Holds the SDK's own return value for each entry in SENT, at the same index.
         */
        public static final List<Boolean> ANSWERS = new ArrayList<>();
        @RealObject
        Object real;

        @Implementation
        protected boolean sendReq(BaseReq req) {
            SENT.add(req);
            // The @Direct reflector call runs the SDK's real sendReq, so recording does not change
            // what the app gets back.
            boolean answer = reflector(Api.class, real).sendReq(req);
            ANSWERS.add(answer);
            return answer;
        }

        @ForType(className = "com.tencent.mm.opensdk.openapi.BaseWXApiImplV10")
        interface Api {
            @Direct
            boolean sendReq(BaseReq req);
        }
    }

    @Before
    public void setUp() throws Exception {
        resetEventBus();
        SentToWeChat.SENT.clear();
        SentToWeChat.ANSWERS.clear();
        SPUtils.getInstance("HAn").clear();
        // The backend comes up fresh each test and is shut down in tearDown.
        server = LocalServer.backend();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                asked.add(request);
                // Only the bind check gets the per-test answer; the token request and anything
                // else get token TK.
                if (request.getPath().equals(Const.WEIXIN_CHEAK_BIND)) {
                    return new MockResponse().setBody(bindAnswer);
                }
                return new MockResponse().setBody("{\"result\":{\"isSuccess\":true},\"data\":{\"token\":\"TK\"}}");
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
    public void pageSignInOfABoundUserStoresTheTokenAndTellsThePage() throws Exception {
        WebView web = openContainer();
        // The page's argument is stored raw under "WXlogin" for the entry activity to read when
        // WeChat answers.
        h5Js(web).WXlogin("{\"type\":\"1\"}");
        assertEquals("{\"type\":\"1\"}", SPUtils.getInstance("HAn").getString("WXlogin"));
        SendAuth.Req auth = (SendAuth.Req) SentToWeChat.SENT.get(0);
        assertEquals("snsapi_userinfo", auth.scope);

        WXEntryActivity entry = fromWeChat(authOk("C1"));
        // The result reaches the page as a javascript: URL loaded into the WebView after two
        // backend calls, so the test waits for it.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl().startsWith("javascript:WXloginSuccess("));

        JSONObject told = pageArgument(shadowOf(web).getLastLoadedUrl());
        assertEquals("1", told.getString("isLoginSuccess"));
        // bindStatus "0" from the backend is reported to the page as isBind "1".
        assertEquals("1", told.getString("isBind"));
        assertEquals("TK", SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN));
        // The token is stored encrypted: the raw value differs and only the decrypting read
        // returns TK.
        assertNotEquals("TK", SPUtils.getInstance("HAn").getString(Const.HSAL_TOKEN));
        // The first request carries WeChat's code C1 to the bind check.
        assertEquals("C1", JSON.parseObject(asked.get(0).getBody().readUtf8()).getString("code"));
        JSONObject login = JSON.parseObject(asked.get(1).getBody().readUtf8());
        assertEquals(Const.HAEJ_GET_TOKEN, asked.get(1).getPath());
        // The token request sends the unionId from the bind check as its code, not WeChat's code.
        assertEquals("U1", login.getString("code"));
        assertEquals("wechat", login.getString("type"));
        assertTrue(entry.isFinishing());
    }

    @Test
    public void unboundUserGetsTheUnionId() throws Exception {
        // bindStatus "1" here means not bound, which the event reports as isBind "0".
        bindAnswer = "{\"result\":{\"isSuccess\":true},\"data\":{\"bindStatus\":\"1\",\"unionId\":\"U2\"}}";
        // Stored directly, as the page would have, so no WebView is needed.
        SPUtils.getInstance("HAn").put("WXlogin", "{\"type\":\"1\"}");
        List<EvenBean> events = subscribe();
        fromWeChat(authOk("C2"));
        waitUntil(() -> !events.isEmpty());

        JSONObject told = JSON.parseObject(events.get(0).getData());
        assertEquals(Const.EVENBUS_WXLOGIN, events.get(0).getType());
        assertEquals("U2", told.getString("unionId"));
        assertEquals("0", told.getString("isBind"));
        // Only the bind check is made; an unbound user gets no token request.
        assertEquals(1, asked.size());
    }

    @Test
    public void bindingTypeTwoHandsTheCodeBack() throws Exception {
        SPUtils.getInstance("HAn").put("WXlogin", "{\"type\":\"2\"}");
        List<EvenBean> events = subscribe();
        WXEntryActivity entry = fromWeChat(authOk("C3"));
        // Runs the main-looper tasks so the posted event is delivered before it is read.
        ShadowLooper.idleMainLooper();

        // For type 2 the event carries WeChat's code and the type unchanged.
        assertEquals("C3", JSON.parseObject(events.get(0).getData()).getString("code"));
        assertEquals("2", JSON.parseObject(events.get(0).getData()).getString("type"));
        // No backend call is made on this path.
        assertTrue(asked.isEmpty());
        assertTrue(entry.isFinishing());
    }

    @Test
    public void cancelDenialAndOtherCodesSendTheFailurePayload() throws Exception {
        SPUtils.getInstance("HAn").put("WXlogin", "{\"type\":\"1\"}");
        List<EvenBean> events = subscribe();
        // Each of these codes must end in the same failure payload.
        int[] codes = {BaseResp.ErrCode.ERR_USER_CANCEL, BaseResp.ErrCode.ERR_AUTH_DENIED, BaseResp.ErrCode.ERR_COMM};
        for (int code : codes) {
            SendAuth.Resp resp = authOk("");
            resp.errCode = code;
            assertTrue(fromWeChat(resp).isFinishing());
        }
        ShadowLooper.idleMainLooper();

        // One event per failed response, each with isLoginSuccess "0" and an empty code.
        assertEquals(3, events.size());
        for (EvenBean event : events) {
            JSONObject told = JSON.parseObject(event.getData());
            assertEquals("0", told.getString("isLoginSuccess"));
            assertEquals("", told.getString("code"));
        }
        assertTrue(asked.isEmpty());
    }

    @Test
    public void shareAndPayResultsCloseTheScreen() throws Exception {
        List<EvenBean> events = subscribe();
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = BaseResp.ErrCode.ERR_OK;
        // A share result finishes the screen without posting any event.
        assertTrue(fromWeChat(shared).isFinishing());
        PayResp paid = new PayResp();
        // A failed payment also just finishes the screen.
        paid.errCode = -1;
        assertTrue(fromWeChat(paid).isFinishing());
        assertTrue(events.isEmpty());
    }

    @Test
    public void customerServiceAndMiniProgramCallTheSdkWhichFindsNoWeChat() throws Exception {
        WebView web = openContainer();
        // the customer-service chat needs WeChat's API level 671090490; with no WeChat the SDK reports 0: no request
        h5Js(web).openWXService("{\"data\":\"{\\\"corpId\\\":\\\"ww1\\\",\\\"url\\\":\\\"https://work.example/kf\\\"}\"}");
        assertTrue(SentToWeChat.SENT.isEmpty());

        // A mini-program launch is handed to the SDK even with no WeChat installed.
        h5Js(web).arouseApplet("{\"data\":\"{\\\"userName\\\":\\\"gh_1\\\",\\\"path\\\":\\\"pages/a\\\",\\\"miniprogramType\\\":2}\"}");
        // The request is sent from a main-looper task, so the looper must run before SENT is read.
        ShadowLooper.idleMainLooper();
        WXLaunchMiniProgram.Req req = (WXLaunchMiniProgram.Req) SentToWeChat.SENT.get(0);
        assertEquals("gh_1", req.userName);
        assertEquals("pages/a", req.path);
        assertEquals(2, req.miniprogramType);
        // The SDK's own answer without WeChat is false, passed back through the shadow.
        assertEquals(false, SentToWeChat.ANSWERS.get(0));
    }

    private static SendAuth.Resp authOk(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = BaseResp.ErrCode.ERR_OK;
        resp.code = code;
        // The state value the response carries back.
        resp.state = "chome_wx_login";
        return resp;
    }

    /** WeChat's answer as WeChat sends it: the SDK's message channel to this app's .wxapi.WXEntryActivity. */
    private WXEntryActivity fromWeChat(BaseResp resp) {
        // The response writes its fields into the bundle, the form in which the SDK carries it
        // between apps.
        Bundle bundle = new Bundle();
        resp.toBundle(bundle);
        // The token key the SDK reads to accept the bundle as coming from WeChat.
        bundle.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        // The sendresp URI with this app's WeChat app id, as WeChat addresses a response.
        args.content = "weixin://sendresp?appid=" + Const.WEIXIN_APPKEY;
        args.bundle = bundle;
        args.launchMode = 0;
        // send returns true only once it has started the intent, which the shadow application then
        // holds as the next started activity.
        assertTrue(MMessageActV2.send(app, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        // Building the activity from that very intent makes wxapi.handleIntent parse it just as it
        // would from WeChat.
        return Robolectric.buildActivity(WXEntryActivity.class, intent).setup().get();
    }

    private static JSONObject pageArgument(String url) {
        // The page call has the form name('json'), so the JSON lies between the first "('" and the
        // last "')".
        return JSON.parseObject(url.substring(url.indexOf("('") + 2, url.lastIndexOf("')")));
    }
}
