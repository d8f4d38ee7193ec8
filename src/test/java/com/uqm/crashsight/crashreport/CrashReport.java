package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The CrashSight SDK as an app that integrates it has it (the proxy finds it by reflection): it
 * keeps the calls made to it and hands out its backend device id.
 */
public class CrashReport {
    public static final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static void setServerUrl(String url) {
        calls.add("setServerUrl " + url);
    }

    public static void initCrashReport(Context context, String appId, boolean debug) {
        calls.add("initCrashReport " + appId + " " + debug);
    }

    public static void putUserData(Context context, String key, String value) {
        calls.add("putUserData " + key);
    }

    public static String getBackendDeviceId() {
        return "cs-device-1";
    }

    public static void postException(int category, Throwable cause, String message, String stack) {
        calls.add("postException " + category + " " + cause + " " + message + " " + stack.startsWith("java.lang.IllegalStateException: " + message));
    }
}
