/*
 * Decodes Base64 text into a string, returning the input unchanged if UTF-8 is unavailable.
 */
package com.tencent.gcloud.gpm.utils;

public class Tools {
    public static String decodeToString(String base64) {
        try {
            // Uses the platform default charset; malformed Base64 is not caught here.
            String decoded = new String(android.util.Base64.decode(base64.getBytes("UTF-8"), android.util.Base64.DEFAULT));
            return decoded;
        } catch (java.io.UnsupportedEncodingException exp) {
            GPMLogger.e("decode string error: " + base64);
            return base64;
        }
    }
}
