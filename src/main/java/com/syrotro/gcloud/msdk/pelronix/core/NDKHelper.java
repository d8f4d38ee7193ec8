/*
 * Loads the native core library and holds a readiness flag set by setReady. loadSO first calls a
 * plugin utility's loadLibrary through reflection and falls back to System.loadLibrary if that
 * throws.
 */
package com.syrotro.gcloud.msdk.pelronix.core;

import java.lang.reflect.Method;

public class NDKHelper {

    private static boolean                      cppReady                = false;
    public static synchronized void setReady() {
        cppReady = true;
    }
    public static synchronized boolean isCppReady() {
        return cppReady;
    }

    public static void loadSO() {
        synchronized (NDKHelper.class) {
            loadPluginByReflection("MSDKPIXCore");
        }
    }

    private static void loadPluginByReflection(String soName) {
        try {
            Class<?> cls = Class.forName("com.tencent.gcloud.plugin.PluginUtils");
            Method im = cls.getDeclaredMethod("loadLibrary", String.class);
            // The method is static, so the receiver passed here is ignored.
            im.invoke(cls, soName);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                System.loadLibrary(soName);
            } catch (Exception e2) {
                e2.printStackTrace();
            }
        }
    }
}
