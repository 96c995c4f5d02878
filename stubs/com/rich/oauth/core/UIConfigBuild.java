// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.core;

import android.graphics.Color;
import android.view.View;

/**
 * What RichAuth.login's plain authorisation page shows: the app's view, the login button and the
 * "other way" text. The page's look (logo, nav bar, offsets, agreements) is the real SDK's: the
 * stand-in takes those settings and leaves them.
 */
public class UIConfigBuild {

    View authContentView;
    int loginBtnBg;
    String loginBtnText;
    int loginBtnTextColor = Color.WHITE;
    String switchText;
    boolean switchIsHide;

    private UIConfigBuild() {
    }

    public static class Builder {

        private final UIConfigBuild config = new UIConfigBuild();

        public Builder setOauthLogo(int resId) {
            return this;
        }

        public Builder setAuthContentView(View view) {
            config.authContentView = view;
            return this;
        }

        public Builder setNavBgColor(int color) {
            return this;
        }

        public Builder setNavText(String text) {
            return this;
        }

        public Builder setNavBack(int resId) {
            return this;
        }

        public Builder setNumberOffsetX(int offsetX) {
            return this;
        }

        public Builder setNumFieldOffsetY(int offsetY) {
            return this;
        }

        public Builder setLoginBtnBg(int resId) {
            config.loginBtnBg = resId;
            return this;
        }

        public Builder setLoginBtnText(String text) {
            config.loginBtnText = text;
            return this;
        }

        public Builder setLoginBtnWidth(int dimenResId) {
            return this;
        }

        public Builder setLogBtnOffsetY(int offsetY) {
            return this;
        }

        public Builder setLogBtnMarginLeft(int margin) {
            return this;
        }

        public Builder setLogBtnMarginRight(int margin) {
            return this;
        }

        public Builder setLoginBtnHight(int height) {
            return this;
        }

        public Builder setLoginBtnTextColor(int color) {
            config.loginBtnTextColor = color;
            return this;
        }

        public Builder setSwitchText(String text) {
            config.switchText = text;
            return this;
        }

        public Builder setSwitchTextColor(int colorResId) {
            return this;
        }

        public Builder setSwitchIsHide(boolean hide) {
            config.switchIsHide = hide;
            return this;
        }

        public Builder setProtocol(String name, String url) {
            return this;
        }

        public Builder setSecondProtocol(String name, String url) {
            return this;
        }

        public Builder setPrivacyColor(int protocolColor, int textColor) {
            return this;
        }

        public UIConfigBuild build() {
            return config;
        }
    }
}
