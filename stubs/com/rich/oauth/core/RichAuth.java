// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
// A plain stand-in of a sign-in service: it answers from the device's SIM operator and makes its
// own token; it reaches no carrier gateway.
package com.rich.oauth.core;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rich.oauth.callback.PreLoginCallback;
import com.rich.oauth.callback.TokenCallback;
import com.rich.oauth.util.RichLogUtil;
import com.rich.oauth.util.SHA256Util;
import com.rich.oauth.util.TimeUtil;

public class RichAuth {

    private static final RichAuth INSTANCE = new RichAuth();

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private String appId;
    private Dialog oauthDialog;

    private RichAuth() {
    }

    public static RichAuth getInstance() {
        return INSTANCE;
    }

    public void init(Context context, String appId) {
        this.appId = appId;
        RichLogUtil.e("init " + appId);
    }

    /**
     * "1" mobile, "2" unicom, "3" telecom, from the SIM operator (MCC+MNC); "0" when the SIM has
     * none of them or there is no SIM.
     */
    public String getOperatorType(Context context) {
        switch (getSimOperator(context)) {
            case "46000":
            case "46002":
            case "46004":
            case "46007":
            case "46008":
                return "1";
            case "46001":
            case "46006":
            case "46009":
                return "2";
            case "46003":
            case "46005":
            case "46011":
                return "3";
            default:
                return "0";
        }
    }

    /**
     * Succeeds when the SIM belongs to one of the three operators; the answer is posted on the
     * main thread.
     */
    public void preLogin(Activity activity, final PreLoginCallback callback) {
        final String operatorType = getOperatorType(activity);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if ("0".equals(operatorType)) {
                    callback.onPreLoginFailure("未检测到可用的运营商SIM卡");
                } else {
                    callback.onPreLoginSuccess();
                }
            }
        });
    }

    /**
     * Shows a plain authorisation page over the activity; its login button answers with a token
     * made from the operator and the time, the back key with onBackPressedListener.
     */
    public void login(final Activity activity, final TokenCallback callback, UIConfigBuild config) {
        final String operatorType = getOperatorType(activity);
        if ("0".equals(operatorType)) {
            callback.onTokenFailureResult("未检测到可用的运营商SIM卡");
            return;
        }
        closeOauthPage();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);
        // 整页: 应用的布局, 下面是登录按钮和"其他方式"
        LinearLayout page = new LinearLayout(activity);
        page.setOrientation(LinearLayout.VERTICAL);
        page.setBackgroundColor(0xFFFFFFFF);
        if (config.authContentView != null) {
            page.addView(config.authContentView, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        Button loginButton = new Button(activity);
        loginButton.setText(config.loginBtnText);
        loginButton.setTextColor(config.loginBtnTextColor);
        if (config.loginBtnBg != 0) {
            loginButton.setBackgroundResource(config.loginBtnBg);
        }
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String carrier = getCarrier(operatorType);
                String time = TimeUtil.getTime();
                String token = carrier + "-" + time + "-"
                        + SHA256Util.getSHA256StrJava(appId + getSimOperator(activity) + time);
                callback.onTokenSuccessResult(token, carrier);
            }
        });
        page.addView(loginButton);
        if (!config.switchIsHide && config.switchText != null) {
            TextView switchView = new TextView(activity);
            switchView.setText(config.switchText);
            switchView.setGravity(Gravity.CENTER);
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOtherLoginWayResult();
                }
            });
            page.addView(switchView);
        }

        dialog.setContentView(page);
        // 返回键和导航栏的返回都算返回
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                if (oauthDialog == dialog) {
                    oauthDialog = null;
                }
                callback.onBackPressedListener();
            }
        });
        oauthDialog = dialog;
        dialog.show();
    }

    public void closeOauthPage() {
        if (oauthDialog != null) {
            oauthDialog.dismiss();
            oauthDialog = null;
        }
    }


    private static String getCarrier(String operatorType) {
        switch (operatorType) {
            case "1":
                return "CM";
            case "2":
                return "CU";
            default:
                return "CT";
        }
    }

    private static String getSimOperator(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String operator = tm.getSimOperator();
        return operator == null ? "" : operator;
    }


}
