/*
 * Shared parent activity that undoes non-default font scaling, listens for finished screenshots
 * while in the foreground, and offers to share each one from a bottom popup. Between onResume and
 * onStop a ScreenShotFileObserverManager reports screenshot paths. The callback posts each path to
 * the handler, which filters by file suffix and by the last path shown, then calls
 * showPopupwindow. The popup previews the file with Glide, and its two share buttons decode it to
 * a Bitmap and pass it to WxShareUtils.sharePicture with scene 0 or 1. Intents delivered to a
 * running instance go to the push analytics helper in onNewIntent.
 */
package com.nornenor.chome;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.nornenor.chome.screen.ScreenShotFileObserver;
import com.nornenor.chome.screen.ScreenShotFileObserverManager;
import com.nornenor.chome.util.DisplayUtil;
import com.nornenor.chome.util.FileUtil;
import com.nornenor.chome.util.LogUtil;
import com.nornenor.chome.util.WxShareUtils;
import com.sensorsdata.analytics.android.sdk.SensorsDataAutoTrackHelper;
import com.sensorsdata.analytics.android.sdk.aop.push.PushAutoTrackHelper;

import java.io.File;

public class BaseActivity extends Activity {
    /**
     * The one share popup in use: showPopupwindow dismisses any earlier one before creating the
     * next, and onDestroy dismisses it so it does not outlive the activity.
     */
    PopupWindow popupWindow;
    /**
     * Set in onCreate and used for inflating the popup and for Glide loads, so it is null until
     * onCreate has run.
     */
    Context context;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 恢复不跟随系统显示尺寸变化
        DisplayUtil.disabledDisplayDpiChange(getResources());
        // Subclasses such as MainActivity call setContentView again after this, which replaces
        // this layout.
        setContentView(R.layout.activity_base);
        context = this;
    }

    /**
     * 禁止系统字体变大
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // getResources is called only for its side effect: the override below puts a non-default
        // scale back to 1, so a system font scale of 1.3 is undone before the superclass handles
        // the change.
        if (newConfig.fontScale != 1) {
            getResources();
        }
        super.onConfigurationChanged(newConfig);
    }

    /**
     * 禁止系统字体变大
     */
    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Checked on every resources lookup, so a font scale changed in system settings is reset
        // the next time anything reads resources; at scale 1 nothing is updated.
        if (res.getConfiguration().fontScale != 1) {//非默认值
            Configuration newConfig = new Configuration();
            // setToDefaults leaves fontScale at 1, and updateConfiguration applies that with the
            // current display metrics.
            newConfig.setToDefaults();//设置默认
            res.updateConfiguration(newConfig, res.getDisplayMetrics());
        }
        return res;
    }


    @Override
    protected void onResume() {
        // A fresh manager is registered on each resume and unregistered in onStop, so screenshots
        // are observed only from resume until stop; one left by a resume without a stop goes first.
        if (screenShotFileObserverManager != null) {
            screenShotFileObserverManager.unregisteScreenShotFileObserver();
        }
        screenShotFileObserverManager = new ScreenShotFileObserverManager();
        screenShotFileObserverManager.registerScreenShotFileObserver(new ScreenShotFileObserver.ScreenShotLister() {
            @Override
            public void finshScreenShot(String imagePath) {
                LogUtil.e("finshScreenShot" + imagePath);
                //发送消息弹出分享弹窗
                Message message = new Message();
                Bundle bundle = new Bundle();
                bundle.putString("imgPath", imagePath);
                message.setData(bundle);
                message.what = 1;
                // The path travels in the message Bundle under "imgPath", and what = 1 routes it
                // to case 1 of the handler.
                handler.sendMessage(message);

                // This second what = 1 message has no data, so in the handler getString("imgPath")
                // returns null for it.
                handler.sendEmptyMessage(1);
            }

            @Override
            public void beganScreenShot(String imagePath) {
                LogUtil.e("beganScreenShot" + imagePath);
            }
        });
        super.onResume();
    }

    /**
     * Replaced on every onResume and unregistered in onStop.
     */
    ScreenShotFileObserverManager screenShotFileObserverManager = null;
    /**
     * Last path shown in a popup. Because it starts empty, the first real screenshot always passes
     * the duplicate check, and a second report for the same file, such as two callbacks for a.png,
     * opens only one popup.
     */
    String imgPath = "";
    /**
     * Built when the activity is constructed, so it is bound to the main looper, and
     * showPopupwindow runs there whichever thread the observer calls back on.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 1:
                    String path = msg.getData().getString("imgPath");
                    // Only paths whose suffix is jpg, png, gif or jpeg go on to a popup.
                    if ("jpg".equals(FileUtil.getFileSuffix(path)) || "png".equals(FileUtil.getFileSuffix(path))
                            || "gif".equals(FileUtil.getFileSuffix(path)) || "jpeg".equals(FileUtil.getFileSuffix(path))) {

                        // The null check covers messages that carry no path, such as the empty one
                        // sent after each screenshot.
                        if (path != null && !path.equals(imgPath)) {
                            imgPath = path;
                            //展示popupwindow
                            showPopupwindow(imgPath);
                        }
                    }

                    break;
            }
        }
    };

    @Override
    protected void onStop() {
        // Undoes the registration made in onResume, so no screenshot reports arrive while the
        // activity is stopped.
        screenShotFileObserverManager.unregisteScreenShotFileObserver();
        super.onStop();
    }


    //分享图片
    public void showPopupwindow(String imgPath) {
        View popupView = LayoutInflater.from(context).inflate(R.layout.share_popupwindow, null);
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        // Full width and content height. Together with Gravity.BOTTOM below, the sheet is pinned
        // to the bottom edge.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // A background drawable is set because PopupWindow relies on one for outside touches to
        // dismiss it on older platform versions.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置点击弹窗外隐藏自身
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // 在底部显示弹窗
        popupWindow.showAtLocation(popupView, Gravity.BOTTOM, 0, 0);
        //添加点击事件
        setOnPopupViewClick(popupView, imgPath);
    }

    private void setOnPopupViewClick(View view, String imgPath) {
        RelativeLayout mask = view.findViewById(R.id.rl_profile_share_mask);// 点击遮罩
        ImageView ivImage = view.findViewById(R.id.share_image);//图片
        TextView weixin = view.findViewById(R.id.weixin);
        TextView friend = view.findViewById(R.id.friend);
        TextView cancel = view.findViewById(R.id.cancel);
        // Built once and captured by both share listeners, so they read the path shown when the
        // popup opened, not a later one.
        final File file = new File(imgPath);
        if (file.exists()) {
            LogUtil.e("haslLogcat 存在");
        } else {
            LogUtil.e("haslLogcat 不存在");
        }

        // 拿到截图文件做显示
        Glide.with(BaseActivity.this).load(file).into(ivImage);

        //取消分享
        mask.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //分享到微信
        weixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.exists()) {
                    // The existence check repeats at click time in case the file was removed.
                    // asBitmap decodes the file asynchronously, so the share in onResourceReady
                    // happens after the dismiss below, and a failed load shares nothing.
                    Glide.with(context).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            // Scene 0 here and scene 1 in the other button are the only difference
                            // between the two share paths.
                            WxShareUtils.sharePicture(context, resource, 0);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
                }
                // Dismissed whether or not the file exists or the load succeeds.
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //分享到朋友圈
        friend.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (file.exists()) {
                    Glide.with(context).asBitmap().load(file).into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> transition) {
                            WxShareUtils.sharePicture(context, resource, 1);
                        }

                        @Override
                        public void onLoadFailed(Drawable errorDrawable) {
                            super.onLoadFailed(errorDrawable);
                        }
                    });
                }
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
        //取消分享
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
                SensorsDataAutoTrackHelper.trackViewOnClick(v);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps a popup that is still showing from outliving the activity window.
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
        super.onDestroy();
    }

    /**
     * 支持通过点击系统推送消息打开页面，需要重写onNewIntent(Intent intent)拿到Intent数据，
     * 并调用神策SDK的 {@code PushAutoTrackHelper.onNewIntent(Activity activity, Intent intent) }方法
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        PushAutoTrackHelper.onNewIntent(this, intent);
    }

}
