// Stand-in for the customer-service IM SDK's chat-library Base64 string encoder (not served by any registry).
package com.quavenia.jivesoftware.smack.util.stringencoder;

import java.nio.charset.StandardCharsets;

public class Base64 {

    /**
     * Base64 (standard alphabet, with padding) of the UTF-8 bytes of the text; null stays null.
     */
    public static String encode(String text) {
        if (text == null) {
            return null;
        }
        return java.util.Base64.getEncoder().encodeToString(text.getBytes(StandardCharsets.UTF_8));
    }

    /**
     * The UTF-8 text of the Base64 input; null stays null, "" gives "".
     */
    public static String decodeToString(String base64) {
        if (base64 == null) {
            return null;
        }
        return new String(java.util.Base64.getDecoder().decode(base64), StandardCharsets.UTF_8);
    }
}
