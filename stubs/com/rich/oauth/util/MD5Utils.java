// Stand-in for the carrier one-tap sign-in SDK (com.rich.oauth), which no registry serves.
package com.rich.oauth.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Map;
import java.util.TreeMap;

public class MD5Utils {

    /**
     * Signs the parameters: "k1=v1&k2=v2&...&key=<key>" in the map's (sorted) key order, encoded in
     * charset, hashed with MD5, as lower-case hex.
     */
    public static String getDigest(TreeMap<String, String> map, String key, String charset) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> entry : map.entrySet()) {
            sb.append(entry.getKey()).append('=').append(entry.getValue()).append('&');
        }
        sb.append("key=").append(key);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            return toHex(md.digest(sb.toString().getBytes(charset)));
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    static String toHex(byte[] bytes) {
        StringBuilder sb = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
