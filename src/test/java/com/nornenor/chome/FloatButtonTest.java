/*
 * Each test opens WebviewNoTitleActivity pages on about:blank, reaches their H5Js bridge through
 * the WebView shadow, and calls it as the page script would. It then checks the FloatButton that
 * is added to the window's decor view. Touches are sent straight to the button as MotionEvents,
 * and after each call the main looper is idled so posted work has run before anything is asserted.
 * A MockWebServer answers the network IP lookup that a tap starts.
 */
package com.nornenor.chome;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.nornenor.chome.activity.WebviewNoTitleActivity;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.common.H5Js;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.view.FloatButton;
import com.quavenia.im.chat.common.message.JXConversation;
import com.quavenia.jivesoftware.smack.util.MD5;
import com.quavenia.ui.JXAccountHelper;
import com.quavenia.ui.view.JXConversationActivity;
import com.quavenia.ui.view.JXInitActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * The customer-service float button as the H5 page shows it (H5Js.isShowService → WebviewNoTitleActivity →
 * MyApp.ShowingFloat / closeFloatButton) on a 1080x1920 px screen.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class FloatButtonTest {
    /**
     * Every page a test opens, kept so tearDown can destroy it and no activity outlives its test.
     */
    private final List<ActivityController<WebviewNoTitleActivity>> pages = new ArrayList<>();
    private MockWebServer server;

    @Before
    public void setUp() throws Exception {
        server = new MockWebServer();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                // The body is a JavaScript assignment; the tap test expects GetNetIp to take
                // "net-ip-1", the cip value, from it.
                return new MockResponse().setBody("var returnCitySN = {\"cip\": \"net-ip-1\", \"cname\": \"x\"};");
            }
        });
        server.start();
        // MyApp.GetNetIp asks a fixed outside host: the JVM's proxy setting hands that request to this server
        System.setProperty("http.proxyHost", server.getHostName());
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
    }

    @After
    public void tearDown() throws Exception {
        for (ActivityController<WebviewNoTitleActivity> page : pages) {
            page.destroy();
        }
        // Clearing the proxy properties keeps later tests in this JVM from sending HTTP to a
        // server that is about to shut down.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    private WebviewNoTitleActivity page() {
        ActivityController<WebviewNoTitleActivity> page = Robolectric.buildActivity(WebviewNoTitleActivity.class,
                new Intent().putExtra("url", "about:blank")).setup();
        pages.add(page);
        return page.get();
    }

    /** The page calls window.H5Js.isShowService({data}). */
    private static void pageShowsService(WebviewNoTitleActivity page, String show) {
        // The bridge is fetched from the WebView shadow under the name the activity registered, so
        // the test calls the same object the page script would.
        H5Js h5Js = (H5Js) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface(WebviewNoTitleActivity.JS_NAME);
        // The argument is JSON of the form {"data":"1"}; in these tests "1" shows the button and
        // "0" hides it.
        h5Js.isShowService("{\"data\":\"" + show + "\"}");
        ShadowLooper.idleMainLooper();
    }

    private static FloatButton shownButton(WebviewNoTitleActivity page) {
        pageShowsService(page, "1");
        return page.findViewById(R.id.float_button);
    }

    private static void touch(View view, int action, int x, int y) {
        // Both times and the meta state are 0; recycle returns the event to the pool once the view
        // has handled it.
        MotionEvent event = MotionEvent.obtain(0, 0, action, x, y, 0);
        view.dispatchTouchEvent(event);
        event.recycle();
        ShadowLooper.idleMainLooper();
    }

    private static void drag(View view, int fromX, int fromY, int toX, int toY) {
        touch(view, MotionEvent.ACTION_DOWN, fromX, fromY);
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        // the last move before the finger lifts goes nowhere
        touch(view, MotionEvent.ACTION_MOVE, toX, toY);
        touch(view, MotionEvent.ACTION_UP, toX, toY);
    }

    @Test
    public void thePageShowsAndHidesTheButtonOnTheScreenInFront() throws Exception {
        WebviewNoTitleActivity first = page();
        pageShowsService(first, "0");
        // With the hide value first, no button is added at all, so the lookup finds nothing.
        assertNull(first.findViewById(R.id.float_button));

        FloatButton button = shownButton(first);
        // The button hangs directly on the decor view, not inside the activity's content layout.
        assertSame(first.getWindow().getDecorView(), button.getParent());
        assertEquals(View.VISIBLE, button.getVisibility());
        // 200 px in from the right, a quarter down
        assertEquals(880f, button.getX(), 0);
        assertEquals(480f, button.getY(), 0);

        pageShowsService(first, "0");
        // Hiding leaves the view attached and sets it GONE; showing again makes the same instance
        // VISIBLE.
        assertEquals(View.GONE, button.getVisibility());
        pageShowsService(first, "1");
        assertEquals(View.VISIBLE, button.getVisibility());

        // a second page in front: the same button moves onto it
        WebviewNoTitleActivity second = page();
        assertSame(button, shownButton(second));
        assertSame(second.getWindow().getDecorView(), button.getParent());
        assertNull(first.findViewById(R.id.float_button));
        // the button that moves on keeps no hold on the page it left
        for (Field field : button.getClass().getDeclaredFields()) {
            // Only the FloatButton class's own declared fields are checked, private ones included,
            // not those of its superclasses; each must hold something other than the first
            // activity.
            field.setAccessible(true);
            assertNotSame(first, field.get(button));
        }
    }

    @Test
    public void anIpAnswerWithoutJsonGivesNoIp() {
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return new MockResponse().setBody("<html>busy</html>");
            }
        });
        // The new dispatcher answers the next request; GetNetIp must then return null for a body
        // with no JSON in it.
        assertNull(MyApp.GetNetIp());
    }

    @Test
    public void aDragMovesItAndReleaseSnapsToTheNearerSide350PxFromTopAndBottom() {
        WebviewNoTitleActivity page = page();
        FloatButton button = shownButton(page);
        View left = button.findViewById(R.id.left);
        View right = button.findViewById(R.id.right);

        // From (880, 480) the finger moves 400 px down, so y becomes 880, which lies inside
        // 350..1570 and is kept; the release snaps x to 0 and shows only the left image.
        drag(button, 900, 500, 500, 900);
        assertEquals(0f, button.getX(), 0);
        assertEquals(880f, button.getY(), 0);
        assertEquals(View.VISIBLE, left.getVisibility());
        assertEquals(View.INVISIBLE, right.getVisibility());

        // Here y would go from 880 by -800 to 80, above the 350 px margin, so it is clamped to
        // 350; the release puts x back at 880 on the right.
        drag(button, 100, 900, 700, 100);
        assertEquals(880f, button.getX(), 0);
        assertEquals(350f, button.getY(), 0);
        assertEquals(View.INVISIBLE, left.getVisibility());
        assertEquals(View.VISIBLE, right.getVisibility());

        // y would become 350 + 1500 = 1850, past the bottom limit, so it is clamped to 1920 - 350
        // = 1570.
        drag(button, 900, 400, 900, 1900);
        assertEquals(1920f - 350, button.getY(), 0);
        // a drag is no tap
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aTapSignsInTheCustomerThePageSavedAndEndsOnTheConversationList() throws Exception {
        WebviewNoTitleActivity page = page();
        H5Js h5Js = (H5Js) shadowOf((WebView) page.findViewById(R.id.webview)).getJavascriptInterface(WebviewNoTitleActivity.JS_NAME);
        // The token and the customer JSON are saved through the bridge the way a page does; a tap
        // passes both on as the JXInitActivity extras checked below.
        h5Js.saveData("{\"type\":\"" + Const.HSAL_TOKEN + "\",\"data\":\"token-1\"}");
        h5Js.saveData("{\"type\":\"" + Const.CUSTOMERDATA + "\",\"data\":\"{\\\"name\\\":\\\"c1\\\"}\"}");
        FloatButton button = shownButton(page);

        Intent intent = null;
        // Up to 100 taps, 50 ms apart (about 5 s in all), until an intent carries the IP extra;
        // every one must still target JXInitActivity with the saved token and customer.
        for (int i = 0; i < 100 && (intent == null || intent.getStringExtra("getNetIp") == null); i++) {
            // Down and up at one spot with no move between them make a tap, unlike the drags of
            // the test above.
            touch(button, MotionEvent.ACTION_DOWN, 950, 550);
            touch(button, MotionEvent.ACTION_UP, 950, 550);
            intent = shadowOf(page).getNextStartedActivity();
            assertEquals(JXInitActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals("token-1", intent.getStringExtra("token"));
            assertEquals("{\"name\":\"c1\"}", intent.getStringExtra("customer"));
            // the IP lookup runs beside the tap: a later tap carries its answer
            Thread.sleep(50);
        }
        assertEquals("net-ip-1", intent.getStringExtra("getNetIp"));

        // signed in as that customer, customer service hands on to its conversation list and closes
        ActivityController<JXInitActivity> signIn = Robolectric.buildActivity(JXInitActivity.class, intent).setup();
        // Setting up JXInitActivity with that intent signs in a customer whose config cid is the
        // MD5 hex of the customer JSON string.
        assertEquals(MD5.hex("{\"name\":\"c1\"}"), JXAccountHelper.getCustomerConfigCid());
        assertTrue(signIn.get().isFinishing());
        Intent next = shadowOf(signIn.get()).getNextStartedActivity();
        assertEquals(JXConversationActivity.class.getName(), next.getComponent().getClassName());
        // The conversation list is built from the intent JXInitActivity started, and its first
        // row's subject is checked against the expected text.
        ActivityController<JXConversationActivity> list = Robolectric.buildActivity(JXConversationActivity.class, next).setup();
        ListView rows = list.get().findViewById(R.id.lv_conversations);
        assertEquals("在线客服", ((JXConversation) rows.getAdapter().getItem(0)).getSubject());
        // These two activities are not in pages, so they are destroyed here.
        signIn.destroy();
        list.destroy();
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void setImageAndUpdateStateImageSwitchThePicture() throws Exception {
        WebviewNoTitleActivity page = page();
        FloatButton button = shownButton(page);
        ImageView image = button.findViewById(R.id.image);
        // The first picture Glide puts in is taken as the no-service one; null as the previous
        // value accepts any picture.
        int noService = newPicture(image, null);

        // setImage(false) keeps that picture: after idling, the pixel matches without any wait.
        FloatButton.setImage(false, page);
        ShadowLooper.idleMainLooper();
        assertEquals(noService, picture(image).intValue());

        FloatButton.setImage(true, page);
        // setImage(true) is given up to 5 s to load a different picture.
        int service = newPicture(image, noService);
        assertNotEquals(noService, service);

        FloatButton.UpdateStateImage(false);
        // UpdateStateImage(false) takes no activity and brings back the first picture.
        assertEquals(noService, newPicture(image, service));
    }

    private static Integer picture(ImageView image) {
        Drawable drawable = image.getDrawable();
        // Only a GifDrawable counts as a loaded picture; the pixel at (20, 20) of its first frame
        // tells pictures apart, and any other drawable yields null.
        return drawable instanceof GifDrawable ? ((GifDrawable) drawable).getFirstFrame().getPixel(20, 20) : null;
    }

    /** Waits for Glide to put a picture other than before into the image. */
    private static int newPicture(ImageView image, Integer before) throws InterruptedException {
        // Polls 100 times, 50 ms apart, idling the main looper each round so Glide's main-thread
        // callbacks can set the drawable.
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Integer now = picture(image);
            if (now != null && !now.equals(before)) {
                return now;
            }
            Thread.sleep(50);
        }
        fail("no new picture");
        // fail throws AssertionError, so this return is never reached; it only satisfies the
        // compiler.
        return 0;
    }
}
