// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class SHA256Util {

    /**
     * SHA-256 of the UTF-8 text, as lower-case hex.
     */
    public static String getSHA256StrJava(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            return MD5Utils.toHex(md.digest(str.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
