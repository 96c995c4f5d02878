/*
 * Encrypts and decrypts strings with AES in CBC mode. The output is Base64 text, without line
 * wraps, of a fresh random 16-byte IV followed by the ciphertext, and decryption splits that
 * layout apart again. The one-argument methods use the class key constant; the two-argument ones
 * turn the caller's key into AES key bytes via UTF-8, so those bytes must number 16, 24 or 32 or
 * cipher init throws.
 */
package com.nornenor.chome.util;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC/PKCS5Padding 加解密, 结果是 Base64 文本 (随机 IV 放在密文前面).
 * 不带 key 的方法用应用自己的 key (SPUtils 存取加密值用).
 */
public class AesEncrypUtil {

    // 应用自己的 key (16 字节)
    private static final String KEY = "AES_KEY_16_BYTES";
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    public static String encrypt(String content) throws Exception {
        return encrypt(content, KEY);
    }

    public static String decrypt(String content) throws Exception {
        return decrypt(content, KEY);
    }

    public static String encrypt(String content, String key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        // A new IV on every call makes the same text encrypt to different output each time;
        // decrypt reads the IV back from the first 16 bytes.
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, keySpec(key), new IvParameterSpec(iv));
        byte[] encrypted = cipher.doFinal(content.getBytes(StandardCharsets.UTF_8));
        // For example, a 5-byte UTF-8 text pads to one 16-byte block, so out is 32 bytes and the
        // Base64 text is 44 characters.
        byte[] out = new byte[IV_LENGTH + encrypted.length];
        System.arraycopy(iv, 0, out, 0, IV_LENGTH);
        System.arraycopy(encrypted, 0, out, IV_LENGTH, encrypted.length);
        return Base64.encodeToString(out, Base64.NO_WRAP);
    }

    /**
     * null 或 "" 解密为 ""; 不是本类加密的文本会抛异常.
     */
    public static String decrypt(String content, String key) throws Exception {
        if (content == null || content.isEmpty()) {
            return "";
        }
        byte[] data = Base64.decode(content, Base64.NO_WRAP);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, keySpec(key), new IvParameterSpec(data, 0, IV_LENGTH));
        // Only the bytes after the IV are decrypted. Decoded input shorter than 16 bytes already
        // throws when the IV spec is built, and a wrong key or altered text usually fails the
        // padding check here.
        byte[] plain = cipher.doFinal(data, IV_LENGTH, data.length - IV_LENGTH);
        return new String(plain, StandardCharsets.UTF_8);
    }

    private static SecretKeySpec keySpec(String key) {
        return new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
    }
}
