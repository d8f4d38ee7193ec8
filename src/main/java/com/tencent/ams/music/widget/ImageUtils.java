package com.tencent.ams.music.widget;

import android.content.Context;

/**
 * Sizes of the shake-scroll widget.
 */
public final class ImageUtils {

    private ImageUtils() {
    }

    public static int dip2px(Context context, float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
