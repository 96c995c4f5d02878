/*
 * Shows a loading dialog with an animated gif from static methods; a DialogUtil must be
 * constructed first to supply the activity.
 */
package com.nornenor.chome.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.Window;

import com.nornenor.chome.R;

public class DialogUtil {
    private static Activity activity;
    private static AlertDialog dialog;
    /**
     * Only stores the activity in the shared static field, which showAlertDialog builds from.
     */
    public  DialogUtil(Activity activity_){
        activity=activity_;
    }
    public  static void showAlertDialog(){
        AlertDialog.Builder builder=new AlertDialog.Builder(activity);
        builder.setCancelable(true);
        dialog= builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
        Window window = dialog.getWindow();
        window.setContentView(R.layout.dialog);
        GifView gifView = window.findViewById(R.id.gif1);
//设置显示gif动态图
        gifView.setMovieResource(R.drawable.loading);
    }
    /**
     * Dismisses the dialog from the latest showAlertDialog call, so a show must come first.
     */
    public static void dismissAlertDialog(){
        dialog.dismiss();
    }
}
