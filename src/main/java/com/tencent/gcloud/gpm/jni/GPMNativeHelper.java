/*
 * Declares the Java side of a JNI bridge: every method is public, static and native, with its body
 * in the GPM library that the static initializer loads, and the class keeps no Java fields or
 * logic of its own. Callers hand data down as primitives, strings and one APMCCStrategy object,
 * and read results back only through the methods with non-void returns, such as the CC service
 * getters, getNativeFrames, checkEmulator and getPlatformInfo. Any state shared between calls, and
 * any order the calls need, lives on the native side.
 */
package com.tencent.gcloud.gpm.jni;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;

public final class GPMNativeHelper
{
    /**
     * Runs once, when the class is first initialized, so the library is present before any native
     * method here can run; System.loadLibrary maps GPM to the platform's file name, such as
     * libGPM.so on Linux-based systems, and if loading fails it throws UnsatisfiedLinkError, the
     * class fails to initialize and later uses throw NoClassDefFoundError.
     */
    static
    {
        System.loadLibrary("GPM");
    }

    /**
     * Unless the library registers methods through RegisterNatives, the JVM binds each declaration
     * to a C symbol built from package, class and method name, so renaming a method or moving the
     * class still compiles but fails with UnsatisfiedLinkError at the first call; no method here
     * is overloaded, so the short symbol form suffices. A null String argument arrives as a null
     * jstring.
     */
    public static native void nativeSetEngineInfo(final String engineName,
                                                  final String version,
                                                  final String enginePushVersion,
                                                  final String channelId,
                                                  final int major,
                                                  final int minor,
                                                  final int build,
                                                  final int engineType,
                                                  final int nClientFlags,
                                                  final int nEngineFlags);

    public static native void nativeSetGfxInfo(final String baseVersion,
                                               final String driverVersion,
                                               final String ndkVersion);

    public static native void postNTL(final int ntl);

    public static native void postPause(final int pause);

    /**
     * pss alone is a 64-bit jlong while the other four are 32-bit jint values, so passing a long
     * for any of those four needs an explicit cast at the call site.
     */
    public static native void postExitReasonInfo(final int reason,
                                                 final int subReason,
                                                 final int status,
                                                 final int pid,
                                                 final long pss);

    public static native void nativeDaemonInit(final String processName,
                                               final String crashPath,
                                               final String anrPath,
                                               final String extraLogPath);

    public static native void postLowMemoryStatus(final int lowMemoryThreshold,
                                                  final int availableMemoryMBytes,
                                                  final int criticalMemThresholdMBytes);

    public static native void readLowMemInfoMmap();

    public static native void postOomMemFactor(final int oomMemFactor);

    public static native void postEvent(final int type, final String msg);

    /**
     * Six floats pass as 32-bit jfloat values in this order, so the three plain values and the
     * three raw ones are told apart only by position.
     */
    public static native void postCoordinates(final float x,
                                              final float y,
                                              final float z,
                                              final float rawX,
                                              final float rawY,
                                              final float rawZ);

    public static native void postDisplayChange(final int width, final int height);

    public static native void postNetTraffic(final int netType,
                                             final long connectedNum,
                                             final long disconnectedNum,
                                             final long subGameTrafficBytes,
                                             final long realTraffic);

    public static native void postStartUpTime(final long reportTime,
                                              final long systemTimeMills,
                                              final boolean isLogin);

    public static native void postNetworkState(final int netType, final boolean isConnected);

    public static native void postPssValue(final int pause,
                                           final int appPss,
                                           final int appSwap,
                                           final int appLeftMemory);

    public static native void startNativeMonitoring();

    public static native void postWifiInfo(final String bssid,
                                           final int rssi,
                                           final int frequency,
                                           final int snr,
                                           final int linkSpeed,
                                           final int chLen);

    public static native void postWifiHosts(final int totalHostsPlus);

    public static native void enableDebugMode();

    public static native void setDeviceClass(final int gearing);

    public static native void postFrame();

    public static native void postRemoteValue(final String require, final int expect);

    /**
     * All eight values are ints, including status, health and technology, so argument order is the
     * only thing that tells them apart on the native side.
     */
    public static native void postBatteryInfo(final int plug,
                                              final int status,
                                              final int health,
                                              final int level,
                                              final int scale,
                                              final int voltage,
                                              final int temperature,
                                              final int technology);


    /**
     * The bound symbol follows the method name exactly, including its leading capital, so this and
     * the capitalized PostTraceRouteTaskRules and GPMOn declarations must keep their case to stay
     * linked.
     */
    public static native void SetCsDeviceId(final String uid);

    public static native void setGameActivity(final String gameActivity);

    public static native void postThermalStatus(final int temperature);

    public static native void postBatterySaveMode(final boolean isSaving);

    public static native void levelControl(final int targetLevel,
                                           final int curLevel,
                                           final int screenResolution,
                                           final String openGlVersion,
                                           final String observerName);

    public static native void setTargetFramerate(final int targetFramerate);

    /**
     * One of the few calls with a result: an int produced entirely by native code from the two
     * strings given.
     */
    public static native int checkEmulator(final String openGLInfo,
                                           final String avBackendName);

    /**
     * Many adjacent parameters share a type, such as the eight leading Strings or the RAM, ROM and
     * SD card ints, so a swapped argument at the call site still compiles and the native side
     * reads each value purely by position.
     */
    public static native void initNativeDeviceInfo(final String platform,
                                                   final String osVersion,
                                                   final String serialNo,
                                                   final String model,
                                                   final String brand,
                                                   final String hardware,
                                                   final String bootloader,
                                                   final String manufacturer,
                                                   final int arch,
                                                   final int screenDPI,
                                                   final int screenRefreshRate,
                                                   final int totalRAM,
                                                   final int availableRAM,
                                                   final String product,
                                                   final String cpuModel,
                                                   final String cpuAbi,
                                                   final int cpuCores,
                                                   final int cpuMaxFreq,
                                                   final int screenWidth,
                                                   final int screenHeight,
                                                   final String gpuVendor,
                                                   final String gpuRenderer,
                                                   final String glVersion,
                                                   final String fingerprint,
                                                   final String deviceId,
                                                   final String extraInfo,
                                                   final int totalROM,
                                                   final int availableROM,
                                                   final int totalSDCard,
                                                   final float density,
                                                   final float fontScale,
                                                   final boolean isRooted,
                                                   final int availableSDCard,
                                                   final String buildId,
                                                   final String kernelVersion);

    /**
     * The only method that hands a Java object down; native code can reach into it through JNI
     * only by member name and signature, so any field or method of APMCCStrategy it looks up must
     * keep both.
     */
    public static native void initNativeCCStrategy(final APMCCStrategy apmCCStrategy);

    /**
     * Takes nothing and returns nothing; any link to initNativeCCStrategy, including which must
     * run first, is set by the native code.
     */
    public static native void initNativeCCService();

    /**
     * Each getter pairs a key with a default of the same type as its result, one getter per type:
     * String, long, double, int and boolean; how a key is resolved and when the default comes back
     * is decided natively.
     */
    public static native String getStringByCCService(final String key,
                                                     final String defaultValue);

    public static native long getLongByCCService(final String key,
                                                 final long defaultValue);

    public static native double getDoubleByCCService(final String key,
                                                     final double defaultValue);

    public static native int getIntByCCService(final String key, final int defaultValue);

    public static native boolean getBoolByCCService(final String key,
                                                    final boolean defaultValue);

    public static native void initNativeSession(final String sessionId,
                                                final int battleId,
                                                final String uid,
                                                final String hostIP,
                                                final int battleType,
                                                final int platformType,
                                                final int osType,
                                                final int longStartFlag,
                                                final String hostUUID,
                                                final String mode,
                                                final String osVersion,
                                                final long startTimeMills,
                                                final long startTimeUtc,
                                                final int platformId,
                                                final boolean isEmulator);

    /**
     * Returns an int straight from native code with no Java-side caching, so every call crosses
     * JNI.
     */
    public static native int getNativeFrames();

    public static native int getNativeBatteryTemp();

    public static native void setRevisedVersion(final String newVersion);

    /**
     * The only method returning a long; addIL, addIS, addSS, report and destroyReportEvent each
     * take a long named handle as their first argument, and Java treats it as a plain number with
     * no ownership tracking.
     */
    public static native long createReportEvent(String eventName);

    public static native void addIL(long handle, int key, long value);

    public static native void addIS(long handle, int key, String value);

    public static native void addSS(long handle, String key, String value);

    public static native void report(long handle);

    public static native void destroyReportEvent(long handle);

    public static native void traceRoute(String logicalAddress);

    public static native void enableVerboseMode();

    public static native void enableStandaloneReport();

    public static native void setCosFilePath(String cosFilePath);

    public static native void PostTraceRouteTaskRules(final String ip,
                                                      final String uriExt,
                                                      final int rtoMS,
                                                      final boolean squashEnabled);

    /**
     * Each length travels apart from the string beside it, domainLength next to srcDomain and
     * extDomainLength next to extDomain, and nothing in Java ties them together, so native code
     * receives exactly the numbers the caller passes.
     */
    public static native void packetAndSendByTDM(final String srcDomain,
                                                 final int domainLength,
                                                 final int lbsKeyId,
                                                 final int lbsMsgId,
                                                 final String lbsUrl,
                                                 final int totalLength,
                                                 final long ownerSeq,
                                                 final int ownerPkgSize,
                                                 final int extDomainLength,
                                                 final String extDomain,
                                                 final String gid,
                                                 final String sessionId,
                                                 final String ossAddress);

    /**
     * Returns a Java object built by native code, so the GpuInfo class and whatever constructor or
     * fields the native side uses must stay in place for the call to succeed.
     */
    public static native EngineMetaInfoHandler.GpuInfo getGpuInfoByVulkan();

    /**
     * JNI lets native code return a null jstring, which reaches Java as null.
     */
    public static native String getPlatformInfo();

    public static native void setQuality(int quality, int duration);

    public static native void GPMOnMarkLevelLoad(String data);

    public static native void GPMOnFpsNotify(String data);

    public static native void GPMOnLog(String data);

    public static native void GPMOnSetQuality(String data);

    public static native void setLocalStrategy(int mqBan, boolean isOpen);

    public static native void nativeLogger(int logLevel, final String logMsg);

    /**
     * The three clock values arrive together in one call, two 64-bit longs and an int difference,
     * so the native side receives them as one set rather than across separate calls.
     */
    public static native void syncServerTime(long utcTime, long elapseRealTimeMS, int timeDiff);

    public static native void postFreshRate(int freshRate);

    public static native void postFunctionStatus(final String type,
                                                 final String ad,
                                                 final int port,
                                                 final int errnum,
                                                 final String message,
                                                 final int countNum);

    public static native void postFbStatus(int ntl,
                                           final String eventName,
                                           final String message);

    /**
     * Same single-String shape as setGameActivity and setCosFilePath; whether the value is kept or
     * only used once is decided by the native side.
     */
    public static native void setOpenId(final String openId);
}
