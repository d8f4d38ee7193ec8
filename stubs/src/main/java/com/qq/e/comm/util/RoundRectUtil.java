// Stand-in for the ad SDK (outside code): a rounded rectangle drawable.
package com.qq.e.comm.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public final class RoundRectUtil {
    private RoundRectUtil() {
    }

    public static Drawable createRoundRectDrawable(float radius, int color, int alpha) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(radius);
        drawable.setColor(color);
        drawable.setAlpha(alpha);
        return drawable;
    }
}
