// Stand-in for the customer-service IM SDK's configuration manager (not served by any registry).
package com.quavenia.im.chat.manager;

/**
 * Holds the app key the SDK was started with (JXImManager.init).
 */
public class JXConfigManager {
    private static JXConfigManager instance;
    private String appKey;

    public static synchronized JXConfigManager getInstance() {
        if (instance == null) {
            instance = new JXConfigManager();
        }
        return instance;
    }

    public String getAppKey() {
        return appKey;
    }

    void setAppKey(String appKey) {
        this.appKey = appKey;
    }
}
