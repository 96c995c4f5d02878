// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.core;

import android.graphics.Color;
import android.view.View;

/**
 * How RichAuth.login draws its authorisation page: a nav bar at the top, the app's view over the
 * whole page, then the logo, the number field, the login button and the "other way" text at their
 * offsets from the page's top, the agreements at the bottom. Sizes and offsets are in dp.
 */
public class UIConfigBuild {

    int oauthLogo;
    View authContentView;
    int navBgColor = Color.WHITE;
    String navText;
    int navBack;
    int numberOffsetX;
    int numFieldOffsetY;
    int loginBtnBg;
    String loginBtnText;
    int loginBtnWidth;
    int logBtnOffsetY;
    int logBtnMarginLeft;
    int logBtnMarginRight;
    int loginBtnHight;
    int loginBtnTextColor = Color.WHITE;
    String switchText;
    int switchTextColor;
    boolean switchIsHide;
    String protocolName;
    String protocolUrl;
    String secondProtocolName;
    String secondProtocolUrl;
    int protocolColor = Color.BLUE;
    int privacyTextColor = Color.GRAY;

    private UIConfigBuild() {
    }

    public static class Builder {

        private final UIConfigBuild config = new UIConfigBuild();

        /** Drawable or mipmap resource of the logo. */
        public Builder setOauthLogo(int resId) {
            config.oauthLogo = resId;
            return this;
        }

        /** A view of the app laid over the page's body. */
        public Builder setAuthContentView(View view) {
            config.authContentView = view;
            return this;
        }

        public Builder setNavBgColor(int color) {
            config.navBgColor = color;
            return this;
        }

        public Builder setNavText(String text) {
            config.navText = text;
            return this;
        }

        /** Drawable resource of the nav bar's back image. */
        public Builder setNavBack(int resId) {
            config.navBack = resId;
            return this;
        }

        public Builder setNumberOffsetX(int dp) {
            config.numberOffsetX = dp;
            return this;
        }

        public Builder setNumFieldOffsetY(int dp) {
            config.numFieldOffsetY = dp;
            return this;
        }

        /** Drawable resource of the login button. */
        public Builder setLoginBtnBg(int resId) {
            config.loginBtnBg = resId;
            return this;
        }

        public Builder setLoginBtnText(String text) {
            config.loginBtnText = text;
            return this;
        }

        /** Dimen resource of the login button's width. */
        public Builder setLoginBtnWidth(int dimenResId) {
            config.loginBtnWidth = dimenResId;
            return this;
        }

        public Builder setLogBtnOffsetY(int dp) {
            config.logBtnOffsetY = dp;
            return this;
        }

        public Builder setLogBtnMarginLeft(int dp) {
            config.logBtnMarginLeft = dp;
            return this;
        }

        public Builder setLogBtnMarginRight(int dp) {
            config.logBtnMarginRight = dp;
            return this;
        }

        public Builder setLoginBtnHight(int dp) {
            config.loginBtnHight = dp;
            return this;
        }

        /** A colour value. */
        public Builder setLoginBtnTextColor(int color) {
            config.loginBtnTextColor = color;
            return this;
        }

        public Builder setSwitchText(String text) {
            config.switchText = text;
            return this;
        }

        /** Color resource of the "other way" text. */
        public Builder setSwitchTextColor(int colorResId) {
            config.switchTextColor = colorResId;
            return this;
        }

        public Builder setSwitchIsHide(boolean hide) {
            config.switchIsHide = hide;
            return this;
        }

        public Builder setProtocol(String name, String url) {
            config.protocolName = name;
            config.protocolUrl = url;
            return this;
        }

        public Builder setSecondProtocol(String name, String url) {
            config.secondProtocolName = name;
            config.secondProtocolUrl = url;
            return this;
        }

        /** Colour values: the agreements' names, then the text around them. */
        public Builder setPrivacyColor(int protocolColor, int textColor) {
            config.protocolColor = protocolColor;
            config.privacyTextColor = textColor;
            return this;
        }

        public UIConfigBuild build() {
            return config;
        }
    }
}
