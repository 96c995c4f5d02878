/*
 * Shows a consent dialog whose content text has two clickable ranges, and reports taps on buttons
 * and links to a TipSureListener. The single-argument constructor supplies a fixed title, content
 * and labels and makes the dialog non-cancelable. The main constructor builds a
 * SpannableStringBuilder with color and click spans over the same two ranges, then wires the
 * buttons and sizes the window to its content. Each link tap calls onUrl with that link's index.
 * Only the onSure and onCancel paths dismiss the dialog, and only when a listener is set.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.nornenor.chome.common.Const;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TipPrivacyDialog extends Dialog implements View.OnClickListener {
    TextView tvTitle;
    TextView tvContent;
    View divHorizontal;
    TextView tipCancel;
    View btnGap;
    TextView tipSure;
    private TipSureListener mTipSureListener;
    protected Activity mContext;

    /**
     * Back and outside taps do nothing in this non-cancelable default, so the dialog closes only
     * through a button once a listener is set.
     */
    public TipPrivacyDialog(Activity context) {
        this(context, "服务协议与隐私政策", "感谢您信任并下载使用星禾e家app，依据相关法律法规，我们将在充分保障您的知情权且获得您的明确授权后收集、使用您的个人信息。\n请您务必仔细阅读《星禾服务协议》和《隐私政策》，并确保您已经全部了解关于您个人信息的手机使用规则", "拒绝并关闭", "同意并进入", false);
    }


    public TipPrivacyDialog(Activity activity, String title, String content, String cancelContent, String sureContent, boolean cancelable) {
        super(activity, R.style.Dialog);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_tip_2);
        tvTitle = window.findViewById(R.id.tv_title);
        tvContent = window.findViewById(R.id.tv_content);
        divHorizontal = window.findViewById(R.id.div_horizontal);
        tipCancel = window.findViewById(R.id.tip_cancel);
        btnGap = window.findViewById(R.id.btn_gap);
        tipSure = window.findViewById(R.id.tip_sure);
        mContext = activity;
        tvTitle.setText(title);
        tvContent.setText(content);
        // color and link the two agreement titles at fixed positions in the content
        SpannableStringBuilder style = new SpannableStringBuilder(tvContent.getText());
        // The ranges are end-exclusive, covering characters 71–78 and 80–85. The content must be
        // at least 86 characters long, or setSpan throws IndexOutOfBoundsException.
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f87e3f")), 71, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new ForegroundColorSpan(Color.parseColor("#f87e3f")), 80, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Without LinkMovementMethod the TextView does not pass touches to a ClickableSpan, so the
        // links would not respond.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        style.setSpan(new MyUrlSpan("1"), 71, 79, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        style.setSpan(new MyUrlSpan("2"), 80, 86, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvContent.setText(style);
        // With alpha 00 the highlight is fully transparent, so a tapped link shows no selection
        // background.
        tvContent.setHighlightColor(Color.parseColor("#00ffffff"));
        tipCancel.setOnClickListener(this);
        tipSure.setOnClickListener(this);
        if (TextUtils.isEmpty(cancelContent)) {
            tipCancel.setVisibility(View.GONE);
            btnGap.setVisibility(View.GONE);
            tipSure.setText(sureContent);
            tipSure.setBackgroundResource(R.drawable.selector_dialog_click_sure_one);
        } else {
            tipCancel.setText(cancelContent);
            tipSure.setText(sureContent);
        }
        WindowManager.LayoutParams params = this.getWindow().getAttributes(); //获取对话框当前的参数
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
        if (cancelable) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    public TipPrivacyDialog setSureListener(TipSureListener listener) {
        this.mTipSureListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener, button taps are only tracked and the dialog stays open.
        if (mTipSureListener == null) {
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.tip_sure) {
            mTipSureListener.onSure();
            dismiss();
        } else if (v.getId() == R.id.tip_cancel) {
            mTipSureListener.onCancel();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface TipSureListener {
        void onSure();

        void onCancel();

        void onUrl(String serviceUrl, String privacyUrl,String linkIndex);
    }

    public class TipSureAdapterListener implements TipSureListener {
        @Override
        public void onSure() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onUrl(String serviceUrl, String privacyUrl,String linkIndex) {

        }
    }

    /**
     * The span keeps the index of the link it covers and reads the outer mTipSureListener when
     * tapped. A listener set after construction is therefore still used.
     */
    private class MyUrlSpan extends ClickableSpan {
        String linkIndex;

        public MyUrlSpan( String linkIndex) {

            this.linkIndex = linkIndex;
        }

        @Override
        public void onClick(View widget) {
            if (mTipSureListener != null) {
                // Both links send the same two constants; only linkIndex ("1" or "2") tells them apart.
                mTipSureListener.onUrl(Const.HAEJ_AGREEMENT1,Const.HAEJ_AGREEMENT,linkIndex);
            }
            SensorsDataAutoTrackHelper.trackViewOnClick(widget);
        }

        //去除下划线
        @Override
        public void updateDrawState(TextPaint ds) {
            // super is not called, so only the paint's link color and a cleared underline flag are
            // applied to the span's text.
            ds.setColor(ds.linkColor);
            ds.setUnderlineText(false);
        }
    }

}
