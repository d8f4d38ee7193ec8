/*
 * Detects a cutout through a package-manager system feature flag, and reports the fixed size {44,
 * 0} on every device.
 */
package com.tencent.pocket.notch;

import android.content.Context;

public class NotchOppo implements INotchInfo {
    public boolean isNotchScreen(Context context) {
        return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
    }

    public int[] getNotchSize(Context context) {
        return new int[] { 44, 0 };
    }

    /**
     * Matches the lowercase vendor name or any of six fixed lowercase codes, so a model string
     * works as well. The input must be lowercased first.
     */
    public static boolean isModel(String manufacturer) {
        return manufacturer.contains("oppo") ||
                manufacturer.contains("paam00") || manufacturer.contains("paat00") ||
                manufacturer.contains("pacm00") || manufacturer.contains("pact00") ||
                manufacturer.contains("cph1831") || manufacturer.contains("cph1833");
    }
}
