// Stand-in for the ad SDK (outside code): dp to px.
package com.qq.e.comm.plugin.util;

import android.content.Context;

public final class DensityUtil {
    private DensityUtil() {
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
