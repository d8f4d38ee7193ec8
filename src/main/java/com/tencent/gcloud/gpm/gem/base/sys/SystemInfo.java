/*
 * Static facade that answers device and process metric queries (CPU, GPU, memory, temperature,
 * traffic, screen, storage) by forwarding each call to SystemInfoCollector and returning its
 * result, sometimes converted. Process memory is the exception: it comes from the PSS value cached
 * in ApmInfoMgr rather than from the collector, so it is only as fresh as that cache.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;

import com.tencent.gcloud.gpm.apm.ApmInfoMgr;

import java.util.Map;

public class SystemInfo {
    private static int sPid = 0;
    private static ActivityManager sActivityMgr = null;

    public static int getNumberOfCores() {
        return SystemInfoCollector.availableProcessors();
    }

    public static String getMaxCpuFreq() {
        // Turns the collector's numeric maximum frequency into its decimal text form for callers
        // that expect a string.
        return String.valueOf(SystemInfoCollector.cpuMaxFreq());
    }

    /**
     * 获取cpu信息
     * */
    public static Map<String, String> getCpuInfo() {
        return SystemInfoCollector.cpuInfos();
    }

    public static float getTotalCPURate() {
        return SystemInfoCollector.totalCpuUsageRate();
    }

    public static float getProcessCPURate() {
        return SystemInfoCollector.myCpuUsageRate();
    }

    public static long getCPUTemperature() {
        return SystemInfoCollector.cpuTemperature();
    }

    public static long getGPUTemperature() {
        return SystemInfoCollector.gpuTemperature();
    }

    public static int getGPUUsage() {
        // The cast drops any fractional part, so a usage rate of 37.9 is reported as 37.
        return (int)SystemInfoCollector.gpuUsageRate();
    }

    /**
     * Suppresses Android lint warnings about calls that need a newer API level.
     */
    @SuppressLint("NewApi")
    public static long getTotalMemory(Context context) {
        return SystemInfoCollector.totalMemoryInMB(context);
    }

    public static long getAvailableMemory(Context context) {
        return SystemInfoCollector.availableMemoryInMB(context);
    }

    public static long getProcessMemory(Context context) {
        // Shifting right by 10 divides the cached PSS by 1024, rounding down for non-negative
        // values, so 204800 becomes 200.
        long memSize = ApmInfoMgr.getInstance().getsPssCache() >> 10;
        return memSize;
    }

    public static long getTraffic() {
        return SystemInfoCollector.myTrafficInB();
    }

    public static float getBatteryTemperature(Context context) {
        return SystemInfoCollector.batteryTemperature(context);
    }


    public static String getScreenResolution(Context context) {
        return SystemInfoCollector.screenResolution(context).toString();
    }

    public static long getTotalExternalStorage(Context context) {
        return SystemInfoCollector.totalExternalStorageInMB(context);
    }


    public static long getFreeExternalStorage(Context context) {
        return SystemInfoCollector.freeExternalStorageInMB(context);
    }
}
