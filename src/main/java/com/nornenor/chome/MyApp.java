/*
 * Sets up process-wide services when the app starts and manages a floating button that follows the
 * user from page to page. onCreate reads the saved environment number into Const.ENV, registers
 * with the WeChat SDK, resets the resource configuration to defaults, installs this object as the
 * default uncaught-exception handler and starts the analytics SDK. Pages call ShowingFloat,
 * initLifeCycle and closeFloatButton to show, move and hide a FloatButton kept in fields; a tap on
 * it opens JXInitActivity with the stored token and customer data. GetNetIp fetches an IP string
 * from a remote lookup for that tap.
 */
package com.nornenor.chome;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.alibaba.fastjson.JSONException;
import com.quavenia.ui.view.JXInitActivity;
import com.nornenor.chome.common.Const;
import com.quavenia.ui.utils.LogUtils;
import com.nornenor.chome.util.SPUtils;
import com.nornenor.chome.view.FloatButton;
import com.quavenia.ui.utils.CommonUtil;
import com.rich.oauth.core.RichAuth;
import com.sensorsdata.analytics.android.sdk.SAConfigOptions;
import com.sensorsdata.analytics.android.sdk.SensorsDataAPI;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.xutils.x;

public class MyApp extends Application implements Thread.UncaughtExceptionHandler {
    public static Boolean isHAsale;
    public static String time;
    public static String timeHAsale;
    public static String timeHAclaims;
    public static String timeHAvisit;
    public static String timeHAlogin;
    public static String timeHApolicy;
    public static String timeHAenjoy;
    /**
     * Static reference to the application, set at the start of onCreate; it is null before then.
     */
    public static Context context;
    private IWXAPI api;
    public static int lastX, lastY;
    private static Map<String,Object> map;
    /**
     * Builds the map on the first call and returns that same instance afterwards, so callers never
     * get null.
     */
    public static Map<String, Object> getMap() {
        if (map!=null){
            return map;
        }else {
            map = new HashMap<>();
            return map;
        }
    }
    @Override
    public void onCreate() {
        super.onCreate();
        context = this;
        // HideActivity saves "env" and then kills the process, so this read on the next start is
        // where a chosen environment takes effect; with nothing saved, Const.ENV keeps its
        // compiled default.
        Const.ENV = SPUtils.getInstance("HAn").getInt("env", Const.ENV);
        x.Ext.setDebug(true);
        // Set to true on every process start; SplashActivity sets the same flag again.
        SPUtils.getInstance("HAn").put(Const.FIRST_LOADING,true);
        RichAuth.getInstance().init(this, "YOUR_RICHAUTH_APP_ID");
        final IWXAPI msgApi = WXAPIFactory.createWXAPI(this, Const.WEIXIN_APPKEY, true);
        msgApi.registerApp(Const.WEIXIN_APPKEY);

        // 以默认配置更新资源
        Resources resources = super.getResources();
        Configuration configuration = new Configuration();
        // setToDefaults followed by updateConfiguration makes the app's resources use default
        // settings, such as a font scale of 1, instead of the device's own.
        configuration.setToDefaults();
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());

        regToWx();
        // The handler is installed only here, so an exception thrown earlier in onCreate still
        // reaches whichever handler was set before.
        this.setDefaultHandler();

        /**
         * Configuration sensors Data
         */
        final SAConfigOptions options = new SAConfigOptions(SENSORS_SERVER_URL);
        // 15：开启全部自动采集事件类型
        options.setAutoTrackEventType(15).enableLog(true);
        SensorsDataAPI.startWithConfigOptions(this,options);
    }


    /**
     * 设置默认异常处理器
     */
    private void setDefaultHandler() {
        //把自己设置为系统的异常处理器
        Thread.setDefaultUncaughtExceptionHandler(this);
    }

    @Override
    public void uncaughtException(Thread t, Throwable e) {
        StackTraceElement[] elements = e.getStackTrace();
        String stackTrace = "";
        for (StackTraceElement element : elements) {
            stackTrace += element.toString() + "\n";
        }
        // 将异常堆栈信息写入日志文件
        stackTrace = Base64.encodeToString(stackTrace.getBytes(), Base64.NO_WRAP);
        // The Base64 step above turns the multi-line trace into one unbroken token, so excp is a
        // single line holding the thread name, e.toString() and the encoded frames; only e's own
        // frames are included, not those of its cause.
        String excp = "Exception: Thread=" + t.getName() + ", arg1=" + e + ", " + stackTrace;
        com.quavenia.ui.utils.LogUtils.e("testLog", excp);
        CommonUtil.printLog(excp);
        // The log writer is closed before the process is killed on the next line, since nothing
        // after killProcess can be relied on to run.
        CommonUtil.closeLogWriter();
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(0);
    }
    /**
     * Creates a second IWXAPI with APP_ID, registers it, and keeps it in api so the receiver below
     * can register again whenever the refresh broadcast arrives; the receiver is registered on the
     * application for the life of the process.
     */
    private void regToWx() {
        //通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(this, APP_ID, true);

        //将应用的appId注册到微信
        api.registerApp(APP_ID);

        //动态监听微信启动广播进行注册到微信
        registerReceiver(new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                // The broadcast is first handed to the analytics push helper, then the app is
                // registered again.
                PushAutoTrackHelper.onBroadcastReceiver(this,context,intent);
                // 将该app注册到微信
                api.registerApp(APP_ID);
            }
        }, new IntentFilter("com.tencent.mm.plugin.openapi.Intent.ACTION_REFRESH_WXAPP"));
    }

    //微信APPID
    private static final String APP_ID = "YOUR_WX_APP_ID";

    // 设置悬浮按钮默认位置
    public void initLifeCycle(final Activity mActivity) {
        // lastX and lastY are recomputed on each call: on a 1080x1920 screen lastX = 1080 - 200 =
        // 880 and lastY = 1920 * 1 / 4 = 480. They reach the button only through layoutParams,
        // which is built once below, so only the first call's values set its position.
        DisplayMetrics dm = mActivity.getResources().getDisplayMetrics();
        lastX = dm.widthPixels - 200;
        lastY = dm.heightPixels * 1 / 4;

        // Updated on every call so a later tap starts from the latest page passed in; being weak,
        // it does not keep a finished page alive.
        floatActivity = new WeakReference<>(mActivity);
        // A new button is built when none was made yet, when the weak reference was cleared, or
        // when the field is null; it takes the application context so it is not bound to one page.
        if (buttonRef == null || buttonRef.get() == null || button == null) {
            button = new FloatButton(mActivity.getApplicationContext()) {
                @Override
                public void onClick(View v) {
                    // The button goes from page to page: a tap starts from the page it is on now.
                    Activity currentActivity = floatActivity.get();
                    // Customer data and token are read, decrypted, from the "HAn" store at tap
                    // time, so the launched page gets the values current at that moment.
                    String customer = SPUtils.getInstance("HAn").getStringAndDecrypt(Const.CUSTOMERDATA);
                    String token = SPUtils.getInstance("HAn").getStringAndDecrypt(Const.HSAL_TOKEN);
                    Thread thread = new Thread(new Runnable() {
                        @Override
                        public void run() {
                            netIp = GetNetIp();
                        }
                    });
                    thread.start();
                    if (currentActivity==null){
                        Log.i("TAG", "onClick: =====");
                    }
                    Intent myintent = new Intent(currentActivity, JXInitActivity.class);
                    myintent.putExtra("token",token);
                    myintent.putExtra("customer",customer);
                    myintent.putExtra("getNetIp",netIp);
                    currentActivity.startActivity(myintent);
                    SensorsDataAutoTrackHelper.trackViewOnClick(v);
                }
            };
            // buttonRef tracks the same button; closeFloatButton may later point it at the view it
            // finds in a page.
            buttonRef = new WeakReference<>(button);
        } else {
            button = buttonRef.get();
            // 已在前一个页面上: 先取下, 再放到这个页面
            button.dismiss();
        }

         // Created only once; the 192x192 size overrides the WRAP_CONTENT given to the
         // constructor, and the margins put the button's top-left corner at (lastX, lastY).
         if (layoutParams == null) {
            layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = lastY;
            layoutParams.leftMargin = lastX;
            layoutParams.width = 192;
            layoutParams.height = 192;
        }
        button.show(mActivity, layoutParams);
    }
    private FrameLayout.LayoutParams layoutParams;
    private String netIp;

    /**
     * If the page already holds a view with id float_button it is only made visible again;
     * otherwise initLifeCycle attaches the button to this page.
     */
    public void ShowingFloat(Activity mActivity) {
        FloatButton floatButton = mActivity.findViewById(R.id.float_button);
        if (floatButton != null) {
            floatButton.setVisibility(View.VISIBLE);
        } else {
            initLifeCycle(mActivity);
        }
    }

    public void closeFloatButton(Activity mActivity) {
        // Hides the button this page holds; a page without one is left as it is.
        if (mActivity.findViewById(R.id.float_button) != null) {
            FloatButton floatButton = mActivity.findViewById(R.id.float_button);
            floatButton.setVisibility(View.GONE);
            // buttonRef now points at the hidden view, so the next initLifeCycle takes this
            // instance, dismisses it and shows it on its new page.
            buttonRef = new WeakReference<>(floatButton);
            floatButton = buttonRef.get();
        }
    }
    private WeakReference<FloatButton> buttonRef;
    private WeakReference<Activity> floatActivity;
    FloatButton button;

    private static final String SENSORS_SERVER_URL = "http://analytics.example:8106/sa?project=production";

    /**
     * Does network I/O on the calling thread, which is why the button tap runs it on a worker
     * thread. On HTTP 200 it returns the "cip" value from the first {...} span of the body, or
     * null when there is no such span or parsing fails; on any other status or an I/O error it
     * returns "none".
     */
    public static String GetNetIp() {
        String ip = "";
        HttpURLConnection connection = null;
        try {
            //根据上面的接口得到网页源代码
            URL url = new URL("http://pv.sohu.com/cityjson?ie=utf-8");
            connection = (HttpURLConnection) url.openConnection();
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                InputStream inputStream = connection.getInputStream();
                //使用输入流读取内容
                BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(inputStream, "utf-8"));
                String line;

                StringBuilder response = new StringBuilder();
                while ((line = bufferedReader.readLine()) != null) {
                    response.append(line + "\n");
                }
                inputStream.close();
                //截取网页源代码中的JSON部分
                int start = response.indexOf("{"), end = response.indexOf("}");
                // If '{' is at index 19 and the first '}' at 60, substring(19, 61) keeps both
                // braces; a body with no '{', or with '}' before '{', gives null. Nested braces
                // are cut at the first '}'.
                String retStr = start >= 0 && end > start ? response.substring(start, end + 1) : null;
                String cip = null;
                if (null != retStr) {
                    try {
                        // optString gives an empty string, not null, when "cip" is missing.
                        cip = new JSONObject(retStr).optString("cip");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    } catch (org.json.JSONException e) {
                        e.printStackTrace();
                    }
                }
                //返回IP
                return cip;
            }
        } catch (MalformedURLException exception) {
            exception.printStackTrace();
        } catch (IOException exception) {
            exception.printStackTrace();
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        // ip still holds the "" it started with whenever the 200 branch did not return, so those
        // paths report "none".
        if (ip == ""){
            ip = "none";
        }
        return ip;
    }
}
