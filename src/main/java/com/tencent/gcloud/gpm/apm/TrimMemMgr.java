/*
 * Reports system memory-pressure callbacks to native code, with the cached PSS from ApmInfoMgr,
 * when LOW_MEM_STATE_REPORT is enabled. Reports are skipped while the app is backgrounded. Both
 * callbacks share one last-post time for throttling, so a trim event can suppress a low-memory
 * event that follows it closely. onDestroy() unregisters the callbacks.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public class TrimMemMgr implements ActivityStatusChangedInterface {
    private boolean mIsBackgroud;
    private Context mContext;
    private ComponentCallbacks2 mComponentCallbacks2 = null;
    /**
     * Minimum gap in whole seconds; the check is strictly greater, so posts must be at least two
     * truncated seconds apart.
     */
    private static final int INTERVALS = 1;
    /**
     * -1 means nothing has been posted yet, which lets the first event through.
     */
    private long mLastPostTime;

    public TrimMemMgr(Context context, APMCCStrategy apmCCStrategy) {
        mContext = context;
        mLastPostTime = -1;
        mIsBackgroud = false;
        int osVer = Build.VERSION.SDK_INT;
        boolean enabled = apmCCStrategy.isFeatureEnabled("LOW_MEM_STATE_REPORT");
        if (osVer >= 14 && enabled) {
            mComponentCallbacks2 = new ComponentCallbacks2() {
                @Override
                public void onConfigurationChanged(Configuration newConfig) {

                }

                @Override
                public void onTrimMemory(int level) {
                    if (!mIsBackgroud) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        // Example: with the last post at second 100, an event at 101 gives a gap
                        // of 1, which is not greater than 1, so it is dropped; an event at 102 is
                        // posted.
                        if (mLastPostTime == -1 || ((currentTime - mLastPostTime) > INTERVALS)) {
                            // Kind 1 is a trim callback and carries its trim level.
                            GPMNativeHelper.postLowMemoryStatus(1, level, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = currentTime;
                        }
                    }
                }

                @Override
                public void onLowMemory() {
                    if (!mIsBackgroud) {
                        long currentTime = System.currentTimeMillis() / 1000;
                        if (mLastPostTime == -1 || ((currentTime - mLastPostTime) > INTERVALS)) {
                            // Kind 2 is a low-memory callback; it has no level, so 0 is sent.
                            GPMNativeHelper.postLowMemoryStatus(2, 0, ApmInfoMgr.getInstance().getsPssCache());
                            mLastPostTime = currentTime;
                        }
                    }
                }
            };
            mContext.registerComponentCallbacks(mComponentCallbacks2);
        }
    }

    @Override
    public void backgroud() {
        mIsBackgroud = true;
    }

    @Override
    public void foreground() {
        if (mIsBackgroud) {
            mIsBackgroud = false;
        }
    }

    @Override
    public void onDestroy() {
        if (mComponentCallbacks2 != null) {
            mContext.unregisterComponentCallbacks(mComponentCallbacks2);
        }
    }
}
