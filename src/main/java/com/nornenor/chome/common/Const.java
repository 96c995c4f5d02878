package com.nornenor.chome.common;

/**
 * Keys, addresses and event types shared by the screens, the H5 bridge and the services.
 */
public class Const {
    /**
     * 环境: 1 开发, 2 测试, 3 生产, 4 灰度, 5 预发布, 6 微信, 7 微信UAT.
     * HideActivity stores the chosen code as the "env" preference; MyApp reads it back at start.
     */
    public static int ENV = 3;

    // 偏好设置的键
    public static final String FIRST_LOADING = "firstLoading";
    public static final String CUSTOMERDATA = "customerData";
    public static final String HSAL_TOKEN = "hsalToken";
    public static final String HIDE_MANTLE = "hideMantle";
    public static final String MY_SHARE = "myShare";
    public static final String MOUDLE_INFO = "moudleInfo";

    public static final String WEIXIN_APPKEY = "YOUR_WX_APP_ID";

    // 后台接口: paths under Config.getPath(), which OkHttpManager puts in front of them
    public static final String HAEJ_GET_TOKEN = "/api/v1/chome/app/login/flash";
    public static final String HAEJ_LOGOUT = "/api/v1/chome/app/logout";
    public static final String WEIXIN_CHEAK_BIND = "/api/v1/chome/app/wechat/check-bind";

    // 协议页面
    public static final String HAEJ_AGREEMENT = "https://www.insurer.example/pages/agreement/privacy.html";
    public static final String HAEJ_AGREEMENT1 = "https://www.insurer.example/pages/agreement/service.html";

    // H5Js.handlerMessageSend 的类型
    public static final String JS_GET_CLEAN_SIZE = "getCleanSize";
    public static final String JS_CLEAN_CACHE = "cleanCache";
    public static final String JS_CLEAN_TOKEN = "cleanToken";
    public static final String JS_SAVE_DATA = "saveData";
    public static final String JS_GET_SAVE_DATA = "getSaveData";
    public static final String JS_SCREEN_ORIRMTATION = "setScreenOrientation";
    public static final String JS_SET_VERSION_NUMBER = "setVersionNumber";
    public static final String SHOW_MANTLE = "showMantle";

    // EventBus 事件类型
    public static final String EVENBUS_APK_INFO = "getApkInfo";
    public static final String EVENBUS_OTHER_LOGIN = "otherLogin";
    public static final String EVENBUS_FACE = "face";
    public static final String EVENBUS_CALL_PHONE = "callPhone";
    public static final String EVENBUS_BRIDGEMESSAGEDETIL = "bridgeMessageDetil";
    public static final String EVENBUS_GO_BACK = "goBack";
    public static final String EVENBUS_CLOSE_PERSON = "closePerson";
    public static final String EVENBUS_DOWNLOAD_APK = "downloadApk";
    public static final String EVENBUS_WX_SHARE = "wxShare";
    public static final String EVENBUS_FRIEND_SHARE = "friendShare";
    public static final String EVENBUS_SCREENSHOT = "screenshot";
    public static final String EVENBUS_WXLOGIN = "wxLogin";

    public static class SERVICE {
        public static final String URL_CORDOVA_JS = "/data/data/com.nornenor.chome/files/hasl/H5/cordova.js";
    }

    public static class Config {
        /** The backend host for ENV; the system property "chome.backend" points it at another server. */
        public static String getPath() {
            String host = System.getProperty("chome.backend", "https://api.insurer.example");
            switch (ENV) {
                case 1:
                    return host + "/dev";
                case 2:
                case 7:
                    return host + "/test";
                case 4:
                    return host + "/grey";
                default:
                    return host;
            }
        }

        public static String getHomePath() {
            return "file:///data/data/com.nornenor.chome/files/hasl/H5/HAlogin/h5/index.html#/pages/home/index";
        }
    }
}
