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
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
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
     * Shows the authorisation page over the activity as the config describes; its login button
     * answers with a token made from the operator and the time.
     */
    public void login(final Activity activity, final TokenCallback callback, UIConfigBuild config) {
        final String operatorType = getOperatorType(activity);
        if ("0".equals(operatorType)) {
            callback.onTokenFailureResult("未检测到可用的运营商SIM卡");
            return;
        }
        closeOauthPage();
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Light_NoTitleBar);

        // 整页一个 FrameLayout：导航栏在顶部，应用的布局盖满整页，logo、号码栏、登录按钮、
        // 其他方式按离页顶的偏移量放在最上面，协议在底部
        FrameLayout page = new FrameLayout(activity);
        page.setBackgroundColor(0xFFFFFFFF);

        // 导航栏
        LinearLayout nav = new LinearLayout(activity);
        nav.setGravity(Gravity.CENTER_VERTICAL);
        nav.setBackgroundColor(config.navBgColor);
        ImageView back = new ImageView(activity);
        if (config.navBack != 0) {
            back.setImageResource(config.navBack);
        }
        back.setScaleType(ImageView.ScaleType.CENTER);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.cancel();
            }
        });
        nav.addView(back, new LinearLayout.LayoutParams(dp(activity, 48), dp(activity, 48)));
        TextView title = new TextView(activity);
        title.setText(config.navText);
        title.setTextSize(18);
        title.setTextColor(0xFF333333);
        nav.addView(title);
        page.addView(nav, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(activity, 48),
                Gravity.TOP));

        if (config.authContentView != null) {
            page.addView(config.authContentView, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        if (config.oauthLogo != 0) {
            ImageView logo = new ImageView(activity);
            logo.setImageResource(config.oauthLogo);
            FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(dp(activity, 72), dp(activity, 72),
                    Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            lp.topMargin = dp(activity, 80);
            page.addView(logo, lp);
        }

        // 号码栏：号码只有运营商网关知道，这里显示SIM卡的运营商名称
        TextView number = new TextView(activity);
        number.setText(getSimOperatorName(activity));
        number.setTextSize(20);
        number.setTextColor(0xFF333333);
        FrameLayout.LayoutParams numberLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        numberLp.topMargin = dp(activity, config.numFieldOffsetY);
        numberLp.leftMargin = dp(activity, config.numberOffsetX);
        page.addView(number, numberLp);

        Button loginButton = new Button(activity);
        loginButton.setText(config.loginBtnText);
        loginButton.setTextColor(config.loginBtnTextColor);
        if (config.loginBtnBg != 0) {
            loginButton.setBackgroundResource(config.loginBtnBg);
        }
        int buttonWidth = config.loginBtnWidth != 0
                ? activity.getResources().getDimensionPixelSize(config.loginBtnWidth)
                : ViewGroup.LayoutParams.MATCH_PARENT;
        int buttonHeight = config.loginBtnHight != 0 ? dp(activity, config.loginBtnHight)
                : ViewGroup.LayoutParams.WRAP_CONTENT;
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(buttonWidth, buttonHeight,
                Gravity.CENTER_HORIZONTAL | Gravity.TOP);
        buttonLp.topMargin = dp(activity, config.logBtnOffsetY);
        buttonLp.leftMargin = dp(activity, config.logBtnMarginLeft);
        buttonLp.rightMargin = dp(activity, config.logBtnMarginRight);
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
        page.addView(loginButton, buttonLp);

        if (config.protocolName != null || config.secondProtocolName != null) {
            SpannableStringBuilder text = new SpannableStringBuilder("登录即同意");
            appendProtocol(text, config.protocolName, config.protocolUrl);
            if (config.protocolName != null && config.secondProtocolName != null) {
                text.append("和");
            }
            appendProtocol(text, config.secondProtocolName, config.secondProtocolUrl);
            text.append("并授权获取本机号码");
            TextView protocol = new TextView(activity);
            protocol.setText(text);
            protocol.setTextSize(12);
            protocol.setTextColor(config.privacyTextColor);
            protocol.setLinkTextColor(config.protocolColor);
            protocol.setMovementMethod(LinkMovementMethod.getInstance());
            FrameLayout.LayoutParams protocolLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);
            protocolLp.bottomMargin = dp(activity, 56);
            protocolLp.leftMargin = dp(activity, 30);
            protocolLp.rightMargin = dp(activity, 30);
            page.addView(protocol, protocolLp);
        }

        if (!config.switchIsHide && config.switchText != null) {
            TextView switchView = new TextView(activity);
            switchView.setText(config.switchText);
            switchView.setTextSize(14);
            if (config.switchTextColor != 0) {
                switchView.setTextColor(activity.getResources().getColor(config.switchTextColor, activity.getTheme()));
            }
            switchView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    callback.onOtherLoginWayResult();
                }
            });
            FrameLayout.LayoutParams switchLp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP);
            switchLp.topMargin = dp(activity, config.logBtnOffsetY + config.loginBtnHight + 12);
            page.addView(switchView, switchLp);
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

    private static void appendProtocol(SpannableStringBuilder text, String name, String url) {
        if (name == null) {
            return;
        }
        int start = text.length();
        text.append("《").append(name).append("》");
        text.setSpan(new URLSpan(url), start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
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

    private static String getSimOperatorName(Context context) {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimOperatorName();
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
