package com.tencent.gcloud.gpm.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Hashes and the object-storage request signature used for attachment uploads.
 */
public class AttachmentUtil {

    public static String toBase64String(String str) {
        return Base64.encodeToString(str.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
    }

    public static String toMd5ByteToBase64String(String str) {
        return toMd5ByteToBase64String(str.getBytes(StandardCharsets.UTF_8));
    }

    public static String toMd5ByteToBase64String(byte[] data) {
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(data);
            return Base64.encodeToString(md5, Base64.NO_WRAP);
        } catch (Exception e) {
            GPMLogger.e("md5 failed: " + e.getMessage());
            return "";
        }
    }

    /**
     * Authorization value of the sha1 request-signature scheme: the signed headers are lower-cased,
     * sorted and url-encoded; the key is the HMAC of the validity window "start;end" (seconds).
     */
    public static String cosSignature(String secretKey, String secretId, Map<String, String> headers,
                                      String method, long start, long end, String uriPath) {
        try {
            String keyTime = start + ";" + end;
            List<String> names = new ArrayList<>();
            for (String name : headers.keySet()) {
                names.add(name.toLowerCase());
            }
            Collections.sort(names);
            StringBuilder headerString = new StringBuilder();
            StringBuilder headerList = new StringBuilder();
            for (String name : names) {
                String value = null;
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    if (entry.getKey().toLowerCase().equals(name)) {
                        value = entry.getValue();
                    }
                }
                if (headerString.length() > 0) {
                    headerString.append('&');
                    headerList.append(';');
                }
                headerString.append(encode(name)).append('=').append(encode(value == null ? "" : value));
                headerList.append(name);
            }
            String httpString = method.toLowerCase() + "\n" + uriPath + "\n\n" + headerString + "\n";
            String stringToSign = "sha1\n" + keyTime + "\n" + hex(MessageDigest.getInstance("SHA-1")
                    .digest(httpString.getBytes(StandardCharsets.UTF_8))) + "\n";
            String signKey = hex(hmacSha1(secretKey, keyTime));
            String signature = hex(hmacSha1(signKey, stringToSign));
            return "q-sign-algorithm=sha1&q-ak=" + secretId + "&q-sign-time=" + keyTime
                    + "&q-key-time=" + keyTime + "&q-header-list=" + headerList
                    + "&q-url-param-list=&q-signature=" + signature;
        } catch (Exception e) {
            GPMLogger.e("signature failed: " + e.getMessage());
            return "";
        }
    }

    private static byte[] hmacSha1(String key, String data) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA1"));
        return mac.doFinal(data.getBytes(StandardCharsets.UTF_8));
    }

    private static String encode(String s) throws Exception {
        return java.net.URLEncoder.encode(s, "UTF-8").replace("+", "%20").replace("*", "%2A").replace("%7E", "~");
    }

    private static String hex(byte[] bytes) {
        StringBuilder sb = new StringBuilder();
        for (byte b : bytes) {
            sb.append(String.format("%02x", b));
        }
        return sb.toString();
    }
}
