/*
 * Checks for a non-null context and the location switch in TransceiverManager's control config,
 * logging an error when the switch is off; getLocation returns a new empty list on every call.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import com.belmeno.tgpatask.TransceiverManager;

import java.util.ArrayList;
import java.util.List;

public class LocationUtil {
    private static final String TAG = "TGPATask";

    private static long lastLbsRefreshTime = 0;

    public static void refreshLocation(Context context) {
        if (context == null) {
            return;
        }

        if (!TransceiverManager.getInstance().getControlConfig().getLocationAvailable()) {
            LogUtil.e(TAG, "location func has been closed ");
            return;
        }
    }

    public static List<String> getLocation(Context context) {
        return new ArrayList<>();
    }
}
