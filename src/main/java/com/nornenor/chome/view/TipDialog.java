/*
 * Shows a prompt with a title, a message and one or two buttons, and passes button taps to a
 * TipSureListener. The shorter constructors only fill in button labels and call the seven-argument
 * one. That constructor picks the layout by the cancelable flag, binds the views, hides the cancel
 * button and gap when the cancel label is empty, and sizes the window to its content. A listener
 * set through setSureListener decides what onClick does, and every tap is reported to the
 * analytics tracker.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TipDialog extends Dialog implements View.OnClickListener {
    TextView tvTitle;
    TextView tvContent;
    View divHorizontal;
    TextView tipCancel;
    View btnGap;
    TextView tipSure;
    TextView ungrade;
    private TipSureListener mTipSureListener;
    protected Activity mContext;
    /**
     * Boxed copy of the cancelable flag, set once in the constructor; onClick reads it to keep a
     * non-cancelable dialog open after sure.
     */
    private Boolean mCancelable;

    public TipDialog(Activity context, String title, String content, boolean cancelable,String sureContent) {
        this(context, title, content, "", "残忍拒绝", sureContent, cancelable);
    }

    public TipDialog(Activity context, String title, String content, String notice, boolean cancelable) {
        this(context, title, content, notice, "取消", "确认", cancelable);
    }

    /**
     * Takes the same values as the main constructor with sure before cancelable and cancel last;
     * it only reorders them.
     */
    public TipDialog(Activity context, String title, String content, String notice, String sure, boolean cancelable, String cancel) {
        this(context, title, content, notice, cancel, sure, cancelable);
    }

    // notice is not shown by this dialog
    public TipDialog(Activity activity, String title, String content, String notice, String cancelContent, String sureContent, boolean cancelable) {
        super(activity, R.style.Dialog);
        mCancelable = cancelable;
        Window window = getWindow();
        // The non-cancelable layout must also hold a view with id ungrade, because the else branch
        // below looks it up and attaches the click listener without a null check.
        if (mCancelable) {
            window.setContentView(R.layout.dialog_tip);
        } else {
            window.setContentView(R.layout.dialog_tip_view);
        }
        tvTitle = window.findViewById(R.id.tv_title);
        tvContent = window.findViewById(R.id.tv_content);
        divHorizontal = window.findViewById(R.id.div_horizontal);
        tipCancel = window.findViewById(R.id.tip_cancel);
        btnGap = window.findViewById(R.id.btn_gap);
        RelativeLayout rl = window.findViewById(R.id.rl);
        Log.i("tag", "TipDialog: " + rl.getWidth() + "===" + rl.getHeight());
        tipSure = window.findViewById(R.id.tip_sure);
        mContext = activity;
        tvTitle.setText(title);
        tvContent.setText(content);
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
        // Wrapping both dimensions makes the window take the size of its content.
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        this.getWindow().setAttributes(params);
        // Cancelable mode lets back and outside taps close the dialog; otherwise the cancel button
        // is hidden and the ungrade view takes its place as an exit.
        if (cancelable) {
            tipCancel.setVisibility(View.VISIBLE);
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            ungrade = window.findViewById(R.id.ungrade);
            ungrade.setOnClickListener(this);
            tipCancel.setVisibility(View.GONE);
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    public TipDialog setSureListener(TipSureListener listener) {
        this.mTipSureListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener, any of the buttons simply closes the dialog.
        if (mTipSureListener == null) {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.tip_sure) {
            mTipSureListener.onSure();
            // A non-cancelable dialog stays on screen after sure, so the listener must dismiss it
            // or the user must tap the ungrade view.
            if (mCancelable) {
                dismiss();
            }
        } else if (v.getId() == R.id.tip_cancel) {
            mTipSureListener.onCancel();
            dismiss();
        } else if (v.getId() == R.id.ungrade) {
            mTipSureListener.onFinish();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    /**
     * Divides by screen density and adds 0.5 before truncating, which rounds to the nearest value:
     * at density 3.0, 100 px gives 33.33 + 0.5 = 33.83, cast to 33.
     */
    public static int px2dip(Context context, float px) {
        float density = context.getResources().getDisplayMetrics().density;
        return (int) (px / density + 0.5F);
    }

    public interface TipSureListener {
        void onSure();

        void onCancel();

        void onFinish();
    }

    /**
     * This is an inner, non-static class, so it must be created through a dialog instance
     * (dialog.new TipSureAdapterListener()). Its empty methods let a caller override only the
     * callbacks it needs.
     */
    public class TipSureAdapterListener implements TipSureListener {
        @Override
        public void onSure() {
        }

        @Override
        public void onCancel() {
        }

        @Override
        public void onFinish() {
        }
    }
}
