// Stand-in for the customer-service IM SDK's JID helper (not served by any registry).
package com.quavenia.im.util;

/**
 * A user's name on the chat server is prefixed with the app key: "appKey#username".
 */
public class JIDUtil {
    private static final String PREFIX_SEPARATOR = "#";

    /**
     * "appKey#username" for the user.
     */
    public static String getPrefixName(String appKey, String username) {
        return appKey + PREFIX_SEPARATOR + username;
    }

    /**
     * The part after the last "#" (an app key may hold one itself); a name with no "#" comes back
     * as it is, null stays null.
     */
    public static String getUsernameFromPrefixName(String prefixName) {
        if (prefixName == null) {
            return null;
        }
        int index = prefixName.lastIndexOf(PREFIX_SEPARATOR);
        return index < 0 ? prefixName : prefixName.substring(index + 1);
    }
}
