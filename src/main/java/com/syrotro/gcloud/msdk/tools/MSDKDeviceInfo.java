/*
 * Gathers device, network and app details for the SDK, most of them cached once per process in a
 * shared concurrent map keyed by the KEY_ constants, so later calls return the first stored value.
 * Values such as APN, device id and Android id pass the sensitive-collection master switch and
 * then a per-type switch from MSDKSensitiveHelper, which falls back to a configured deny list;
 * brand, model and manufacturer check only the master switch. Blocked values come back as
 * "disable". Many lookups depend on MSDKPlatform.getActivity() and return fallbacks when it is
 * null. Network type is never cached, and channel data is read by reflection, so a missing reader
 * class yields empty strings.
 */
package com.syrotro.gcloud.msdk.tools;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.util.Log;

import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Method;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

public class MSDKDeviceInfo {
    /**
     * Lazily filled display metrics shared by getScreenDPI and getScreenResolution; volatile so a
     * value written by one thread is visible to others. Once set, it is never refreshed.
     */
    private static volatile DisplayMetrics mCurDisplayMetrics;
    private static final String NETWORK_NONE = "No Network";
    private static final String NETWORK_WIFI = "WIFI";
    private static final String NETWORK_2G = "2G";
    private static final String NETWORK_3G = "3G";
    private static final String NETWORK_4G = "4G";
    /**
     * Label returned for a connected mobile network whose subtype matches no case in
     * getNetworkState and whose subtype name is not one of the listed 3G names.
     */
    private static final String NETWORK_MOBILE = "5G";
    /**
     * EMPTY marks a value that is unavailable or not collected on this OS level, while DISABLE
     * marks a value blocked by a collection switch, so callers can tell the two apart.
     */
    private static final String EMPTY = "";
    private static final String DISABLE = "disable";
    private static final String APN_PROP_PROXY ="proxy";
    /**
     * Content URI for the preferred APN row; getApnProxy reads its "proxy" column.
     */
    private static Uri PREFERRED_APN_URI = Uri.parse("content://telephony/carriers/preferapn");
    /**
     * Config key whose value is a comma-separated list of type names, e.g. "Apn, Imei", that must
     * not be collected.
     */
    private static final String MSDK_DENIED_COLLECT_LIST = "MSDK_DENIED_COLLECT_LIST";

    private static final String KEY_ANDROID_ID = "android_id";
    private static final String KEY_BRAND = "brand";
    private static final String KEY_MODEL = "model";
    private static final String KEY_MANUFACTURER = "manufacturer";
    private static final String KEY_DEVICE_ID = "device_id";
    private static final String KEY_IMSI = "imsi";
    private static final String KEY_APN_PROXY = "apn_proxy";
    private static final String KEY_APP_VERSION = "app_version";
    private static final String KEY_SCREEN_RESOLUTION = "screen_resolution";
    private static final String KEY_PACKAGE_NAME = "package_name";
    private static final String KEY_XID ="xid";
    private static final String KEY_SCREEN_DPI ="screen_dpi";
    private static final String KEY_TOTAL_ROM ="rom_info";
    //XID有效长度
    private static final int XID_VALID_LENGTH = 64;

    /**
     * Process-wide cache from KEY_ constants to strings. Entries are never removed, so the first
     * stored value, even an empty string, wins over later lookups. Several getters wrap
     * check-then-put in a block synchronized on this map so only one thread computes a value;
     * single gets and puts rely on the map's own thread safety.
     */
    private static final ConcurrentMap<String, String> deviceInfoMap = new ConcurrentHashMap<String, String>();

    /**
     * 获取ini文件中敏感信息采集控制开关代码配置选项
     * @param type 参数名
     * @return 是否允许采集
     */
    private static boolean getPermissionINIConfig(String type) {
        String deniedCollect = IT.getConfig(MSDK_DENIED_COLLECT_LIST,"");
        // Example: "Apn, Imei" splits into "Apn" and " Imei"; trimming and the case-insensitive
        // comparison let type "imei" match, so false is returned.
        String[] collectList = deniedCollect.split(",");
        for(String temp: collectList){
            if(temp.trim().equalsIgnoreCase(type))
                return false;
        }
        return true;
    }
    /**
     * 获取敏感信息采集开关代码配置选项
     * @param type 参数名
     * @return 是否允许采集
     */
    public static boolean getPermissionCollectSensitive(String type){
        // An explicit code switch wins: "false" in any case denies. Only an empty code switch lets
        // the INI deny list decide, so any other non-empty value, such as "true", allows
        // collection even when the type is on the deny list.
        if("false".equalsIgnoreCase(MSDKSensitiveHelper.getCollectSensitiveInfo(type))) {
            MSDKLog.d("", type+"collection code switch is off!");
            return false;
        }
        if(IT.isEmpty(MSDKSensitiveHelper.getCollectSensitiveInfo(type))) {
            if(!getPermissionINIConfig(type)) {
                MSDKLog.d("", type+"collection Config switch is off!");
                return false;
            }
        }
        return true;
    }
    public static String getAPN() {
        // Gates run in order: master switch, then the "Apn" per-type switch, then the OS level.
        // The first two return "disable", while the OS check returns an empty string.
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()) {
            MSDKLog.d("", "Sensitive information collection master switch is off!");
            return DISABLE;
        }
        if(!getPermissionCollectSensitive("Apn"))
            return DISABLE;
        // API levels above 28 do not collect this value at all.
        if (Build.VERSION.SDK_INT > 28) {
            MSDKLog.d("", "os not support");
            return EMPTY;
        }
        Activity context = MSDKPlatform.getActivity();
        // With no activity, the 3G label is returned directly, with no IMSI prefix or '#'.
        if(context==null){
            return NETWORK_3G;
        }
        StringBuilder strBuilder = new StringBuilder();
        // The IMSI part is never read from the device. The first call caches an empty string under
        // KEY_IMSI inside the lock, so the result is that empty prefix, then '#', then the network
        // label, e.g. "#WIFI".
        if (deviceInfoMap.containsKey(KEY_IMSI)) {
            strBuilder.append(deviceInfoMap.get(KEY_IMSI));
        } else {
            try {
                synchronized (deviceInfoMap) {
                    if (!deviceInfoMap.containsKey(KEY_IMSI)) {
                        //Imsi不采集，缓存空值
                        strBuilder.append(EMPTY);
                        deviceInfoMap.put(KEY_IMSI,strBuilder.toString());
                    } else {
                        strBuilder.append(deviceInfoMap.get(KEY_IMSI));
                    }
                }
            } catch (Exception e) {
                MSDKLog.e("",e.getMessage());
            }
        }
        return strBuilder.append("#").append(getNetworkState()).toString();
    }
    /**
     * 获取网络状态，每次状态可能会变化
     */
    public static String getNetworkState() {
        // Evaluated on every call and never cached, because connectivity can change between calls.
        Activity context = MSDKPlatform.getActivity();
        if (context == null) {
            return NETWORK_3G;
        }
        // Without the ACCESS_NETWORK_STATE permission the result is "No Network" rather than a
        // guess.
        if (!IT.checkPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
            return NETWORK_NONE;
        }

        ConnectivityManager manager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return NETWORK_NONE;
        }

        NetworkInfo activeNetwork = manager.getActiveNetworkInfo();

        // Type checks run only when an active network exists and reports itself available;
        // otherwise the method falls through to "No Network".
        if (activeNetwork != null && activeNetwork.isAvailable()) {
            //wifi判断
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (null != wifiInfo) {
                NetworkInfo.State wifiState = wifiInfo.getState();
                if (null != wifiState) {
                    if (wifiState == NetworkInfo.State.CONNECTED || wifiState == NetworkInfo.State.CONNECTING) {
                        return NETWORK_WIFI;
                    }
                }
            }
            //移动网络判断
            NetworkInfo netInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            // A connected or connecting mobile network is classified by the active network's
            // subtype, not by the mobile NetworkInfo's own subtype.
            if (null != netInfo) {
                NetworkInfo.State state = netInfo.getState();
                String subTypeName = netInfo.getSubtypeName();
                if (null != state) {
                    if (state == NetworkInfo.State.CONNECTED
                            || state == NetworkInfo.State.CONNECTING) {
                        // Each TelephonyManager subtype maps to a generation label. For example,
                        // NETWORK_TYPE_HSPAP gives "3G" and NETWORK_TYPE_LTE gives "4G".
                        switch (activeNetwork.getSubtype()) {
                            //如果是2G类型
                            case TelephonyManager.NETWORK_TYPE_GPRS: // ~ 100 kbps
                                return NETWORK_2G;
                            case TelephonyManager.NETWORK_TYPE_CDMA: // ~ 14-64 kbps
                                return NETWORK_2G;
                            case TelephonyManager.NETWORK_TYPE_EDGE: // ~ 50-100 kbps
                                return NETWORK_2G;
                            case TelephonyManager.NETWORK_TYPE_IDEN: // ~25 kbps
                                return NETWORK_2G;
                            case TelephonyManager.NETWORK_TYPE_1xRTT: // ~ 50-100 kbps
                                return NETWORK_2G;
                            //如果是3G类型
                            case TelephonyManager.NETWORK_TYPE_UMTS:
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_0: // ~ 400-1000 kbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_A: // ~ 600-1400 kbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_HSDPA: // ~ 2-14 Mbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_HSPA: // ~ 700-1700 kbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_HSUPA: // ~ 1-23 Mbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_EHRPD: // ~ 1-2 Mbps
                                return NETWORK_3G;
                            case TelephonyManager.NETWORK_TYPE_HSPAP: // ~ 10-20 Mbps
                                return NETWORK_3G;
                            //如果是4G类型
                            case TelephonyManager.NETWORK_TYPE_LTE: // ~ 10+ Mbps
                                return NETWORK_4G;
                            //未知类型
                            default:
                                if (subTypeName.equalsIgnoreCase("TD-SCDMA")
                                        || subTypeName.equalsIgnoreCase("WCDMA")
                                        || subTypeName.equalsIgnoreCase("CDMA2000")) {
                                    return NETWORK_3G;
                                } else {
                                    return NETWORK_MOBILE;
                                }
                        }
                    }
                }

            }
        }
        // Reached when there is no available active network, or when neither Wi-Fi nor mobile is
        // connected or connecting.
        return NETWORK_NONE;
    }
    //返回手机当前设置的APN代理，可以为null
    public static String getApnProxy(final Context context) {
        // A cached entry is returned even if empty, so a missing proxy is remembered as "" after
        // the first successful query.
        if (deviceInfoMap.containsKey(KEY_APN_PROXY)) {
            return deviceInfoMap.get(KEY_APN_PROXY);
        }
        Cursor cr = null;
        try {
            cr = context.getContentResolver().query(PREFERRED_APN_URI, null,
                    null, null, null);

            if (cr != null) {
                // An empty cursor returns null without caching, so the next call queries again.
                cr.moveToFirst();
                if (cr.isAfterLast()) {
                    return null;
                }
                String host = cr
                        .getString(cr.getColumnIndex(APN_PROP_PROXY));
                // A null host is cached as EMPTY, so the first call returns null while later calls
                // return "".
                deviceInfoMap.put(KEY_APN_PROXY, host == null ? EMPTY : host);
                return host;
            }
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        } finally {
            if (cr != null) {
                cr.close();
            }
        }
        // Null is returned when the query gave no cursor or threw; nothing is cached in that case.
        return null;
    }
    /**
     *获取运行内存
     */
    public static String getRAMInfo() {
        String result = "";
        try {
            // Read fresh on every call. On Linux, the first line of /proc/meminfo is MemTotal,
            // given in kB.
            FileReader fr = new FileReader("/proc/meminfo");

            BufferedReader br = new BufferedReader(fr, 8192);
            String line = br.readLine();

            if (line == null) {
                result = "";
                br.close();
            } else {
                // The second whitespace token is the kB count, which 1024L scales to bytes in long
                // arithmetic. Example: "MemTotal:  3809328 kB" gives 3809328 × 1024 = 3900751872.
                // Any parse or IO failure is swallowed and yields "".
                long memoryBytes = Integer.valueOf(line.split("\\s+")[1]) * 1024L;
                br.close();
                result = String.valueOf(memoryBytes);
            }
        } catch (Exception e) {
        }

        return result;
    }
    /**
     * 获取手机内部存储信息
     */
    public static String getROMInfo() {
        if (deviceInfoMap.containsKey(KEY_TOTAL_ROM)) {
            return deviceInfoMap.get(KEY_TOTAL_ROM);
        }
        // Computes the total size of the data partition, not its free space: block size times
        // block count, widened to long before multiplying. Example: 4096 × 1000000 = 4096000000.
        // The value is cached after the first call.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize = stat.getBlockSize();
        long totalBlocks = stat.getBlockCount();
        long available = blockSize * totalBlocks;
        //手机内部总存储空间
        String value = String.valueOf(available);
        deviceInfoMap.put(KEY_TOTAL_ROM,value);
        return value;
    }
    /**
     * 获取CPU频率
     */
    public static String getCpuInfo() {
        int maxTime = -1;
        try {
            // Each line of time_in_state holds a frequency in kHz and the time spent at it. The
            // method keeps the highest frequency with positive time, converted to MHz by integer
            // division; for example, "1804800 2500" gives 1804.
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/stats/time_in_state", "r");
            String line = null;
            while(true) {
                line = reader.readLine();
                if(line == null) {
                    reader.close();
                    break;
                }
                // Lines without exactly two tokens, or with zero time, are skipped so that unused
                // frequencies don't count.
                String[] timeInfoArray = line.split("\\s+");
                if(timeInfoArray.length != 2)
                    continue;
                int time = Integer.parseInt(timeInfoArray[1]);
                if(time <= 0)
                    continue;
                int frequency = Integer.parseInt(timeInfoArray[0]);
                frequency /= 1000;
                if(frequency > maxTime)
                    maxTime = frequency;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        // Returns "-1" when the file is missing or no line qualifies. An exception partway through
        // keeps the maximum found so far.
        return String.valueOf(maxTime);
    }
    public static String getGameVersionCode() {
        String version = "";
        try {
            // Not cached. The package name comes from getPackageName, which does use the cache. A
            // null activity throws inside the try, and the method returns "".
            PackageInfo info = MSDKPlatform.getActivity().getPackageManager().getPackageInfo(getPackageName(MSDKPlatform.getActivity()),
                    0);
            version = String.valueOf(info.versionCode);
        } catch (Exception e) {
            Log.e("getGameVersionCode fail", e.getMessage());
        }
        return version;
    }

    public static String getGameVersionName() {
        String version = "";
        try {
            PackageInfo info = MSDKPlatform.getActivity().getPackageManager().getPackageInfo(getPackageName(MSDKPlatform.getActivity()),
                    0);
            // The versionName is returned as is and may be null. Unlike getAppVersion, it is not
            // cached.
            version = info.versionName;
        } catch (Exception e) {
            Log.e("getGameVersionName fail", e.getMessage());
        }
        return version;
    }
    public static float getScreenDPI() {
        // A cached string that fails to parse is ignored, and the value is recomputed below.
        if(deviceInfoMap.containsKey(KEY_SCREEN_DPI)){
            try{
                return Float.parseFloat(deviceInfoMap.get(KEY_SCREEN_DPI));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        if (null == mCurDisplayMetrics) {
            Activity activity = MSDKPlatform.getActivity();
            // With no activity, the system resources' density is returned without filling either
            // cache.
            if (activity == null) {
                return android.content.res.Resources.getSystem().getDisplayMetrics().density;
            }
            mCurDisplayMetrics = activity.getResources().getDisplayMetrics();
        }
        // Returns the density scale factor, e.g. 2.0 for a 320 dpi screen, and caches it as a
        // string.
        MSDKDeviceInfo.deviceInfoMap.put(KEY_SCREEN_DPI, String.valueOf(mCurDisplayMetrics.density));
        return mCurDisplayMetrics.density;
    }
    /**
     * 获取应用版本号
     */
    public static String getAppVersion() {
        if (deviceInfoMap.containsKey(KEY_APP_VERSION)) {
            return deviceInfoMap.get(KEY_APP_VERSION);
        }
        try {
            Activity context = MSDKPlatform.getActivity();
            PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            String strVersionName = null;
            if (pi.versionCode > 0) {
                strVersionName = pi.versionName + "." + pi.versionCode;
            } else {
                strVersionName = pi.versionName;
            }
            // A null name is cached as EMPTY, so only the first call can return null.
            deviceInfoMap.put(KEY_APP_VERSION, (strVersionName == null) ? EMPTY : strVersionName);
            return strVersionName;
        } catch (Exception e) {
            MSDKLog.e("",e.getMessage());
            return "";
        }
    }
    public static String getScreenResolution() {
        if (deviceInfoMap.containsKey(KEY_SCREEN_RESOLUTION)) {
            return deviceInfoMap.get(KEY_SCREEN_RESOLUTION);
        }
        if (MSDKPlatform.getActivity() == null || MSDKPlatform.getActivity().getResources() == null) {
            return EMPTY;
        }
        if (null == mCurDisplayMetrics) {
            mCurDisplayMetrics = MSDKPlatform.getActivity().getResources().getDisplayMetrics();
        }
        // Width by height in pixels, e.g. "1080*2340", fixed by the cache at the first call's
        // orientation.
        String val = mCurDisplayMetrics.widthPixels + "*" + mCurDisplayMetrics.heightPixels;
        deviceInfoMap.put(KEY_SCREEN_RESOLUTION, val);
        return val;
    }
    /**
     * 获取包名
     *
     * @param context 应用上下文
     */
    public static String getPackageName(Context context) {
        String pkgName = EMPTY;
        // A null context returns "" before the cache is consulted.
        if (context == null) {
            return pkgName;
        }
        if (deviceInfoMap.containsKey(KEY_PACKAGE_NAME)) {
            return deviceInfoMap.get(KEY_PACKAGE_NAME);
        }
        String pkg = context.getPackageName();
        // Only a non-null name is cached. The return value comes from a second call to the
        // context.
        if (pkg != null) {
            deviceInfoMap.put(KEY_PACKAGE_NAME, pkg);
        }
        return context.getPackageName();
    }
    public static String getBrand() {
        // Only the master switch applies here, with no per-type switch. Double-checked locking
        // stores Build.BRAND once, with null stored as "".
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        if (!deviceInfoMap.containsKey(KEY_BRAND)) {
            synchronized (deviceInfoMap) {
                if (!deviceInfoMap.containsKey(KEY_BRAND)) {
                    String brand = android.os.Build.BRAND;
                    deviceInfoMap.put(KEY_BRAND, (brand == null) ? EMPTY : brand);
                }
            }
        }
        return deviceInfoMap.get(KEY_BRAND);
    }
    /**
     * 获取设备型号
     */
    public static String getModel() {
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        if (!deviceInfoMap.containsKey(KEY_MODEL)) {
            synchronized (deviceInfoMap) {
                if (!deviceInfoMap.containsKey(KEY_MODEL)) {
                    String model = android.os.Build.MODEL;
                    deviceInfoMap.put(KEY_MODEL, (model == null) ? EMPTY : model);
                }
            }
        }
        return deviceInfoMap.get(KEY_MODEL);
    }
    /**
     * 获取设备生产厂商
     */
    public static String getManufacturer() {
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()){
            return DISABLE;
        }
        if (!deviceInfoMap.containsKey(KEY_MANUFACTURER)) {
            synchronized (deviceInfoMap) {
                if (!deviceInfoMap.containsKey(KEY_MANUFACTURER)) {
                    String manufacturer = android.os.Build.MANUFACTURER;
                    deviceInfoMap.put(KEY_MANUFACTURER, (manufacturer == null) ? EMPTY : manufacturer);
                }
            }
        }
        return deviceInfoMap.get(KEY_MANUFACTURER);
    }

    public static String getDeviceId(Context context){
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()){
            MSDKLog.d("", "Sensitive information collection master switch is off!");
            return DISABLE;
        }
        // Gate order: master switch, the "Imei" per-type switch, then the OS level. After that,
        // only a cached entry can supply a value; otherwise "" is returned.
        if(!getPermissionCollectSensitive("Imei"))
            return DISABLE;
        if (Build.VERSION.SDK_INT > 28) {
            MSDKLog.d("", "os not support");
            return EMPTY;
        }
        if(deviceInfoMap.containsKey(KEY_DEVICE_ID)){
            return deviceInfoMap.get(KEY_DEVICE_ID);
        }
        return EMPTY;
    }
    /**
     * 获取Android id
     *
     * @param context 应用上下文
     */
    public static String getAndroidId(Context context) {
        if(!MSDKSensitiveHelper.getCouldCollectSensitiveInfo()){
            MSDKLog.d("", "Sensitive information collection master switch is off!");
            return DISABLE;
        }
        if(!getPermissionCollectSensitive("AndroidID"))
            return DISABLE;
        // A lock-free fast path serves a cached id; the synchronized block below makes sure only
        // one thread queries Settings.Secure.
        if (deviceInfoMap.containsKey(KEY_ANDROID_ID)) {
            return deviceInfoMap.get(KEY_ANDROID_ID);
        }
        if (context != null) {
            try {
                synchronized (deviceInfoMap) {
                    if (!deviceInfoMap.containsKey(KEY_ANDROID_ID)) {
                        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                        deviceInfoMap.put(KEY_ANDROID_ID, (androidId == null) ? EMPTY : androidId);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Re-read from the map so that a null context or a failed lookup both end as "".
        String androidId = deviceInfoMap.get(KEY_ANDROID_ID);
        MSDKLog.d("", "androidId is : "+ androidId);
        return (androidId == null) ? EMPTY : androidId;
    }
    //该应用是否安装
    public static boolean isAppInstalled(Context context, String uri) {
        boolean mResult =  false;
        if(context == null || uri == null)
            return mResult;
        PackageInfo packageInfo = null;
        try {
            // The uri argument is a package name. getPackageInfo throws NameNotFoundException when
            // the package is absent, which leaves packageInfo null and the result false.
            packageInfo = context.getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            MSDKLog.d("", "catch NameNotFoundException : " + e.getMessage());
        }
        if (packageInfo != null) {
            mResult = true;
        }
        return mResult;
    }
    public static String getXForwardedFor(String urlStr) {
        String xff = "";
        MSDKLog.d("", "MSDKDeviceInfo.getXForwardedFor called ");
        return xff;
    }

    public static String getXid() {
        String XID = "";
        MSDKLog.d("", "Start getting xid");
        // Only a valid XID is cached. A stored value that is shorter, longer or missing yields "",
        // and the preferences are read again on the next call.
        if (deviceInfoMap.containsKey(KEY_XID)) {
            return deviceInfoMap.get(KEY_XID);
        }
        else {
            try {
                // Preferences are opened in mode 0, which is MODE_PRIVATE. A null activity throws
                // here, and the exception is logged.
                SharedPreferences sp = MSDKPlatform.getActivity().getSharedPreferences("tgpa", 0);//用于取得SharedPreferences
                XID = sp.getString("XID", "");
                // An XID counts as valid only at exactly XID_VALID_LENGTH characters.
                if(XID != null && XID.length() == XID_VALID_LENGTH) {
                    deviceInfoMap.put(KEY_XID,XID);
                    MSDKLog.d("", "Get xid success:" + XID);
                    return XID;
                }
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
            }
        }
        return EMPTY;
    }

    private static Object getBlockInfo(Context context) {
        try {
            final String ReaderClassName = "com.syrotro.apk.blockreader.ChannelInfoReader";
            final String GET_METHOD_NAME = "getBlockInfo";
            // Loads the reader class by name and calls its static getBlockInfo(Context); invoking
            // with a null target requires the method to be static. Any failure, such as the class
            // being absent, is logged and yields null.
            Class mReader = Class.forName(ReaderClassName);
            Method mGet = mReader.getMethod(GET_METHOD_NAME, Context.class);
            Object blockInfo = mGet.invoke(null, context);
            return blockInfo;
        } catch (Exception e) {
            MSDKLog.e("", "getBlockInfo error : " + e.getMessage());
        }
        return null;
    }
    public static String getSubChannelID(Context ctx) {
        try {
            Object blockInfo = getBlockInfo(ctx);
            if (blockInfo != null) {
                Class mInfoClass = blockInfo.getClass();
                // Reflection reads the public field "id". A missing field or a non-String value
                // throws, is caught, and yields "". The reader runs again on every call.
                return  (String) mInfoClass.getField("id").get(blockInfo);
            }
        } catch (Exception e) {
            MSDKLog.e("", "getSubChannelID error : " + e.getMessage());
        }

        return EMPTY;
    }
    public static String getSubChannelData(Context ctx) {
        try {
            Object blockInfo = getBlockInfo(ctx);
            if (blockInfo != null) {
                Class mInfoClass = blockInfo.getClass();
                // Same as getSubChannelID but reads the public field "data". Nothing is cached, so
                // each call repeats the reflective lookup.
                return  (String) mInfoClass.getField("data").get(blockInfo);
            }
        } catch (Exception e) {
            MSDKLog.e("", "getSubChannelData error : " + e.getMessage());
        }

        return EMPTY;
    }
    public static String getChannelExtra(String keyStr) {
        return EMPTY;
    }
}
