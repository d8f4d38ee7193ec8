package com.belmeno.mgpa.toolkit.util;

import com.belmeno.tgpatask.transceivertool.util.HttpUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public class HttpsUtil {

    /**
     * POSTs the map as a URL-encoded form and returns the response body, or null when the request
     * fails or the server answers with an error status.
     */
    public static String postForm(String url, Map<String, String> params) throws UnsupportedEncodingException {
        StringBuilder body = new StringBuilder();
        for (Map.Entry<String, String> entry : params.entrySet()) {
            if (body.length() > 0) {
                body.append('&');
            }
            body.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(entry.getValue() == null ? "" : entry.getValue(), "UTF-8"));
        }
        return new HttpUtil().postForm(url, body.toString());
    }
}
