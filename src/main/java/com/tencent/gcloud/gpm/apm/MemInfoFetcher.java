package com.tencent.gcloud.gpm.apm;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Debug;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class MemInfoFetcher {

    /**
     * Memory of this process in KB.
     */
    public static class PssInfo {
        public int mPss = 0;
        public int mSwap = 0;
        public int mGraphic = 0;
        public int mEGL = 0;
    }

    /**
     * Reads the process memory summary; the EGL figure is read only when eglPss is set.
     */
    public static PssInfo getPssMemorySize(Context context, boolean eglPss) {
        PssInfo info = new PssInfo();
        try {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            Debug.MemoryInfo[] infos = am.getProcessMemoryInfo(new int[]{android.os.Process.myPid()});
            if (infos == null || infos.length == 0 || infos[0] == null) {
                return info;
            }
            Debug.MemoryInfo mem = infos[0];
            info.mPss = mem.getTotalPss();
            info.mSwap = statOf(mem, "summary.total-swap");
            info.mGraphic = statOf(mem, "summary.graphics");
            if (eglPss) {
                info.mEGL = info.mGraphic;
            }
        } catch (Exception e) {
            GPMLogger.e("get pss failed: " + e.getMessage());
        }
        ApmInfoMgr.getInstance().setCacheMemInfo(info);
        return info;
    }

    private static int statOf(Debug.MemoryInfo mem, String key) {
        try {
            String value = mem.getMemoryStat(key);
            return value == null ? 0 : Integer.parseInt(value);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /**
     * Last trim-memory level the system gave this process.
     */
    public static int getMemTrimLevel() {
        ActivityManager.RunningAppProcessInfo state = new ActivityManager.RunningAppProcessInfo();
        ActivityManager.getMyMemoryState(state);
        return state.lastTrimLevel;
    }
}
