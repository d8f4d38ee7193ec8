// Stand-in for the ad SDK (outside code): watches for the system's open-app dialog after a launch. No system
// dialog can be seen here: the result is 4 (timed out) unless a test's own call scripts another (2 jumped next, 3
// jumped out).
package com.qq.e.comm.plugin.util;

import com.qq.e.comm.plugin.base.ad.clickcomponent.ClickInfo;

public class SystemWindowChecker {
    private static volatile int sScriptedResult = 4;

    private final SystemWindowCallback.Listener mListener;
    private long mStartTime;
    private long mEndTime;

    private SystemWindowChecker(SystemWindowCallback.Listener listener) {
        mListener = listener;
    }

    public static void setScriptedResult(int result) {
        sScriptedResult = result;
    }

    public static SystemWindowChecker create(boolean allowJumpOutView, ClickInfo clickInfo, int showDelay,
            int timeoutDelay, SystemWindowCallback.Listener listener) {
        return new SystemWindowChecker(listener);
    }

    public boolean start() {
        mStartTime = System.currentTimeMillis();
        return true;
    }

    public int getResult() {
        int result = sScriptedResult;
        if (mEndTime == 0) {
            mEndTime = System.currentTimeMillis();
            if (result == 3) {
                mListener.onShow();
            } else if (result == 4) {
                mListener.onTimeout();
            }
        }
        return result;
    }

    public long getStartTime() {
        return mStartTime;
    }

    public long getJumpOutTime() {
        return mEndTime;
    }

    public long getJumpNextTime() {
        return mEndTime;
    }
}
