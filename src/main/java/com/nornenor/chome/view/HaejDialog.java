/*
 * Confirmation dialog with a title, a message and one or two buttons, reporting the choice through
 * TipSureListener and recording each button click with the Sensors Data auto-track helper.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.nornenor.chome.R;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;

public class HaejDialog extends Dialog implements View.OnClickListener {

    protected Activity mContext;

    TextView tvTitle;
    TextView tvContent;
    View btnGap;
    TextView tipCancel;
    View divHorizontal;

    TextView tipSure;
    private TipSureListener mTipSureListener;

    /**
     * Uses the default cancel and confirm labels.
     */
    public HaejDialog(Activity context, String title, String message, String content,
                      boolean canCansel) {
        this(context, title, message, content, "取消", "确认", canCansel);
    }

    public HaejDialog(Activity context, String title, String message, boolean canCansel) {
        this(context, title, message, "", "取消", "确认", canCansel);
    }

    public HaejDialog(Activity context, String title, String message, String content, String sureTitle,
                      boolean canCansel) {
        this(context, title, message, content, "取消", sureTitle, canCansel);
    }

    /**
     * Main constructor that the others chain into; the cancel label decides between one and two
     * buttons.
     */
    public HaejDialog(Activity context, String title, String message, String content, String cancelTitle,
                      String sureTitle, boolean canCansel) {
        super(context, R.style.Dialog);
        //初始化内容区域
        Window window = getWindow();
        window.setContentView(R.layout.dialog_tip);
        tvTitle = window.findViewById(R.id.tv_title);
        tvContent = window.findViewById(R.id.tv_content);
        divHorizontal = window.findViewById(R.id.div_horizontal);
        tipCancel = window.findViewById(R.id.tip_cancel);
        btnGap = window.findViewById(R.id.btn_gap);
        tipSure = window.findViewById(R.id.tip_sure);

        mContext = context;
        //初始化数据区域
        tvTitle.setText(title);
        tvContent.setText(message);
        tipCancel.setOnClickListener(this);
        tipSure.setOnClickListener(this);
        // An empty or null cancelTitle hides the cancel button and its gap, and gives the confirm
        // button the single-button background.
        if (TextUtils.isEmpty(cancelTitle)) {
            tipCancel.setVisibility(View.GONE);
            btnGap.setVisibility(View.GONE);
            //只显示确认按钮
            tipSure.setText(sureTitle);
            tipSure.setBackgroundResource(R.drawable.selector_dialog_click_sure_one);
        } else {
            tipCancel.setText(cancelTitle);
            tipSure.setText(sureTitle);
        }
        // Wrap-content width and height size the window to its layout.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        params.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        getWindow().setAttributes(params);
        // 是否可取消
        if (canCansel){
            setCancelable(true);
            setCanceledOnTouchOutside(true);
        } else {
            setCancelable(false);
            setCanceledOnTouchOutside(false);
        }
    }

    /**
     * Returns this for chaining, e.g. new HaejDialog(...).setSureListener(l).show().
     */
    public HaejDialog setSureListener(TipSureListener listener) {
        this.mTipSureListener = listener;

        return this;
    }

    @Override
    public void onClick(View v) {
        // With no listener a click is only tracked, and neither button closes the dialog.
        if (mTipSureListener==null){
            SensorsDataAutoTrackHelper.trackViewOnClick(v);
            return;
        }
        // The callback runs before dismiss, so it sees the dialog still showing.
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
    }
    /**
     * No-op callbacks, so a subclass can override just one; as a non-static inner class it needs
     * an enclosing dialog, e.g. dialog.new TipSureAdapterListener().
     */
    public class TipSureAdapterListener implements TipSureListener{

        @Override
        public void onSure() {

        }

        @Override
        public void onCancel() {

        }
    }

}
