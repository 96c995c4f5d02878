/*
 * Robolectric tests that drive the customer-service screens: signing in and opening a trader's
 * chat, the conversation list, and the GIF web page. Each test starts activities through start,
 * which records their controllers so tearDown can destroy them. Server traffic is simulated by
 * handing messages to JXImManager.Message.receiveMessage and then idling the main looper.
 * Conversations are also written straight into the signed-in user's store with saveConversation.
 * The SDK singletons and the "mcs_config" preferences carry state across calls, so setUp clears
 * the trader config and customer cid before each test.
 */
package com.quavenia.ui.view;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.quavenia.im.chat.common.entity.JXTraderConfig;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.im.chat.common.message.JXMessage;
import com.quavenia.im.chat.common.message.JXMessageAttribute;
import com.quavenia.im.chat.manager.JXImManager;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.jivesoftware.smack.util.stringencoder.Base64;
import com.quavenia.ui.JXAccountHelper;
import com.quavenia.ui.JXUiHelper;
import com.quavenia.ui.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * JXInitActivity (sign-in and a trader's conversation), JXConversationActivity (the user's customer-service
 * conversations) and JXGifWebViewActivity. The chat server's side is the stand-in's Message.receiveMessage.
 */
@RunWith(RobolectricTestRunner.class)
public class CustomerServiceTest {
    /**
     * Every controller built by start, in start order, so tearDown can destroy each activity the
     * test opened.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();
    private Application app;
    private String appKey;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        appKey = app.getString(R.string.jx_app_key);
        // JXImManager.init clears the signed-in user and the in-memory conversations only when the
        // application context changes, so each test's new Robolectric application begins with
        // neither.
        JXImManager.getInstance().init(app, appKey);
        // The cid and the trader config live in singletons that outlive a test, so they are reset
        // here and not left to the previous test.
        JXAccountHelper.setCustomerConfigCid(null);
        JXImManager.Config.getInstance().setTraderConfig(null);
    }

    @After
    public void tearDown() {
        for (ActivityController<? extends Activity> controller : started) {
            controller.destroy();
        }
        // The list activity registers itself here; clearing it keeps a destroyed list from being
        // called by a later test.
        JXUiHelper.getInstance().setConversationListListener(null);
        JXAccountHelper.setCustomerConfigCid(null);
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and visible, so its views and
        // adapters are ready when this returns.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private JXInitActivity customerService(String... extras) {
        Intent intent = new Intent(app, JXInitActivity.class);
        // Extras come as key/value pairs, so ("token", "t1", "customer", "{...}") puts token=t1
        // and customer={...}; an odd count throws at extras[i + 1].
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return start(JXInitActivity.class, intent);
    }

    private JXConversationActivity conversationList() {
        return start(JXConversationActivity.class, new Intent(app, JXConversationActivity.class));
    }

    /** What each row shows: "name|last message". */
    private static List<String> rows(JXConversationActivity list) {
        ListView listView = list.findViewById(R.id.lv_conversations);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < listView.getAdapter().getCount(); i++) {
            // A null convertView makes the adapter build and bind a fresh row for each position.
            View row = listView.getAdapter().getView(i, null, listView);
            // A conversation with subject "客服s5" and last message "你好" gives "客服s5|你好"; one with
            // no last message gives "在线客服|".
            rows.add(((TextView) row.findViewById(R.id.tv_subject)).getText() + "|"
                    + ((TextView) row.findViewById(R.id.tv_last_message)).getText());
        }
        return rows;
    }

    private static void serverDelivers(JXMessage.ChatType chatType, JXMessage.Type type, String suborgId, String text, String typeAttribute) {
        // The sender is "客服" + suborgId; receiveMessage names a new conversation after its sender
        // unless it belongs to the current trader, which is why rows read "客服s5".
        JXMessage message = new JXMessage(chatType, type, suborgId, "客服" + suborgId, text);
        if (typeAttribute != null) {
            message.getAttributes().put(JXMessageAttribute.TYPE.value(), typeAttribute);
        }
        JXImManager.Message.getInstance().receiveMessage(message);
        // Listeners are called on this thread; idling runs the tasks they posted that are already
        // due, while delayed ones stay queued.
        ShadowLooper.idleMainLooper();
    }

    private SharedPreferences mcsConfig() {
        return app.getSharedPreferences("mcs_config", Context.MODE_PRIVATE);
    }

    /**
     * saveConversation throws IllegalStateException when no user is signed in, so a sign-in must
     * come first. A new object has id 0 and is always inserted as a new row.
     */
    private JXConversation stored(JXMessage.ChatType chatType, String suborgId) {
        JXConversation conversation = new JXConversation(chatType, suborgId);
        conversation.setSubject("客服" + suborgId);
        JXImManager.Conversation.getInstance().saveConversation(conversation);
        return conversation;
    }

    @Test
    public void theFloatButtonsCustomerIsSignedInAndGetsTheTradersConversation() {
        // Signing in with a customer JSON stores MD5.hex of that exact JSON text under appKey +
        // "mcs_cid".
        JXInitActivity chat = customerService("token", "t1", "customer", "{\"name\":\"c1\"}", "getNetIp", "ip-1");
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_actionTitle)).getText().toString());
        String cid = MD5.hex("{\"name\":\"c1\"}");
        assertEquals(cid, mcsConfig().getString(appKey + "mcs_cid", null));

        // from the list: that trader's conversation, returned to the caller
        JXInitActivity other = customerService(JXInitActivity.EXTRA_SUBORG_ID_KEY, "s2");
        ShadowActivity result = shadowOf(other);
        assertEquals(Activity.RESULT_OK, result.getResultCode());
        assertEquals("s2", result.getResultIntent().getStringExtra(JXInitActivity.EXTRA_SUBORG_ID_KEY));

        // the list reads the account written to mcs_config and the user's own store
        assertEquals(Arrays.asList("在线客服|", "s2|"), rows(conversationList()));
        // A second customer signs in as a different user, so the list loses the "s2" row that was
        // stored under the first one.
        customerService("token", "t2", "customer", "{\"name\":\"c2\"}");
        assertEquals(Arrays.asList("在线客服|"), rows(conversationList()));
    }

    @Test
    public void theListRefreshesOnNewMessagesAndWhenItsListenerIsTold() {
        customerService();
        JXConversationActivity list = conversationList();
        assertEquals(Arrays.asList("在线客服|"), rows(list));

        // A CUSTOMER_SERVICE text without a type attribute shows up once the main looper has been
        // idled.
        serverDelivers(JXMessage.ChatType.CUSTOMER_SERVICE, JXMessage.Type.TEXT, "s5", "你好", null);
        assertEquals(Arrays.asList("在线客服|", "客服s5|你好"), rows(list));

        // a conversation opened elsewhere tells the list's listener
        customerService(JXInitActivity.EXTRA_SUBORG_ID_KEY, "s6");
        assertEquals(Arrays.asList("在线客服|", "客服s5|你好", "s6|"), rows(list));
    }

    @Test
    public void aTappedRowOpensItsConversationForAResultThenTheListRefreshes() {
        customerService();
        JXConversationActivity list = conversationList();
        ListView listView = list.findViewById(R.id.lv_conversations);
        // Tapping row 0 is expected to set the trader config from that row and to start
        // JXInitActivity for a result.
        listView.performItemClick(listView.getAdapter().getView(0, null, listView), 0, 0);

        JXTraderConfig trader = JXImManager.Config.getInstance().getTraderConfig();
        assertEquals("在线客服", trader.getName());
        ShadowActivity.IntentForResult opened = shadowOf(list).getNextStartedActivityForResult();
        assertEquals(JXInitActivity.class.getName(), opened.intent.getComponent().getClassName());
        assertEquals(trader.getSuborgId(), opened.intent.getStringExtra(JXInitActivity.EXTRA_SUBORG_ID_KEY));

        JXInitActivity chat = start(JXInitActivity.class, opened.intent);
        assertEquals("在线客服", ((TextView) chat.findViewById(R.id.tv_actionTitle)).getText().toString());
        assertFalse(chat.isFinishing());
        // Stored after the chat opened, so the "客服s8|" row can only appear through the refresh
        // that receiveResult triggers.
        stored(JXMessage.ChatType.CUSTOMER_SERVICE, "s8");
        shadowOf(list).receiveResult(opened.intent, shadowOf(chat).getResultCode(), shadowOf(chat).getResultIntent());
        assertEquals(Arrays.asList("在线客服|", "客服s8|"), rows(list));

        list.findViewById(R.id.iv_left).performClick();
        assertTrue(list.isFinishing());
    }

    @Test
    public void onlyCustomerServiceConversationsAreListedOnceEach() {
        customerService();
        // Two separate objects with the same chat type and id give two rows in the store; the list
        // must still show "s3" once, and the CHAT conversation not at all.
        stored(JXMessage.ChatType.CUSTOMER_SERVICE, "s3");
        stored(JXMessage.ChatType.CUSTOMER_SERVICE, "s3");
        stored(JXMessage.ChatType.CHAT, "s4");
        JXConversationActivity list = conversationList();
        assertEquals(Arrays.asList("在线客服|", "客服s3|"), rows(list));

        // A CHAT message updates the store and tells the listeners, but the list rows must stay
        // the same.
        serverDelivers(JXMessage.ChatType.CHAT, JXMessage.Type.TEXT, "s9", "hi", null);
        assertEquals(Arrays.asList("在线客服|", "客服s3|"), rows(list));
    }

    @Test
    public void endAndEvaluationMessagesRefreshTheList100msLater() {
        customerService();
        JXConversationActivity list = conversationList();

        // With type attribute "E" the refresh is posted 100 ms later, so it is not visible
        // straight after the plain idle.
        serverDelivers(JXMessage.ChatType.CUSTOMER_SERVICE, JXMessage.Type.TEXT, "s5", "会话结束", "E");
        assertEquals(Arrays.asList("在线客服|"), rows(list));
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("在线客服|", "客服s5|会话结束"), rows(list));

        // An EVALUATION message is delayed the same way, even though its type attribute is "X".
        serverDelivers(JXMessage.ChatType.CUSTOMER_SERVICE, JXMessage.Type.EVALUATION, "s6", "请评价", "X");
        assertEquals(2, rows(list).size());
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("在线客服|", "客服s5|会话结束", "客服s6|请评价"), rows(list));
    }

    @Test
    public void withACidTheListTakesTheShortTokensUserOnlyWhenItWasSavedForThatCid() {
        // Two users' stores: "saved-user" holds s1 and MD5.hex("cid-1") holds s2; no sign-in
        // screen runs, so no "在线客服" row appears.
        JXImManager.McsUser.getInstance().initDbWithUsername("saved-user");
        stored(JXMessage.ChatType.CUSTOMER_SERVICE, "s1");
        JXImManager.McsUser.getInstance().initDbWithUsername(MD5.hex("cid-1"));
        stored(JXMessage.ChatType.CUSTOMER_SERVICE, "s2");
        JXAccountHelper.setCustomerConfigCid("cid-1");
        // The short token is Base64 of appKey + "#" + user name. It applies only while the saved
        // mcs_cid matches the configured cid "cid-1".
        mcsConfig().edit().putBoolean(appKey + "hasShortToken", true).putString(appKey + "mcs_cid", "cid-1")
                .putString(appKey + "_mcs_short_token", Base64.encode(appKey + "#saved-user")).commit();
        assertEquals(Arrays.asList("客服s1|"), rows(conversationList()));

        // Once the saved cid differs, the list uses the user named after MD5.hex of the configured
        // cid and shows s2.
        mcsConfig().edit().putString(appKey + "mcs_cid", "cid-0").commit();
        assertEquals(Arrays.asList("客服s2|"), rows(conversationList()));
    }

    @Test
    public void theGifPageLoadsItsUrlARelativeOneUnderTheRobotHost() {
        JXGifWebViewActivity relative = start(JXGifWebViewActivity.class,
                new Intent(app, JXGifWebViewActivity.class).putExtra("gifUrl", "/gif/wave.gif"));
        assertEquals("http://robot.example/gif/wave.gif", shadowOf((WebView) relative.findViewById(R.id.wv_gif)).getLastLoadedUrl());

        JXGifWebViewActivity absolute = start(JXGifWebViewActivity.class,
                new Intent(app, JXGifWebViewActivity.class).putExtra("gifUrl", "https://gif.example/a.gif"));
        assertEquals("https://gif.example/a.gif", shadowOf((WebView) absolute.findViewById(R.id.wv_gif)).getLastLoadedUrl());
    }
}
