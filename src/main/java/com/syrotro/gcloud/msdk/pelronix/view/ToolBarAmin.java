package com.syrotro.gcloud.msdk.pelronix.view;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebView;

/**
 * Shows and hides the web view's title bar (top) and tool bar (bottom). The title bar shows in
 * portrait only; a bar set hideable stays hidden, the tool bar separately for portrait and
 * landscape; a disabled tool bar hides both, leaving the page alone on screen. The page fills
 * what the bars leave free (the layout places it between them).
 */
public class ToolBarAmin {
    private final RelativeLayout mTitleBar;
    private final LinearLayout mToolBar;

    private boolean mPortrait = true;
    private boolean mEnable = true;
    private boolean mTitleBarHideable;
    private boolean mPortraitHideable;
    private boolean mLandscapeHideable;

    public ToolBarAmin(RelativeLayout titleBar, LinearLayout toolBar, WebView webView) {
        mTitleBar = titleBar;
        mToolBar = toolBar;
    }

    public void setTitleBarHideable(boolean hideable) {
        mTitleBarHideable = hideable;
        update();
    }

    public void setToolBarPortraitHideable(boolean hideable) {
        mPortraitHideable = hideable;
        update();
    }

    public void setToolBarLandscapeHideable(boolean hideable) {
        mLandscapeHideable = hideable;
        update();
    }

    public void setToolBarEnable(boolean enable) {
        mEnable = enable;
        update();
    }

    /**
     * @param portrait true in portrait, where the title bar has its place
     */
    public void showTitleBar(boolean portrait) {
        mPortrait = portrait;
        update();
    }

    private void update() {
        boolean showTitle = mEnable && mPortrait && !mTitleBarHideable;
        boolean showTools = mEnable && !(mPortrait ? mPortraitHideable : mLandscapeHideable);
        mTitleBar.setVisibility(showTitle ? View.VISIBLE : View.GONE);
        mToolBar.setVisibility(showTools ? View.VISIBLE : View.GONE);
    }
}
