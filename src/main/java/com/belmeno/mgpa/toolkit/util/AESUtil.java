package com.belmeno.mgpa.toolkit.util;

import java.security.SecureRandom;

/**
 * AES with Base64 text, as the network diagnosis module does it (its AESUtil does the work): the
 * key text is the key, its first 16 bytes the IV.
 */
public class AESUtil {
    private static final String KEY_CHARS = "abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ0123456789";

    /** A random key text of the given length drawn from letters and digits. */
    public static String getRandom(int length) {
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; i++) {
            sb.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
        }
        return sb.toString();
    }

    public static String encryptToBase64(String data, String key) {
        return com.belmeno.tgpatask.transceivertool.util.AESUtil.encryptToBase64(data, key);
    }

    public static String decryptFromBase64(String data, String key) {
        return com.belmeno.tgpatask.transceivertool.util.AESUtil.decryptFromBase64(data, key);
    }
}
