/*
 * Static holder for the latest cutout state. PocketActivity's insets listener writes it through
 * updateNotchInfo, and the two getters read it. notchSize holds four ints per rectangle, in the
 * order left, right, bottom, top, and starts as one all-zero rectangle.
 */
package com.tencent.pocket.notch;

public class NotchScreenUtils {
    public static boolean isNotchScreen = false;
    public static int[] notchSize = new int[] { 0, 0, 0, 0 };

    public static boolean isNotchScreen() {
        return isNotchScreen;
    }

    public static int[] getNotchSize() {
        return notchSize;
    }

    public static void updateNotchInfo(boolean is, int[] notch) {
        isNotchScreen = is;
        if (notch == null) {
            notchSize = new int[] { 0, 0, 0, 0 };
        } else {
            // The caller's array is stored, not copied, and getNotchSize returns that same
            // reference.
            notchSize = notch;
        }
    }
}
