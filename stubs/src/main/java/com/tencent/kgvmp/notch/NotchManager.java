// Stand-in for the notch helper (com.tencent.kgvmp, outside code): reads the cutout from the WindowInsets.
package com.tencent.kgvmp.notch;

import android.app.Activity;
import android.graphics.Rect;
import android.view.DisplayCutout;
import android.view.WindowInsets;

import java.util.ArrayList;
import java.util.List;

public class NotchManager {
    private static final NotchManager instance = new NotchManager();
    private List<Rect> lastRects = new ArrayList<>();

    public static NotchManager getInstance() {
        return instance;
    }

    public void createNotchSupport(Activity activity) {
        lastRects = new ArrayList<>();
    }

    public boolean hasNotchSupport(Activity activity, WindowInsets insets) {
        return insets != null && insets.getDisplayCutout() != null;
    }

    public List<Rect> getNotchSize(Activity activity, WindowInsets insets) {
        DisplayCutout cutout = insets == null ? null : insets.getDisplayCutout();
        lastRects = cutout == null ? new ArrayList<>() : new ArrayList<>(cutout.getBoundingRects());
        return lastRects;
    }

    public String getNotchInfo() {
        return "notch rects: " + lastRects;
    }
}
