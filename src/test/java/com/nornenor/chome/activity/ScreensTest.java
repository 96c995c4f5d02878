package com.nornenor.chome.activity;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenor.chome.MainActivity;
import com.nornenor.chome.MyApp;
import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.nornenor.chome.okhttp.OkHttpManager;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.wxapi.WXPayEntryActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Protocol;
import okhttp3.Response;
import okhttp3.ResponseBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void tearDown() {
        SPUtils.getInstance("HAn").clear();
        Const.ENV = 3;
    }

    @Test
    public void splashSetsTheFirstLoadingFlagAndLogsItsRequest() throws Exception {
        SPUtils.getInstance("HAn").put(Const.FIRST_LOADING, false);
        // The splash asks a coded outside host: the manager's client answers here instead of the network.
        final List<String> asked = new ArrayList<>();
        OkHttpManager manager = OkHttpManager.getInstance(app);
        Field field = OkHttpManager.class.getDeclaredField("okHttpClient");
        field.setAccessible(true);
        Object client = field.get(manager);
        field.set(manager, new OkHttpClient.Builder().addInterceptor(chain -> {
            asked.add(chain.request().url().toString());
            return new Response.Builder().request(chain.request()).protocol(Protocol.HTTP_1_1).code(200)
                    .message("OK").body(ResponseBody.create(null, "pong")).build();
        }).build());
        try {
            Robolectric.buildActivity(SplashActivity.class).setup();
            waitUntil(() -> ShadowLog.getLogsForTag("chome").stream().anyMatch(l -> l.msg.equals("haslLogcat responsepong")));
        } finally {
            field.set(manager, client);
        }
        assertEquals("[https://api.example/test]", asked.toString());
        assertTrue(SPUtils.getInstance("HAn").getBoolean(Const.FIRST_LOADING));
    }

    @Test
    public void encryptionEncryptsTheTypedTextAndDecryptsItBack() {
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
        String release = Const.Config.getPath();
        Object[][] buttons = {{R.id.button, 1, "/dev"}, {R.id.button1, 2, "/test"}, {R.id.button2, 4, "/grey"},
                {R.id.button3, 3, ""}, {R.id.butt, 6, ""}, {R.id.wechat_uat, 7, "/test"}};
        for (Object[] button : buttons) {
            HideActivity activity = Robolectric.buildActivity(HideActivity.class).setup().get();
            SPUtils.getInstance("HAn").put(Const.CUSTOMERDATA, "customer");
            File cached = new File(app.getCacheDir(), "page.cache");
            assertTrue(cached.createNewFile());

            activity.findViewById((Integer) button[0]).performClick();
            assertFalse(SPUtils.getInstance("HAn").contains(Const.CUSTOMERDATA));
            assertFalse(cached.exists());
            assertEquals(button[1], SPUtils.getInstance("HAn").getInt("env"));
            Intent relaunch = shadowOf(activity).getNextStartedActivity();
            assertEquals(MainActivity.class.getName(), relaunch.getComponent().getClassName());
            assertTrue((relaunch.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);

            // the relaunched process starts MyApp again
            ((MyApp) app).onCreate();
            assertEquals(button[1], Const.ENV);
            assertEquals(release + button[2], Const.Config.getPath());
        }
    }

    @Test
    public void shanYanButtonsAreClickable() {
        ShanYanActivity activity = Robolectric.buildActivity(ShanYanActivity.class).setup().newIntent(new Intent()).get();
        for (int id : new int[]{R.id.button_start, R.id.button_close, R.id.button_check}) {
            assertTrue(activity.findViewById(id).performClick());
        }
    }

    @Test
    public void wxPayEntryOpensFromOutsideAsABaseScreen() throws Exception {
        WXPayEntryActivity activity = Robolectric.buildActivity(WXPayEntryActivity.class, new Intent()).setup().get();
        assertFalse(activity.isFinishing());
        PackageManager pm = app.getPackageManager();
        assertTrue(pm.getActivityInfo(new ComponentName(app, WXPayEntryActivity.class), 0).exported);
        for (Class<?> screen : new Class<?>[]{SplashActivity.class, EncryptionActivity.class, HideActivity.class, ShanYanActivity.class}) {
            pm.getActivityInfo(new ComponentName(app, screen), 0);
        }
    }

    static void waitUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertTrue(condition.getAsBoolean());
    }
}
