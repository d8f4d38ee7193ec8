package com.tencent.tdm.qimei.report;

import com.tencent.qimei.log.ErrorLogger;
import com.tencent.qimei.log.Logger;
import com.tencent.tdm.qimei.thread.ThreadScheduler;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONObject;

/**
 * Sends event reports to the report server. The host sets serverUrl; while it is unset, reports
 * are only logged.
 */
public final class ReportManager {
    private static final ReportManager INSTANCE = new ReportManager();

    public volatile String serverUrl;

    public static ReportManager getInstance() {
        return INSTANCE;
    }

    /**
     * Posts the parameters and the app key as JSON to serverUrl/version, off the calling thread.
     */
    public void report(ReportRequest request, final String version, final String appKey) {
        final JSONObject body = new JSONObject(request.params);
        final String url = serverUrl;
        if (url == null) {
            Logger.log("[report] no server, dropped " + version + " " + body);
            return;
        }
        ThreadScheduler.instance.schedule(new Runnable() {
            @Override
            public void run() {
                try {
                    body.put("appKey", appKey);
                    HttpURLConnection connection = (HttpURLConnection) new URL(url + "/" + version).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    connection.setRequestMethod("POST");
                    connection.setDoOutput(true);
                    connection.setRequestProperty("Content-Type", "application/json");
                    try (OutputStream out = connection.getOutputStream()) {
                        out.write(body.toString().getBytes(StandardCharsets.UTF_8));
                    }
                    int code = connection.getResponseCode();
                    connection.disconnect();
                    if (code != HttpURLConnection.HTTP_OK) {
                        Logger.log("[report] server answered " + code);
                    }
                } catch (Exception e) {
                    ErrorLogger.report(e);
                }
            }
        });
    }
}
