package com.nornenor.chome.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.text.TextUtils;

public class MarketUtil {

    public static void launchAppDetail(Context context, String appUrl, String marketPkg) {
        if (appUrl.equals("https://a.app.qq.com/o/simple.jsp?pkgname=com.nornenor.chome")) {
            try {
                // getPackageInfo throws when marketPkg is not installed, so the catch below
                // handles a missing store by opening the browser.
                PackageInfo packageInfo = context.getPackageManager().getPackageInfo(marketPkg, 0);
                if (TextUtils.isEmpty(appUrl)) return;
                Uri uri = Uri.parse("market://details?id=" + Uri.parse(appUrl).getQueryParameter("pkgname"));
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                if (!TextUtils.isEmpty(marketPkg)) {
                    intent.setPackage(marketPkg);
                }
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);

                if (packageInfo == null) {
                    openBrowser(context, appUrl);
                }
            } catch (Exception e) {
                e.printStackTrace();
                openBrowser(context, appUrl);
            }
        } else {
            openBrowser(context, appUrl);
        }
    }

    /**
     * Hands the raw URL to whichever app handles ACTION_VIEW for it; if no app can handle it,
     * startActivity throws to the caller.
     */
    public static void openBrowser(Context context, String url) {
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);

        context.startActivity(intent);
    }

}
