package com.tencent.gcloud.gpm.gem.base.sys;

import android.content.Context;
import android.os.Build;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

/**
 * Device description shared by the GEM reports, filled once by init.
 */
public class Hardware {
    public static final String MODEL = Build.MODEL;
    public static final String MANUFACTURER = Build.MANUFACTURER;
    public static final String BRAND = Build.BRAND;

    public static String sGpuModel = "";
    public static String sGpuVendor = "";
    public static String sGpuRenderer = "";
    public static String sGPuVersion = "";
    public static String sCpuModel = "";
    public static String sCpuCoreNum = "";
    public static String sMaxCpuFreq = "";
    public static String sTotalMem = "";
    public static String sTotalStorage = "";
    public static String sScreenResolution = "";

    public static void init(Context context, DeviceInfoHelper deviceInfoHelper) {
        if (deviceInfoHelper != null) {
            sGpuVendor = deviceInfoHelper.mGfxVendor;
            sGpuRenderer = deviceInfoHelper.mGfxRenderer;
            sGPuVersion = deviceInfoHelper.mGfxVersion;
            sCpuModel = deviceInfoHelper.mCpuName;
        }
        sCpuCoreNum = String.valueOf(SystemInfo.getNumberOfCores());
        sMaxCpuFreq = SystemInfo.getMaxCpuFreq();
        sTotalMem = String.valueOf(SystemInfo.getTotalMemory(context));
        sTotalStorage = String.valueOf(SystemInfo.getTotalExternalStorage(context));
        sScreenResolution = SystemInfo.getScreenResolution(context);
    }

    public static boolean isEmulator() {
        return Build.FINGERPRINT.startsWith("generic") || Build.FINGERPRINT.contains("emulator")
                || Build.MODEL.contains("Emulator") || Build.MODEL.contains("Android SDK built for")
                || Build.HARDWARE.contains("goldfish") || Build.HARDWARE.contains("ranchu")
                || Build.PRODUCT.contains("sdk");
    }
}
