/*
 * Collects a snapshot of an Android device and hands it to native code. The profile covers
 * identifiers, locale and time zone, storage sizes, CPU cores and frequencies, RAM, GPU strings,
 * screen size and root markers. The constructor drives everything: initDeviceInfo fills the
 * identity, locale, storage and ABI fields, then static probes read /proc and /sys files or system
 * services for the rest. All fields then go to native code in one initNativeDeviceInfo call
 * followed by nativeSetEngineInfo. Probes return fallback values such as 0, -1, 8, "NA" or "N/A"
 * instead of throwing. CPU frequencies are cached in a static pair shared by all instances.
 */
package com.tencent.gcloud.gpm.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.gcloud.gpm.apm.EngineMetaInfoHandler;
import com.tencent.gcloud.gpm.gem.base.sys.Hardware;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.share.TGPAHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Array;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.Locale;
import java.util.TimeZone;
import java.util.regex.Pattern;

/**
 * Each instance takes its snapshot once, in the constructor; afterwards the fields are plain
 * values that are not refreshed, apart from mEngineVersion through setEngineVersion.
 */
public class DeviceInfoHelper {
    /**
     * Paths are probed in order by isDeviceRooted, and a path's 1-based position becomes the
     * returned code, so inserting or reordering entries changes the codes reported for the
     * existing paths.
     */
    private static final String[] SU_FILES = {"/su", "/su/bin/su",
            "/sbin/su", "/data/local/xbin/su",
            "/data/local/bin/su",
            "/data/local/su", "/system/xbin/su",
            "/system/bin/su",
            "/system/sd/xbin/su", "/system/bin/failsafe/su",
            "/system/bin/cufsdosck","/system/xbin/cufsdosck","/system/bin/cufsmgr","/system/xbin/cufsmgr",
        "/system/bin/cufaevdd","/system/xbin/cufaevdd","/system/bin/conbb","/system/xbin/conbb"
    };

    public int mOsSDKLevel;
    public String mEngineVersion = "";
    public int mAppBuildVersion;
    /**
     * Set only when the TDM class probe in initDeviceInfo succeeds; otherwise it stays 0.
     */
    public long mTotalSpace;
    public String mAndroidId = "";
    public String mBrand = "";
    public String mModel = "";
    public String mQccBrand = "";
    public String mBundleId = "";
    public long mCpuCore = 0L;
    /**
     * Stored in MHz: getCpuFreq gives GHz and the constructor multiplies by 1000, so 2.5 GHz
     * becomes 2500. The min field holds the lowest of the per-core maximum frequencies, not a
     * minimum-frequency reading.
     */
    public long mMaxCpuFreq = 0L;
    public long mMinCpuFreq = 0L;
    public String mCpuName = "";
    public String mSysVersion = "";
    /**
     * Total RAM in MB from getMemoryinMB, or -1 when /proc/meminfo can't be parsed.
     */
    public long mTotalMem = 0L;
    public String mDeviceId = "";
    public String mMacAddr = "";
    public String mQIMEI = "";
    public String mGfxVendor = "";
    public String mGfxRenderer = "";
    public String mGfxVersion = "";
    public String mAppDistVersion = "";
    public String mExtDir = "";
    private String mCountry = "";
    private String mLanguage = "";
    private String mTimeZone = "";
    private String mTimeZoneGMT = "";
    /**
     * Standard offset from UTC in seconds, excluding daylight saving; UTC+8 gives 28800000 ms, so
     * 28800.
     */
    private int mTimeZoneOffsetInSecond = 0;
    private String mAbi = "";

    private Context mContext;

    private String mTGPAXid = "";

    private String mSoc = "";
    private int mScreenWidth = 0;
    private int mScreenHeight = 0;

    /**
     * Internal sizes are MB of the data partition; the external pair is set only to 0 in this
     * class, by initDeviceInfo.
     */
    private int mIfSz;
    private int mIfAvailableSz;
    private int mEfSz;
    private int mEfAvailableSz;

    /**
     * The whole sequence sits in one try, so an exception in any step skips every later step,
     * including both native calls, and leaves the remaining fields at their defaults; the error is
     * only logged.
     */
    public DeviceInfoHelper(Context context, String engineVersion) {
        mContext = context;
        try {
            // Must run first, because it fills the identity, locale, storage and ABI fields that
            // are later passed to native code.
            initDeviceInfo();

            mTGPAXid = TGPAHelper.getXid();

            Pair<String, Integer> android_version_info = getPkgVersionInfo(mContext);
            mAppDistVersion = android_version_info.getLeft();
            mAppBuildVersion = android_version_info.getRight();

            mEngineVersion = engineVersion;

            // GPU strings were already read in initDeviceInfo; this second reading replaces them.
            EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);
            mGfxVendor = gpuInfo.getVendor();
            mGfxRenderer = gpuInfo.getRender();
            mGfxVersion = gpuInfo.getVersion();

            mSoc = getHardwareInfo();
            GPMLogger.d("SOC: " + this.mSoc);
            this.mTotalMem = DeviceInfoHelper.getMemoryinMB();

            String act_path = "";
            try {
                File file = mContext.getExternalFilesDir("");
                if (file != null) {
                    act_path = file.getPath();
                }
            } catch (Exception e) {
                // On failure, or when getExternalFilesDir returns null, mExtDir stays empty.
                GPMLogger.e("get external path error");
                act_path = "";
            }

            this.mExtDir = act_path;
            mBrand = Hardware.MANUFACTURER;
            mQccBrand = Hardware.BRAND;
            mModel = Hardware.MODEL;
            mBundleId = mContext.getPackageName();
            mCpuCore = DeviceInfoHelper.getCpuCoreNum();
            // After the first call both lookups hit the static cache in getCpuFreq, so sysfs is
            // read once. Left is the highest per-core value and right the lowest.
            mMaxCpuFreq = (int)(DeviceInfoHelper.getCpuFreq((int)this.mCpuCore).getLeft() * 1000.0F);
            mMinCpuFreq = (int)(DeviceInfoHelper.getCpuFreq((int)this.mCpuCore).getRight() * 1000.0F);
            // Same /proc/cpuinfo lookup as mSoc, so both fields hold the same string.
            mCpuName = getHardwareInfo();
            mSysVersion = Build.VERSION.RELEASE;

            // If the window service is missing or throws, dm keeps its zero defaults, and the
            // screen size and dpi sent to native code are 0.
            DisplayMetrics dm = new DisplayMetrics();
            try {
                WindowManager wm = (WindowManager)mContext.getSystemService(Context.WINDOW_SERVICE);
                if (wm != null) {
                    // From API 17 getRealMetrics gives the full panel size including system bars;
                    // older versions only offer the app-usable area through getMetrics.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                        wm.getDefaultDisplay().getRealMetrics(dm);
                    } else {
                        wm.getDefaultDisplay().getMetrics(dm);
                    }
                }
            } catch (Exception exp) {
                GPMLogger.d("get display info error" + exp.getMessage());
            }

            mScreenWidth = dm.widthPixels;
            mScreenHeight = dm.heightPixels;
            // Root code as defined by isDeviceRooted: 0, a su path position, or 100.
            int _devid = isDeviceRooted();
            float _xdpi = dm.xdpi;
            float _ydpi = dm.ydpi;
            boolean wifiEnable5GHz = isWifiEnable5GHz(context);
            // Arguments are positional and must match the native signature exactly; long fields
            // are narrowed to int here.
            GPMNativeHelper.initNativeDeviceInfo(this.mMacAddr, this.mDeviceId,this.mBrand, 
            this.mModel,this.mAbi, this.mGfxVendor, this.mGfxRenderer, this.mGfxVersion,
            (int)this.mCpuCore,(int)this.mTotalMem,(int)this.mMaxCpuFreq,(int)this.mMinCpuFreq,
            this.mOsSDKLevel,this.mSysVersion, this.mDeviceId,this.mSoc, this.mIfSz,this.mIfAvailableSz,
            this.mEfSz,this.mEfAvailableSz,this.mCountry,this.mTimeZone,this.mTGPAXid,this.mQIMEI,this.mEngineVersion, 
            this.mExtDir,this.mScreenWidth,this.mScreenHeight,_devid, _xdpi, _ydpi, wifiEnable5GHz, mTimeZoneOffsetInSecond, mTimeZoneGMT, mLanguage);

            EngineMetaInfoHandler handler = EngineMetaInfoHandler.getEngineMetaInfo();
            // Boolean flags cross to native code as 1 or 0.
            GPMNativeHelper.nativeSetEngineInfo(mGfxVendor, mGfxRenderer, mGfxVersion, handler.getEngineVersion(), handler.getGraphicApi(), handler.getGraphicMemInfo(), handler.isGraphicMT() ? 1 : 0, handler.getSupportRenderTargetCount(), handler.isOpenGLES() ? 1 : 0, handler.getBuildType());
        } catch (Exception e) {
            GPMLogger.e("init error: " + e.getMessage());
        }
    }

    /**
     * On API 21+ the supported ABIs are joined with no separator, so arm64-v8a and armeabi-v7a
     * give "arm64-v8aarmeabi-v7a", which callers only search by substring. A null array gives
     * "na", and older versions return the single primary ABI.
     */
    private static String getCpuABI() {
        if (Build.VERSION.SDK_INT >= 21) {
            StringBuffer strBuf = new StringBuffer();
            String[] abis = Build.SUPPORTED_ABIS;
            if (abis == null) {
                return "na";
            } else {
                for (int i = 0; i < abis.length; ++i) {
                    strBuf.append(abis[i]);
                }
            }
            return strBuf.toString();
        } else {
            return Build.CPU_ABI;
        }
    }

    /**
     * Fills the identity, locale, time-zone, internal storage, SDK level, ABI and GPU fields; the
     * constructor calls it before anything reads them.
     */
    private void initDeviceInfo() {
        try {
            // Probes for the TDM library class by name before touching TDMInfoHelper. Without that
            // library the identifier fields keep their empty defaults and only a debug message is
            // logged.
            Class.forName("com.minomex.tdm.MinoMex");
            TDMInfoHelper tdmHelper = new TDMInfoHelper();
            mAndroidId = tdmHelper.mAndroidId;
            mDeviceId = tdmHelper.mDeviceId;
            mMacAddr = tdmHelper.mMacAddr;
            mTotalSpace = tdmHelper.mTotalSpace;
            mQIMEI = tdmHelper.mQIMEI;
        } catch (ClassNotFoundException e) {
            GPMLogger.d("do not use tdm info");
        }

        // Country and language come from the default locale at construction time; later locale
        // changes are not picked up.
        mCountry = Locale.getDefault().getCountry();
        if (mCountry == null) {
            mCountry = "";
        }

        mLanguage = Locale.getDefault().getLanguage();

        TimeZone tz = TimeZone.getDefault();
        mTimeZone = tz.getID();
        // Short name of standard time (daylight false), whether or not daylight saving is
        // currently in effect.
        mTimeZoneGMT = tz.getDisplayName(false, TimeZone.SHORT);
        mTimeZoneOffsetInSecond = tz.getRawOffset()/1000;
        if (mTimeZone == null) {
            mTimeZone = "";
        }

        Pair<Long, Long> flash = getInternalFlashSz(mContext);
        // The MB values are narrowed to int for the native call.
        mIfSz = flash.getLeft().intValue();
        mIfAvailableSz = flash.getRight().intValue();
        mEfSz = 0;
        mEfAvailableSz = 0;
        mOsSDKLevel = Build.VERSION.SDK_INT;

        mAbi = getCpuABI();
        EngineMetaInfoHandler.GpuInfo gpuInfo = EngineMetaInfoHandler.getGpuInfo(mContext, true);

        mGfxVendor = gpuInfo.getVendor();
        mGfxRenderer = gpuInfo.getRender();
        mGfxVersion = gpuInfo.getVersion();
    }

    // Returns (total, available) size of the path in MB.
    private static Pair<Long, Long> getPathSz(File act_path) {
        long sz = 0;
        long asz = 0;
        // A null path yields (0, 0).
        if (act_path == null) {
            return new Pair<Long, Long>(Long.valueOf(sz),
                        Long.valueOf(asz)
                        );
        }
        String path = act_path.getPath();
        StatFs fs = new StatFs(path);
        long blockSize = 0;
        long count = 0;
        long available = 0;
        // The long getters exist from API 18; older versions use the int getters, widened to long
        // here.
        if (Build.VERSION.SDK_INT >= 18) {
            blockSize = fs.getBlockSizeLong();
            count = fs.getBlockCountLong();
            available = fs.getAvailableBlocksLong();
        } else {
            blockSize = fs.getBlockSize();
            count = fs.getBlockCount();
            available = fs.getAvailableBlocks();
        }

        // Blocks times block size gives bytes, and shifting right by 20 divides by 1048576 with
        // truncation. For example, 1000000 blocks of 4096 bytes is 4096000000 bytes, which gives
        // 3906 MB.
        asz = (long)available * (long)blockSize >> 20;
        sz = (long)count * (long)blockSize >> 20;
        return new Pair<Long, Long>(Long.valueOf(sz),
                        Long.valueOf(asz)
                        );
    }

    /**
     * Returns true at the first /proc/mounts line that mentions vfat or /mnt, comes from a
     * /dev/block/vold device, and is none of the excluded secure, asec, obb, device-mapper or
     * tmpfs mounts. No match or a read error gives false, and the finally block closes the reader
     * on every path, including the early return.
     */
    private boolean checkMountStat() {
        BufferedReader reader = null;
        try {
         reader = new BufferedReader(new InputStreamReader(new FileInputStream(new File("/proc/mounts")), "UTF-8"));
            String line;
            while((line = reader.readLine()) != null) {
                if ((line.contains("vfat") || line.contains("/mnt"))
                    && (line.contains("/dev/block/vold")) 
                    && (!line.contains("/mnt/secure"))
                    && (!line.contains("/mnt/asec"))
                    && (!line.contains("/mnt/obb"))
                    && (!line.contains("/dev/mapper"))
                    && (!line.contains("tmpfs"))
                ) {
                    return true;
                }
        }
    } catch(Exception e) {
            GPMLogger.e("checkMountStat1"+e.getMessage());
        } finally {
            if(reader != null) {
                try {
                    reader.close();
                } catch(IOException e) {
                    GPMLogger.e("checkMountStat2"+e.getMessage());
                }
            }
    }
        return false;
    }

    /**
     * Uses reflection to call StorageManager.getVolumeList and each StorageVolume's getPath and
     * isRemovable, and returns the path of the first removable volume in list order. A missing
     * service, a null list, no removable volume or any caught reflection exception all yield null.
     */
    private String getExtendedMemoryPath(Context context) {
        StorageManager sm = (StorageManager) context.getSystemService(Context.STORAGE_SERVICE);
        if (null == sm) {
            return null;
        }

        try {
            Class<?> storageVolumeClazz = Class.forName("android.os.storage.StorageVolume");
            if (null == storageVolumeClazz) {
                return null;
            }
            Method getVolumes = sm.getClass().getMethod("getVolumeList");
            if (null == getVolumes) {
                return null;
            }
            Method getPath = storageVolumeClazz.getMethod("getPath");
            if (null == getPath) {
                return null;
            }
            Method isRemovable = storageVolumeClazz.getMethod("isRemovable");
            if (null == isRemovable) {
                return null;
            }
            Object result = getVolumes.invoke(sm);
            if (null == result) {
                return null;
            }
            final int length = Array.getLength(result);
            for (int i = 0; i < length; i++) {
                Object storageVolumeElement = Array.get(result, i);
                if (null == storageVolumeElement) {
                    continue;
                }
                Object path = getPath.invoke(storageVolumeElement);
                Object removable = isRemovable.invoke(storageVolumeElement);
                if (null == path || null == removable) {
                    continue;
                }
                // The boxed result is turned back into a boolean through its string form, so only
                // "true" counts as removable.
                if (Boolean.parseBoolean(String.valueOf(removable))) {
                    return String.valueOf(path);
                }
            }
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Returns (total, available) MB of removable storage, or a pair of equal codes that tells
     * which step stopped it. The codes are (1, 1) for no qualifying mount, (2, 2) for no removable
     * volume path, and (3, 3) when building the File throws.
     */
    public Pair<Long, Long> getExternalFlashSz(Context context) {
        if (!checkMountStat()) {
            return new Pair<Long, Long>(Long.valueOf(1),
                        Long.valueOf(1)
                        );
        }
        String res = getExtendedMemoryPath(context);

        if (res == null) {
            return new Pair<Long, Long>(Long.valueOf(2),
                        Long.valueOf(2)
                        );
        } else {
            File act_path = null;
            GPMLogger.d("ExternalFlashSz is :" + res);
            try {
                act_path = new File(res);
            } catch (Exception e) {
                GPMLogger.e("ExternalMem error: " + e.getMessage());
                return new Pair<Long, Long>(Long.valueOf(3),
                        Long.valueOf(3)
                        );
            }
            return getPathSz(act_path);
        }
    }

    /**
     * Measures the partition returned by Environment.getDataDirectory through getPathSz; a null
     * directory gives (0, 0).
     */
    public static Pair<Long, Long> getInternalFlashSz(Context context) {
        File act_path = Environment.getDataDirectory();
        if (act_path == null) {
            return new Pair<Long, Long>(Long.valueOf(0),
                        Long.valueOf(0)
                        );
        }
        return getPathSz(act_path);
    }

    /**
     * Returns (versionName, versionCode) of the running package. A null context, missing
     * application info or package manager, an unknown package, or a null versionName all give
     * ("N/A", -1).
     */
    public static Pair<String, Integer> getPkgVersionInfo(Context context) {
        if(context == null || context.getApplicationInfo() == null) {
            return new Pair<String, Integer>("N/A", -1);
        } else {
            PackageManager pkg_mgr = context.getPackageManager();
            if (pkg_mgr == null) {
                return new Pair<String, Integer>("N/A", -1);
            }

            PackageInfo pkg_info = null;
            try {
                pkg_info = pkg_mgr.getPackageInfo(context.getPackageName(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                // The exception is only printed, so pkg_info stays null and the fallback below
                // returns ("N/A", -1).
                e.printStackTrace();
            }
            return pkg_info == null ?
                new Pair<String, Integer>("N/A", -1) : (pkg_info.versionName == null ?
                new Pair<String, Integer>("N/A", -1) : new Pair<String, Integer>(pkg_info.versionName, pkg_info.versionCode));
        }
    }


    public void setEngineVersion(String version){
        mEngineVersion = version;
    }

    /**
     * True when any supported ABI contains x86, which also covers x86_64, because getCpuABI joins
     * all ABIs into one string.
     */
    public static boolean isArch86(){
        String abi= getCpuABI();
        abi = abi.toLowerCase();
        if(abi.contains("x86")){
            return true;
        }else{
            return false;
        }
    }

    public static int getCpuCoreNum() {
        int _core = 1;
        try {
            class CpuFilter implements FileFilter {
                @Override
                public boolean accept(File pathname) {

                    // Exactly one digit must follow "cpu", so sibling entries such as cpufreq and
                    // cpuidle don't count; cpu0 to cpu7 give 8.
                    if(Pattern.matches("cpu[0-9]", pathname.getName())) {
                        return true;
                    }
                    return false;
                }
            }

            File dir = new File("/sys/devices/system/cpu/");
            File[] files = dir.listFiles(new CpuFilter());
            // A null listing, for example an unreadable directory, falls back to 8.
            _core = files != null ? files.length : 8;
        } catch(Exception e) {
            _core = 8;
        }

        // Implausible counts fall back to 8 cores.
        _core = _core < 32 ? _core : 8;
        _core = _core > 0 ? _core : 8;
        return _core;
    }

    /**
     * Returns the lower-cased value of the first /proc/cpuinfo line containing "Hardware", with
     * the vendor prefix held in title removed. A value of title followed by "abc123" gives
     * "abc123". A matching line with no colon, or a value that is only the prefix, gives "NA".
     * Only the text between the first and second colon is used.
     */
    public static String getHardwareInfo() {
        String top_field = "Hardware";
        String res = "N/A";
        String line = "";
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream("/proc/cpuinfo"), StandardCharsets.UTF_8), 8192);
            while ((line = reader.readLine()) != null) {
                if (line.contains(top_field)) {
                    String[] rd = line.split(":");
                    if(rd != null && rd.length >= 2){
                                    if (rd[1] != null){
                                        // Lower-casing with Locale.ENGLISH keeps the prefix
                                        // comparison stable under locales with special case rules.
                                        String un_parsed_hardware = rd[1].trim().toLowerCase(Locale.ENGLISH);
                                        String title = "qualcomm technologies, inc ";
                                        if (un_parsed_hardware.startsWith(title)){
                                            if (un_parsed_hardware.length() > title.length()){
                                                String hardware = un_parsed_hardware.substring(title.length()).trim();
                                                if (hardware == null || hardware.length() == 0){
                                                    hardware = "NA";
                                                }
                                                return hardware;
                                            }

                                            return "NA";
                                        }
                                        return un_parsed_hardware;
                                    }
                    }
                    return "NA";
                          }
            }
        } catch(Exception e) {
            // An exception leaves line non-null (its last value or the initial empty string), so
            // errors return "N/A" rather than the "NA" of a file with no Hardware line.
            res = "N/A";
                }
                finally{
                if (reader != null){
                try{
                                reader.close();
                            }catch (IOException e){
                                e.printStackTrace();
                            }
            }
            }
        // line is null only when the whole file was read without a "Hardware" entry
        return (line != null ? res : "NA");
    }

                /**
                 * Selects which sysfs file getTargetCpuFreq reads: cpuinfo_min_freq or
                 * cpuinfo_max_freq.
                 */
                enum CPUFREQ {
                    MIN,
                    MAX
                }
  
    /**
     * Static cache of (highest, lowest) GHz shared by all instances; (-1, -1) marks it as unset.
     */
    private static  Pair<Float, Float> sCPUFreqPair = new Pair<Float, Float>(-1.0F, -1.0F);
                // Returns (highest, lowest) of the per-core max frequencies in GHz; cached after the first success.
                static Pair<Float, Float> getCpuFreq(int core_num) {

        // The cache is used only when both values are positive. If no core was readable the result
        // is (0, 10), which is stored but recomputed on the next call.
        if (sCPUFreqPair.getLeft() > 0 && sCPUFreqPair.getRight() > 0) {
            return sCPUFreqPair;
        }

        float min_freq = 10.0F;
        float max_freq = 0.0F;
        float _max_freq = 0.0F;

                for (int i = 0; i < core_num; ++i) {
                    _max_freq = getTargetCpuFreq(i, CPUFREQ.MAX);

                    // Readings of 0.1 GHz or less are ignored, including the -1 error value and
                    // the 0 from an empty file. For example, cores reading 1.81, 1.81, 2.42 and -1
                    // give a max of 2.42 and a min of 1.81.
                    if (_max_freq > 0.1F && _max_freq < min_freq) {
                        min_freq = _max_freq;
                    }
                    if (_max_freq > 0.1F && max_freq < _max_freq) {
                        max_freq = _max_freq;
                    }
        }
                GPMLogger.i("FREQ: " + min_freq + "  " + max_freq);
                
                // Highest goes on the left and lowest on the right, matching the constructor's use
                // of getLeft as max and getRight as min.
                sCPUFreqPair = new Pair<Float, Float>(max_freq, min_freq);
                return sCPUFreqPair;
            }
  
    /**
     * Reads one core's sysfs value in kHz and converts it to GHz rounded up to two decimals:
     * "1804800" becomes 1.8048, then 1.81. A missing file, for example an index past the real
     * cores, and read or parse failures give -1. An empty or absent line gives 0.
     */
    private static float getTargetCpuFreq(int core_index, CPUFREQ policy) {
        String cpu_max_freq_path = null;
        if (policy == CPUFREQ.MIN) {
            cpu_max_freq_path = "/sys/devices/system/cpu/cpu" + core_index +
                                "/cpufreq/cpuinfo_min_freq";
        } else if (policy == CPUFREQ.MAX) {
            cpu_max_freq_path = "/sys/devices/system/cpu/cpu" + core_index +
                        "/cpufreq/cpuinfo_max_freq";
        } else {
            // Reached only for a null policy, since the two enum values are handled above.
            return -1;
        }

        float freq = 0.0F;
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(
                        new InputStreamReader(new FileInputStream(new File(cpu_max_freq_path)), StandardCharsets.UTF_8));
            String line = reader.readLine();
            if (line != null){
                line = line.trim();

                if (!"".equals(line.trim())) {
                    freq = (Float.parseFloat(line.trim()) / 1000000.0F);
                    BigDecimal bigFreq = new BigDecimal(freq);
                    bigFreq = bigFreq.setScale(2, RoundingMode.UP);
                    freq = bigFreq.floatValue();
                }
            }
        } catch (IOException e) {
            freq = -1.0F;
        } catch (NumberFormatException e) {
            freq = -1.0F;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                } 
            }
        }
        return freq;
    }

    /**
     * Parses the first /proc/meminfo line, which the kernel writes as MemTotal followed by a count
     * in kB, and shifts right by 10 to get MB: "MemTotal: 5836412 kB" gives 5699. An empty file
     * gives 0. Any read or parse failure, including a line with no second token or a value too
     * large for int, gives -1.
     */
    public static int getMemoryinMB() {
        BufferedReader reader = null;
        long mem = 0L;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo"), StandardCharsets.UTF_8), 8192);
            String line = reader.readLine();
            if (line == null) {
                mem = 0L;
            } else {
                String[] t = line.split("\\s+");
                if (t == null || t.length < 1) {
                    mem = -1L;
                } else {
                    mem = Integer.valueOf(t[1]).intValue() >> 10;
                }
            }
        } catch (Exception e) {
            mem = -1L;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return (int)mem;
    }

    // Returns 0 if not rooted, 100 for test-keys builds, otherwise the 1-based index of the su file found.
    public static int isDeviceRooted() {
        // res tracks the 1-based position of the path being checked. If only the third path
        // exists, the two misses before it raise res to 3, and 3 is returned.
        int res = 1; 
        boolean rlt = false;
        int devid = 0;

        for (String path : SU_FILES) {
            if (new File(path).exists()) {
                rlt = true;
                devid = res;
                break;
            }

            res = res + 1;
            devid = res;
        }

        // Checked after the scan, so a test-keys build reports 100 even when a su file was also
        // found.
        if (Build.TAGS != null && Build.TAGS.contains("test-keys")) {
            return 100;
        }

        if (!rlt) {
            return 0;
        }
        return devid;
    }

    /**
     * Below API 21 the band query is not available, so false is returned.
     */
    public static boolean isWifiEnable5GHz(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            final WifiManager mWifiManager =
                    (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            return mWifiManager.is5GHzBandSupported();
        } else {
            return false;
        }
    }

}
