package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.syrotro.gcloud.msdk.pelronix.webview.WebViewManager;

/**
 * The cover a web page shows while it loads: a spinner on the configured colour ("RRGGBB" or
 * "#RRGGBB"). One is shown at a time; the static calls act on the latest one made.
 */
public class LoadingView {
    private static LoadingView current;

    private final FrameLayout mView;

    public LoadingView(Activity activity, String hexColor) {
        mView = new FrameLayout(activity);
        mView.setBackgroundColor(WebViewManager.parseColor(hexColor.startsWith("#") ? hexColor : "#" + hexColor, ""));
        mView.addView(new ProgressBar(activity), new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mView.setVisibility(View.GONE);
        current = this;
    }

    /** Lays the cover over the group's views. */
    public void addViewToGroup(ViewGroup group) {
        group.addView(mView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public static void start() {
        if (current != null) {
            current.mView.setVisibility(View.VISIBLE);
        }
    }

    public static void cancel() {
        if (current != null) {
            current.mView.setVisibility(View.GONE);
        }
    }

    /** Takes the cover away with its web view. */
    public static void destroy() {
        if (current != null && current.mView.getParent() != null) {
            ((ViewGroup) current.mView.getParent()).removeView(current.mView);
        }
        current = null;
    }
}
