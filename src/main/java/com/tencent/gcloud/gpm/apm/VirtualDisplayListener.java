/*
 * When DISPLAY_LISTENER is enabled, listens for displays being added or removed and posts the
 * display id with a DisplayMode ordinal to native code, except while backgrounded. Only ids that
 * DisplayManager cannot look up are reported. Setup errors are logged and leave the listener
 * unregistered, and onDestroy() unregisters it.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.view.Display;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class VirtualDisplayListener implements ActivityStatusChangedInterface {

    private Context mContext;
    private DisplayManager.DisplayListener mDisplayListener = null;
    private DisplayManager mDisplayManager = null;
    private boolean mCCEnable = false;
    private boolean mIsBackgroud = false;

    /**
     * The ordinals are the values posted (kAdd 0, kRemove 1), so reordering the constants changes
     * what native code receives.
     */
    enum DisplayMode {
        kAdd,
        kRemove
    }

    public VirtualDisplayListener(Context context, APMCCStrategy apmCCStrategy) {
        mContext = context;
        mCCEnable = apmCCStrategy.isFeatureEnabled("DISPLAY_LISTENER");
        if (!mCCEnable) {
            return;
        }

        try {
            mDisplayListener = new DisplayManager.DisplayListener() {
                @Override
                public void onDisplayAdded(int displayId) {
                    if (!mIsBackgroud) {
                        // mDisplayManager is assigned before registration, so it is set by the
                        // time a callback runs.
                        Display display = mDisplayManager.getDisplay(displayId);
                        // Posts only when the lookup returns null; a display that getDisplay can
                        // still return is not reported.
                        if (display == null) {
                            GPMNativeHelper.postDisplayChange(displayId, VirtualDisplayListener.DisplayMode.kAdd.ordinal());
                        }
                    }
                }

                @Override
                public void onDisplayRemoved(int displayId) {
                    if (!mIsBackgroud) {
                        Display display = mDisplayManager.getDisplay(displayId);
                        if (display == null) {
                            GPMNativeHelper.postDisplayChange(displayId, VirtualDisplayListener.DisplayMode.kRemove.ordinal());
                        }
                    }
                }

                @Override
                public void onDisplayChanged(int displayId) {
                }
            };
            mDisplayManager = (DisplayManager) mContext.getSystemService(Context.DISPLAY_SERVICE);
            // A null handler runs the callbacks on the calling thread's Looper.
            mDisplayManager.registerDisplayListener(mDisplayListener, null);
        } catch (Exception e) {
            GPMLogger.w(e.getMessage());
        }

    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        // Clears the flag without checking the old state, and no catch-up post is made.
        mIsBackgroud = false;
    }

    @Override
    public void onDestroy() {
        if (mDisplayListener != null) {
            if (mDisplayManager != null) {
                mDisplayManager.unregisterDisplayListener(mDisplayListener);
            }
        }
    }
}
