/*
 * Shows a prompt with a title, a message and an editable field prefilled from the message
 * argument, and passes the typed text to a TipSureListener on confirm. The shorter constructors
 * fill in default labels and call the seven-argument one, which binds the views, hides the cancel
 * button and gap for an empty cancel label, and wraps the window to its content. onClick dismisses
 * only after a cancel or a confirm with non-empty text, so an empty field keeps the dialog open.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class TipDialogEdit extends Dialog implements View.OnClickListener {
    TextView tvTitle;
    TextView tvContent;
    View divHorizontal;
    TextView tipCancel;
    View btnGap;
    EditText et_message;
    TextView tipSure;
    private TipSureListener mTipSureListener;
    protected Activity mContext;

    /**
     * Passes an empty string as message, so the field starts blank.
     */
    public TipDialogEdit(Activity context, String title, String content, boolean cancelable) {
        this(context, title, content, "", "取消", "确认", cancelable);
    }

    public TipDialogEdit(Activity context, String title, String content, String message, boolean cancelable) {
        this(context, title, content, message, "取消", "确认", cancelable);
    }

    public TipDialogEdit(Activity context, String title, String content, String message, String sure, boolean cancelable) {
        this(context, title, content, message, "取消", sure, cancelable);
    }

    public TipDialogEdit(Activity activity, String title, String content, String message, String cancelContent, String sureContent, boolean cancelable) {
        super(activity, R.style.Dialog);
        Window window = getWindow();
        window.setContentView(R.layout.dialog_tip_edit);
        tvTitle = window.findViewById(R.id.tv_title);
        tvContent = window.findViewById(R.id.tv_content);
        et_message = window.findViewById(R.id.et_message);
        divHorizontal = window.findViewById(R.id.div_horizontal);
        tipCancel = window.findViewById(R.id.tip_cancel);
        btnGap = window.findViewById(R.id.btn_gap);
        tipSure = window.findViewById(R.id.tip_sure);
        mContext = activity;
        tvTitle.setText(title);
        tvContent.setText(content);
        et_message.setText(message);
        tipCancel.setOnClickListener(this);
        tipSure.setOnClickListener(this);
        // An empty or null cancel label leaves a single button, so the sure button gets the
        // one-button background.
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
        // cancelable only controls back and outside taps; cancelContent alone decides whether the
        // cancel button is shown.
        if (cancelable) {
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    public TipDialogEdit setSureListener(TipSureListener listener) {
        this.mTipSureListener = listener;
        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener, either button just closes the dialog.
        if (mTipSureListener == null) {
            dismiss();
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        if (v.getId() == R.id.tip_sure) {
            // Empty input is ignored: no callback runs and the dialog stays open. Non-empty text
            // is passed together with the EditText itself, so the listener can still reach the
            // field.
            if (!TextUtils.isEmpty(et_message.getText().toString())) {
                mTipSureListener.onSure(et_message.getText().toString(),et_message);
                dismiss();
            }
        } else if (v.getId() == R.id.tip_cancel) {
            mTipSureListener.onCancel();
            dismiss();
        }
        SensorsDataAutoTrackHelper.trackViewOnClick(v);
    }

    public interface TipSureListener {
        void onSure(String string,EditText editText);

        void onCancel();
    }

    /**
     * This is an inner class, so it needs an enclosing dialog instance; its empty methods act as
     * no-op defaults.
     */
    public class TipSureAdapterListener implements TipSureListener {
        @Override
        public void onSure(String string,EditText editText) {
        }

        @Override
        public void onCancel() {
        }

    }
}
