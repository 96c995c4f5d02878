/*
 * Starts the app's other screens one at a time under Robolectric: splash against a local HTTPS
 * server, the encryption round trip, the hidden environment switcher, the ShanYan buttons and
 * WXPayEntryActivity. Screens started through start() are collected in started and torn down in
 * tearDown. tearDown also clears the "HAn" preferences and resets Const.ENV to 3, since the
 * environment test changes both.
 */
package com.nornenor.chome.activity;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenor.chome.LocalServer;
import com.nornenor.chome.MainActivity;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

import static com.nornenor.chome.SignInTest.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Only screens made by start(); screens built directly in a test are not closed here.
     */
    private final List<ActivityController<? extends Activity>> started = new ArrayList<>();

    @After
    public void tearDown() {
        // BaseActivity watches for screenshots from resume to stop: stop each screen again
        for (ActivityController<? extends Activity> controller : started) {
            controller.pause().stop().destroy();
        }
        SPUtils.getInstance("HAn").clear();
        Const.ENV = 3;
    }

    @Test
    public void splashSetsTheFirstLoadingFlagAndLogsItsRequest() throws Exception {
        // Set to false first, so the true read at the end shows that splash set the flag.
        SPUtils.getInstance("HAn").put(Const.FIRST_LOADING, false);
        MockWebServer server = LocalServer.https();
        try {
            server.enqueue(new MockResponse().setBody("pong"));
            start(SplashActivity.class, null);
            // Waits for the log line that ends with the server's body "pong", which shows the
            // response was read.
            waitUntil(() -> ShadowLog.getLogsForTag("chome").stream().anyMatch(l -> l.msg.equals("haslLogcat responsepong")));
            RecordedRequest request = server.takeRequest(); // over HTTP/2: the host is the :authority
            // Method, authority and path are checked as one string, so a mismatch shows all three.
            assertEquals("GET api.example /test", request.getMethod() + " " + request.getHeader(":authority") + " " + request.getPath());
        } finally {
            server.shutdown();
        }
        assertTrue(SPUtils.getInstance("HAn").getBoolean(Const.FIRST_LOADING));
    }

    @Test
    public void encryptionEncryptsTheTypedTextAndDecryptsItBack() {
        // Built directly rather than through start(), so tearDown does not close it.
        EncryptionActivity activity = Robolectric.buildActivity(EncryptionActivity.class).setup().get();
        TextView en = activity.findViewById(R.id.en_show);
        TextView de = activity.findViewById(R.id.de_show);
        // decrypt before encrypt: nothing to decrypt, the screen stays as it is
        activity.findViewById(R.id.button_de).performClick();
        assertEquals("", de.getText().toString());

        ((EditText) activity.findViewById(R.id.editText)).setText("保单 A-123");
        activity.findViewById(R.id.button_en).performClick();
        assertFalse(en.getText().toString().isEmpty());
        assertFalse(en.getText().toString().contains("A-123"));
        activity.findViewById(R.id.button_de).performClick();
        assertEquals("保单 A-123", de.getText().toString());
    }

    @Test
    public void eachHideButtonClearsStoresItsEnvAndRelaunchesIntoIt() throws Exception {
        // Read before any button is clicked; each row's suffix is appended to it, e.g.
        // R.id.button1 stores env 2 and expects release + "/test".
        String release = Const.Config.getPath();
        // Rows are {button id, env stored in "env", path suffix}; env 3 and 6 add no suffix.
        Object[][] buttons = {{R.id.button, 1, "/dev"}, {R.id.button1, 2, "/test"}, {R.id.button2, 4, "/grey"},
                {R.id.button3, 3, ""}, {R.id.butt, 6, ""}, {R.id.wechat_uat, 7, "/test"}};
        for (Object[] button : buttons) {
            HideActivity activity = start(HideActivity.class, null);
            // Customer data and a cache file are seeded on each pass, so each button is shown to
            // clear both.
            SPUtils.getInstance("HAn").put(Const.CUSTOMERDATA, "customer");
            File cached = new File(app.getCacheDir(), "page.cache");
            assertTrue(cached.createNewFile());

            activity.findViewById((Integer) button[0]).performClick();
            assertFalse(SPUtils.getInstance("HAn").contains(Const.CUSTOMERDATA));
            assertFalse(cached.exists());
            assertEquals(button[1], SPUtils.getInstance("HAn").getInt("env"));
            Intent relaunch = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
            // Masked test: only the CLEAR_TOP bit has to be set, whatever other flags go with it.
            assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // the relaunched process starts MyApp again
            ((MyApp) app).onCreate();
            assertEquals(button[1], Const.ENV);
            assertEquals(release + button[2], Const.Config.getPath());
        }
    }

    @Test
    public void shanYanButtonsAreClickable() {
        // newIntent after setup delivers a second intent to the running screen.
        ShanYanActivity activity = Robolectric.buildActivity(ShanYanActivity.class).setup().newIntent(new Intent()).get();
        for (int id : new int[]{R.id.button_start, R.id.button_close, R.id.button_check}) {
            // performClick returns true only when a click listener is set, so each button must
            // have one.
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    @Test
    public void wxPayEntryOpensFromOutsideAsABaseScreen() throws Exception {
        WXPayEntryActivity activity = start(WXPayEntryActivity.class, new Intent());
        assertFalse(activity.isFinishing());
        PackageManager pm = app.getPackageManager();
        // exported must be true so WXPayEntryActivity can be started from outside the app.
        assertTrue(pm.getActivityInfo(new ComponentName(app, WXPayEntryActivity.class), 0).exported);
        for (Class<?> screen : new Class<?>[]{SplashActivity.class, EncryptionActivity.class, HideActivity.class, ShanYanActivity.class}) {
            // getActivityInfo throws NameNotFoundException for an undeclared screen, so this loop
            // checks that each screen is declared.
            pm.getActivityInfo(new ComponentName(app, screen), 0);
        }
    }

    private <T extends Activity> T start(Class<T> screen, Intent intent) {
        // setup() leaves the screen resumed, and the controller is kept for tearDown.
        ActivityController<T> controller = Robolectric.buildActivity(screen, intent).setup();
        started.add(controller);
        return controller.get();
    }

}
