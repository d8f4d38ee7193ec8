// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: JSON over HTTP with HttpURLConnection.
package com.tencent.ams.dsdk.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public final class HttpUtils {
    private HttpUtils() {
    }

    public static String getHttpJson(String url, int timeout, int maxRetryTimes) {
        return request(url, null, timeout, maxRetryTimes);
    }

    public static String postHttpJson(String url, byte[] body, int timeout, int maxRetryTimes) {
        return request(url, body == null ? new byte[0] : body, timeout, maxRetryTimes);
    }

    /** The response body of a 200 answer; null after the first try and maxRetryTimes retries fail. */
    private static String request(String url, byte[] body, int timeout, int maxRetryTimes) {
        for (int attempt = 0; attempt <= maxRetryTimes; attempt++) {
            HttpURLConnection connection = null;
            try {
                connection = (HttpURLConnection) new URL(url).openConnection();
                connection.setConnectTimeout(timeout);
                connection.setReadTimeout(timeout);
                if (body != null) {
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json");
                    connection.setDoOutput(true);
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body);
                    }
                }
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    try (InputStream in = connection.getInputStream()) {
                        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                        byte[] buffer = new byte[8192];
                        for (int n; (n = in.read(buffer)) > 0; ) {
                            bytes.write(buffer, 0, n);
                        }
                        return new String(bytes.toByteArray(), StandardCharsets.UTF_8);
                    }
                }
            } catch (Exception ignored) {
                // tried again below, up to maxRetryTimes
            } finally {
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }
        return null;
    }
}
