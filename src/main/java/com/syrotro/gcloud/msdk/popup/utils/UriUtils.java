package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * Appends each key of a JSON object to a URL as a query parameter; the URL is returned as it was
 * when the JSON is not an object.
 */
public class UriUtils {

    public static String appendParamsByJson(String url, String json) {
        try {
            JSONObject params = new JSONObject(json);
            Uri.Builder builder = Uri.parse(url).buildUpon();
            for (Iterator<String> keys = params.keys(); keys.hasNext(); ) {
                String key = keys.next();
                builder.appendQueryParameter(key, params.optString(key));
            }
            return builder.build().toString();
        } catch (Exception e) {
            MSDKPopupLog.e("appendParamsByJson error: " + e);
            return url;
        }
    }
}
