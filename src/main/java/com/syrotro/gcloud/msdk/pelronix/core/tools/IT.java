/*
 * Static helpers used across the SDK: JSON field readers that fall back to defaults, config and
 * package lookups, APK channel and tracker-token reads, storage and bitmap handling, sequence IDs,
 * result-message lookup, report forwarding, and asynchronous HTTP and image loading. Many methods
 * catch their own exceptions, log through MSDKLog and return a default, so callers usually see a
 * fallback value rather than an error. httpGet and queryBitmap work together: queryBitmap hands
 * each web URL to httpGet, and the background-thread callbacks fill a shared map under a lock
 * until every pending path and a loop gate are done. Several methods dereference MSDKPlatform's
 * activity, and createSequenceId shares one static counter across all calls.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tools;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.LocaleList;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.report.MSDKReport;
import com.syrotro.gcloud.msdk.api.tools.MSDKTools;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v1.ApkExternalInfoTool;
import com.syrotro.gcloud.msdk.pelronix.core.tools.apkchannel.v2.ApkChannelTool;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;
import com.syrotro.gcloud.msdk.tools.Trace;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * PIXUI工具类集合.
 */
public class IT {
    /**
     * http请求默认超时时间
     */
    protected static final int DEFAULT_TIME_OUT = 15 * 1000;   // ms
    /**
     * http请求的超时时间外部可以配置
     */
    protected static final String LABEL_HTTP_TIMEOUT = "MSDK_HTTP_TIMEOUT";
    // 唯一序列号一级索引号
    private static int seqIdPrimaryIndex = 0;

    /**
     * 弹toast提示
     */
    public static void showEnvAlert(final String tempString)   // 环境提示
    {
        // The activity is fetched only to reach its application context; the toast is built from
        // that context, so the delayed task does not hold on to the activity itself.
        final Activity activity = MSDKPlatform.getActivity();

        if (activity == null) {
            MSDKLog.e("", "MSDKPlatform.getActivity() is null");
            return;
        }

        final Context applicationContext = activity.getApplicationContext();

        if (applicationContext == null) {
            MSDKLog.e("", "applicationContext is null");
            return;
        }

        // Posting to the main looper lets this be called from any thread. The message appears
        // about 3000 ms later, and the activity is read again at that moment, so nothing is shown
        // if by then there is no current activity or it is finishing.
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            public void run() {
                Toast toast = Toast.makeText(applicationContext, tempString, Toast.LENGTH_LONG);
                Activity current = MSDKPlatform.getActivity();
                if (current != null && !current.isFinishing()) {
                    toast.show();
                }
            }
        }, 3000);
    }

    /**
     * 根据指定的json的key获取字符串
     *
     * @param data     json字符串
     * @param key      json的key
     * @param defValue 获取失败时默认值
     * @return
     */
    public static String getJsonString(String data, String key, String defValue) {
        // defValue is kept when data is null or empty, when data is not valid JSON, or when the
        // key is absent; any JSONException from parsing or conversion is logged at debug level and
        // swallowed.
        String value = defValue;
        if (isEmpty(data)) return value;

        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getString(key);
            }
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }

        return value;
    }

    /**
     * 根据指定的json的key获取Int
     *
     * @param data json字符串
     * @param key  json的key
     * @return
     */
    public static int getJsonInt(String data, String key) {
        // Uses -1 as the fallback, so a missing key cannot be told apart from a stored -1.
        return getJsonInt(data, key, -1);
    }

    /**
     * 根据指定的json的key获取Int
     *
     * @param data     json字符串
     * @param key      json的key
     * @param defValue 获取失败时默认值
     * @return
     */
    public static int getJsonInt(String data, String key, int defValue) {
        // getInt also coerces numbers stored as text and truncates fractions, e.g. {"n":"42"}
        // gives 42 and {"n":3.7} gives 3; a value it cannot coerce, such as "abc", throws
        // JSONException and defValue is returned.
        int value = defValue;
        if (isEmpty(data)) return value;

        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getInt(key);
            }
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }

        return value;
    }

    /**
     * 根据指定的json的key获取Long
     *
     * @param data     json字符串
     * @param key      json的key
     * @param defValue 获取失败时默认值
     * @return
     */
    public static long getJsonLong(String data, String key, long defValue) {
        // Same lookup and fallback rules as getJsonInt, but getLong keeps the full 64-bit range.
        long value = defValue;
        if (isEmpty(data)) return value;

        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getLong(key);
            }
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }

        return value;
    }

    /**
     * 根据指定的json的key获取Boolean
     *
     * @param data     json字符串
     * @param key      json的key
     * @param defValue 获取失败时默认值
     * @return
     */
    public static boolean getJsonBoolean(String data, String key, boolean defValue) {
        // getBoolean accepts true/false and their text forms; any other value throws and leaves
        // defValue in place.
        boolean value = defValue;
        if (isEmpty(data)) return value;

        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getBoolean(key);
            }
        } catch (JSONException e) {
            MSDKLog.d("", e.getMessage());
        }

        return value;
    }

    /**
     * 根据资源名称，类型和命名空间获取资源标识
     *
     * @param resources 资源
     * @param name      Id名称
     * @param type      Id类型
     * @param pkg       包名
     * @return
     */
    public static int loadIdByResource(Resources resources, String name, String type, String pkg) {
        // getIdentifier returns 0 when nothing matches; the stack trace is printed only to show
        // the miss and 0 is still returned, so callers must test for 0 before using the id.
        int id = resources.getIdentifier(name, type, pkg);
        if (id == 0) {
            Exception e = new Exception(String.format("Resources %s [type = %s, pkg = %s] is not found", name, type, pkg));
            e.printStackTrace();
        }
        return id;
    }

    /**
     * 将bitmap保存到本地存储指定路径.
     *
     * @param context
     * @param bt     位图到保存.
     * @param type   资源类型,比如下载的或者截图的
     * @param prefix
     * @param quality
     */
    public static File saveBitmapToLocal(Context context, Bitmap bt, String type, String prefix, int quality) {
        // The directory comes from getStoragePath and the name appends the current time in
        // milliseconds to prefix, e.g. prefix "shot_" gives shot_<millis>.jpeg; two saves with the
        // same prefix in the same millisecond target the same name.
        File photoFile = getStoragePath(context, type);
        File file = new File(photoFile, prefix + System.currentTimeMillis() + ".jpeg");
        try {
            FileOutputStream out = new FileOutputStream(file);
            // 对质量参数进行一些判断
            if (quality < 1) {
                quality = 1;
            }
            if (quality > 100) {
                quality = 100;
            }
            bt.compress(Bitmap.CompressFormat.JPEG, quality, out);
            // The bitmap is recycled right after compressing, so the caller must not draw or reuse
            // bt once this has run.
            bt.recycle();
            out.close();
        } catch (FileNotFoundException e) {
            MSDKLog.e("", "saveBitmapTo " + type + " : " + e.getMessage());
        } catch (IOException e) {
            MSDKLog.e("", "saveBitmapTo " + type + " : " + e.getMessage());
        }

        // The File is returned whether or not the write succeeded; failures are only logged, so
        // callers that need the data should check that the file exists.
        return file;
    }

    /**
     * 获取应用包名
     *
     * @param context 上下文
     * @return
     */
    public static String getAppName(Context context) {
        // The result is the package name from PackageInfo, not a display label; a null context or
        // a failed lookup yields "".
        String appPackageName = "";
        if (context != null) {
            try {
                // 获取app的信息
                appPackageName = context.getPackageManager().getPackageInfo(
                        context.getPackageName(), 0).packageName;
            } catch (Exception e) {
                MSDKLog.e("", e.getMessage());
            }
        }
        return appPackageName;
    }

    /**
     * 添加查询参数
     *
     * @param url   原始url
     * @param key   key
     * @param value value
     * @return
     */
    public static String addQueryParameter(String url, String key, String value) {
        if (isEmpty(key)) return url;

        try {
            Uri uri = Uri.parse(url);
            Uri.Builder builder = uri.buildUpon();
            builder.appendQueryParameter(key, value);
            return builder.build().toString();
        } catch (Exception e) {
            MSDKLog.e("", e.getMessage());
            return url;
        }
    }

    // 压缩图片
    public static Bitmap imageCompress(Bitmap image, int maxSize) {
        // 原图宽高
        int srcWidth, srcHeight;
        srcWidth = image.getWidth();
        srcHeight = image.getHeight();
        // size is the side of a square holding maxSize pixels, e.g. maxSize 1,000,000 gives 1000.
        double size = Math.sqrt(maxSize);   // 压缩后的宽/高

        Bitmap resizeBitmap = image;
        // When both sides already fit within size, the very same bitmap object is returned, not a
        // copy.
        if (size >= srcWidth && size >= srcHeight) {
            return image;
        }

        Matrix matrix = new Matrix();
        // Taking the larger of the two ratios makes the shorter side land on size: 2000x1500 with
        // size 1000 gives ratios 0.5 and 0.667, scales by 0.667 and yields about 1333x1000.
        float scale = (float) Math.max(size / srcWidth, size / srcHeight);
        matrix.postScale(scale, scale);
        // A new filtered bitmap is created; the source image is left as it is and is not recycled
        // here.
        resizeBitmap = Bitmap.createBitmap(image, 0, 0, srcWidth, srcHeight, matrix, true);

        return resizeBitmap;
    }

    /**
     * 判断当前构建配置下是否为调试状态
     *
     * @return boolean
     */
    public static boolean isDebug() {
        return MSDKPIXINI.isDebug();
    }

    /**
     * 字符串是否非空
     *
     * @param value 需要判断的字符串对象
     * @return boolean
     */
    public static boolean isNonEmpty(String value) {
        return !(value == null || value.length() <= 0);
    }

    /**
     * 字符串是否为空
     *
     * @param value 需要判断的字符串对象
     * @return boolean
     */
    public static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /**
     * 检测List集合内是否存在数据
     *
     * @param v 被检测的List集合
     * @return boolean
     */
    public static boolean isEmpty(List v) {
        return v == null || v.isEmpty();
    }

    /**
     * 检测Map集合内是否存在数据
     *
     * @param v 被检测的Map集合
     * @return boolean
     */
    public static boolean isEmpty(Map v) {
        return v == null || v.isEmpty();
    }

    /**
     * 获取json字符串值
     *
     * @param data json字符串
     * @param key  json字符串字段
     * @return
     */
    public static String getJsonString(String data, String key) {
        if (isEmpty(data)) return "";

        String value = "";
        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getString(key);
            }
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }

        return value;
    }

    /**
     * 检测是否在配置列表内
     *
     * @param value      待检测字段
     * @param configKey  配置字段key
     * @return boolean
     */
    public static boolean isInConfigList(String value, String configKey) {
        // The config value is a comma-separated list, and each item is trimmed and compared
        // ignoring case: config "ios, Android ,web" with value "android" returns true. A null
        // value never matches, since equalsIgnoreCase(null) is false.
        String config = getConfig(configKey, "");
        String[] arr = config.split(",");
        for (String s : arr) {
            if (s.trim().equalsIgnoreCase(value)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 获取应用targetSdkVersion
     *
     * @param context
     * @return targetSdkVersion
     */
    public static int getTargetApi(Context context) {
        // 0 is returned when the context is null or the package lookup throws
        // NameNotFoundException.
        int targetApi = 0;
        if (context != null) {
            try {
                targetApi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).applicationInfo.targetSdkVersion;
            } catch (PackageManager.NameNotFoundException e) {
                MSDKLog.e("", e.getMessage());
            }
        }

        return targetApi;
    }

    /**
     * 检测指定权限是否已授予
     *
     * @param context
     * @param permName
     * @return boolean
     */
    public static boolean checkPermission(Context context, String permName) {
        // A runtime check is made only when both the device and the app's target are API 23 or
        // higher; below that the method returns true without asking the system. With a null
        // context, getTargetApi returns 0, so the else branch answers true.
        if (Build.VERSION.SDK_INT >= 23 && getTargetApi(context) >= 23) {
            // Android SDK version > 6.0
            // check Permission
            MSDKLog.d("", "Android version is up 6, check permission");

            if (context == null) {
                MSDKLog.e("", "context is null, return false");
                return false;
            }

            int result = context.checkSelfPermission(permName);
            MSDKLog.d("", "Permission " + permName + " check result:" + result);
            return result == PackageManager.PERMISSION_GRANTED;
        } else {
            MSDKLog.d("", "Android version is below 6\uff0c returns true");
            return true;
        }
    }

    public static String getIMEI(Context context) {
        // A null id and either of two specific fifteen-digit values are all mapped to "", so
        // callers only need to test for an empty string.
        String deviceId = MSDKDeviceInfo.getDeviceId(context);
        if (deviceId == null || deviceId.equals("000000000000000") || deviceId.equals("012345678912345")) {
            deviceId = "";
        }
        return deviceId;
    }

    public static String getAndroidId(Context context) {
        return MSDKDeviceInfo.getAndroidId(context);
    }

    /**
     * 从apk文件中获取游戏渠道id
     * V2或V3方式读取
     *
     * @param sequenceId
     * @param v3SigningEnable
     * @param v2SigningEnable
     * @return channelId 游戏渠道id
     */
    public static String getConfigChannelID(String sequenceId, boolean v3SigningEnable, boolean v2SigningEnable) {
        // MSDKPlatform.getActivity() must already return an activity; its package code path is the
        // installed APK file that the channel is read from.
        Activity activity = MSDKPlatform.getActivity();
        final String packagePath = activity.getPackageCodePath();
        String comment = null;
        try {
            // When both flags are set V3 is checked first, but the V3 and V2 branches both call
            // ApkChannelTool.readChannel; only when neither is set is ApkExternalInfoTool applied
            // to the APK file.
            if (v3SigningEnable) {
                MSDKLog.d(sequenceId, "V3 Signing Enabled : true");
                comment = ApkChannelTool.readChannel(packagePath);
            } else if (v2SigningEnable) {
                MSDKLog.d(sequenceId, "V2 Signing Enabled : true");
                comment = ApkChannelTool.readChannel(packagePath);
            } else {
                MSDKLog.d(sequenceId, "V3 and V2 Signing Enabled : false");
                comment = ApkExternalInfoTool.readChannelId(new File(packagePath));
            }
            MSDKLog.d(sequenceId, "APK comment : " + comment);
        } catch (IOException e) {
            MSDKLog.e(sequenceId, "getConfigChannelID with error : " + e.getMessage());
            MSDKLog.d(sequenceId, "Read apk file for channelId Error");
            comment = null;
        }

        // A null left by an IOException and an empty read both become the literal "00000000", so
        // this method always returns a non-empty string.
        if (TextUtils.isEmpty(comment)) {
            MSDKLog.d(sequenceId, "nothing read from apk, so return 00000000");
            comment = "00000000";
        }

        return comment;
    }

    /**
     * 从apk文件中获取Adjust Tracker Token
     *
     * @return Adjust Tracker Token
     */
    public static String getAdjustTrackerToken() {
        Activity activity = MSDKPlatform.getActivity();
        final String packagePath = activity.getPackageCodePath();
        String comment = null;
        try {
            // get V2SigningEnable
            boolean v2SigningEnable = IT.getConfig("MSDK_V2_SIGN_ENABLE", true);
            if (v2SigningEnable) {
                MSDKLog.d("", "V2SigningEnabled: true");
                comment = ApkChannelTool.readAdjustTrackerToken(packagePath);
            } else {
                MSDKLog.d("", "V2SigningEnabled: false");
                comment = ApkExternalInfoTool.readAdjustTrackerToken(new File(packagePath));
            }
            MSDKLog.d("", "Comment: " + comment);
        } catch (IOException e) {
            e.printStackTrace();
            MSDKLog.d("", "Read apk file for adjust tracker token error");
            comment = null;
        }

        // Unlike getConfigChannelID, nothing read, or a read error, results in "" rather than a
        // fixed code.
        if (isNonEmpty(comment)) {
            return comment;
        } else {
            MSDKLog.d("", "nothing read from apk, so return empty");
        }

        return "";
    }

    public static boolean getJsonBoolean(String data, String key) {
        // Two-argument form falls back to false; parse errors are logged at error level, unlike
        // the three-argument form.
        if (isEmpty(data)) return false;
        boolean value = false;
        try {
            JSONObject object = new JSONObject(data);
            if (object.has(key)) {
                value = object.getBoolean(key);
            }
        } catch (JSONException e) {
            MSDKLog.e("", e.getMessage());
        }

        return value;
    }

    public static File getStoragePath(Context context, String filename) {
        File path = null;
        // externalStoragePermission is not currently available fall back
        // to on-device storage.
        if (!(Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) && Environment.isExternalStorageRemovable()) {
            path = context.getFilesDir();
            File file = new File(path, filename);
            if (!file.exists()) // Don't create same directory.
            {
                boolean isSuccess = file.mkdir(); // Directory created.
                if (!isSuccess) {
                    MSDKLog.d("", "make dir " + filename + " failed.");
                }
            }
            path = file;
        } else {
            path = context.getExternalFilesDir(filename);
        }

        return path;
    }

    /**
     * 创建唯一序列号
     *
     * @return 格式: gameID-uuid-时间戳-自增序号
     */
    public static String createSequenceId() {
        // The result reads <gameId>-<uuid>-<millis>-<n>; an empty MSDK_GAME_ID leaves the string
        // starting with "-".
        String strGameId = MSDKPIXINI.getValue("MSDK_GAME_ID", "");
        String strUuid = UUID.randomUUID().toString();

        long currentTime = System.currentTimeMillis();

        // 自增序号达到上限后重新计数
        if (seqIdPrimaryIndex >= 420000000) {
            seqIdPrimaryIndex = 0;
        }
        ++seqIdPrimaryIndex;

        String seqIndex = String.format("%s-%s-%d-%d", strGameId, strUuid, currentTime,
                seqIdPrimaryIndex);

        return seqIndex;
    }

    // region plugin callback method

    public static void onPluginRetCallback(int observerID, MSDKRet ret, String invokeSeqId) {
        // observerID travels as decimal text and ret as its JSON form; both are sent to the JS
        // side as event "plugin-operate-callback" tagged with invokeSeqId. If ret cannot be
        // serialized, only a log is written and nothing is sent.
        HashMap<String, String> args = new HashMap<String, String>();
        args.put("observerID", String.valueOf(observerID));

        try {
            args.put("ret", ret.toJSONString());
            MSDKPIXMessageUtils.sendMsgToJs(invokeSeqId, "plugin-operate-callback", args);
        } catch (JSONException e) {
            MSDKLog.e(invokeSeqId, "can not convert MSDKRet to Json String");
        }
    }

    // endregion

    public static String getRetMsg(int retCode) {
        String retmsg = "";
        Locale locale = null;
        // On Android N and later the first entry of the user's locale list decides the language,
        // else the default Locale; e.g. language "fr" reads asset MSDKRetMsg_fr.json, and a
        // missing or empty file falls back to MSDKRetMsg.json.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            locale = LocaleList.getDefault().get(0);
        } else {
            locale = Locale.getDefault();
        }
        String language = locale.getLanguage();
        String filename = String.format("MSDKRetMsg_%s.json", language);
        String json = MSDKFile.readAsset(MSDKPlatform.getActivityCur(), filename);
        if (TextUtils.isEmpty(json)) {
            json = MSDKFile.readAsset(MSDKPlatform.getActivityCur(), "MSDKRetMsg.json");
        }
        try {
            JSONObject jsonObject = new JSONObject(json);
            // The code is looked up as a string key, e.g. 1001 as "1001"; a missing key or
            // unparsable file is caught and leaves "" as the result.
            retmsg = jsonObject.getString(String.valueOf(retCode));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retmsg;
    }

    public static void reportLog(String errorCode, String invokeSeqId, String errorMsg) {
        Trace trace = new Trace();
        // A new Trace supplies the class, method and line fields; errorCode fills the invokerName
        // position and the version and marker arguments are null.
        reportNative(errorCode, null, null, null, trace.clazzName, trace.methodName, trace.lineNum, invokeSeqId, errorMsg);
    }

    public static void reportPlugin(String pluginVersion, String uniqueClazzName, String errorCode, String invokeSeqId, String errorMsg) {
        Trace trace = new Trace();
        // Here the Trace class name fills both invokerName and clazzName, pluginVersion and
        // uniqueClazzName fill version and markerName, and errorCode is passed in the
        // markerVersion position.
        reportNative(trace.clazzName, pluginVersion, uniqueClazzName, errorCode, trace.clazzName, trace.methodName, trace.lineNum, invokeSeqId, errorMsg);
    }

    public static void reportNative(String invokerName, String version, String markerName, String markerVersion, String clazzName, String methodName, int lineNum, String invokeSeqId, String errorMsg) {
        // All nine arguments go unchanged, in the same order, to MSDKReport.reportNative.
        MSDKReport.reportNative(invokerName,version,markerName,markerVersion,clazzName,methodName,lineNum,invokeSeqId,errorMsg);
    }

    /**
     * 获取配置
     *
     * @param key 配置字段key
     * @param def 配置字段值默认值
     * @return 配置字段值
     */
    public static boolean getConfig(String key, boolean def) {
        // Each getConfig overload forwards to MSDKTools.getConfig for the same value type, passing
        // def through.
        return MSDKTools.getConfig(key, def);
    }

    /**
     * 获取配置
     *
     * @param key 配置字段key
     * @param def 配置字段值默认值
     * @return 配置字段值
     */
    public static int getConfig(String key, int def) {
        return MSDKTools.getConfig(key, def);
    }

    /**
     * 获取配置
     *
     * @param key 配置字段key
     * @param def 配置字段值默认值
     * @return 配置字段值
     */
    public static long getConfig(String key, long def) {
        return MSDKTools.getConfig(key, def);
    }

    /**
     * 获取配置
     *
     * @param key 配置字段key
     * @param def 配置字段值默认值
     * @return 配置字段值
     */
    public static String getConfig(String key, String def) {
        return MSDKTools.getConfig(key, def);
    }

    /**
     * 获取调试模式配置
     *
     * @param key 配置字段key
     * @param def 配置字段值默认值
     * @return 配置字段值
     */
    public static boolean getDebugConfig(String key, boolean def) {
        // Debug settings come from MSDKPIXINI, not MSDKTools as the getConfig overloads do.
        return MSDKPIXINI.getDebugConfig(key, def);
    }

    /**
     * get方式发送http请求
     *
     * @param url
     * @param callback
     */
    public static void httpGet(final String url, final MSDKInnerCallback<byte[]> callback) {
        // Each call starts its own thread, and every callback method runs on that thread rather
        // than the main thread, so callers must post UI work back themselves.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    MSDKLog.d("", "MSDK httpGet url: " + url);

                    URL url0 = new URL(url);
                    //打开连接
                    HttpURLConnection conn = (HttpURLConnection) url0.openConnection();
                    //设置请求的方式
                    conn.setRequestMethod("GET");
                    //设置请求的超时时间
                    String timeout = IT.getConfig(LABEL_HTTP_TIMEOUT, Integer.toString(DEFAULT_TIME_OUT));
                    // The timeout is read as text, default "15000", and the same number of
                    // milliseconds is used for connecting and for reading; the config value must
                    // parse as an int.
                    conn.setConnectTimeout(Integer.parseInt(timeout));
                    conn.setReadTimeout(Integer.parseInt(timeout));
                    conn.connect();
                    //获取返回的状态码
                    int responseCode = conn.getResponseCode();
                    //判断状态码是否为200
                    if (responseCode == 200) {
                        MSDKLog.d("", "MSDK HTTP responseCode: " + responseCode + ", url: " + url0);
                        //获取返回的输入流
                        InputStream is = conn.getInputStream();
                        //读取到字节数组
                        byte[] buffers = new byte[1024];
                        int len = 0;
                        ByteArrayOutputStream baos = new ByteArrayOutputStream();
                        //读取数据
                        while ((len = is.read(buffers)) != -1) {
                            baos.write(buffers, 0, len);
                        }

                        baos.close();
                        //返回字节数组
                        callback.onNotify(baos.toByteArray());
                    } else {
                        MSDKLog.d("", "MSDK HTTP return host error responseCode: " + responseCode + ", url: " + url0);
                        callback.onNotify(null);
                    }
                } catch (SocketTimeoutException e) {
                    MSDKLog.d("", "MSDK HTTP request failed, timeout");
                    callback.onResult(new MSDKRet());
                } catch (IOException e) {
                    e.printStackTrace();
                    callback.onResult(new MSDKRet());
                }
            }
        }).start();
    }

    /**
     * 根据图片路径获取位图
     *
     * @param callback
     * @param paths
     */
    public static void queryBitmap(final MSDKInnerCallback<HashMap<String, Bitmap>> callback, final String... paths) {
        // Each path is resolved as a local file, else a web URL, else a content URI, and the
        // result map is keyed by the original path string. Null or empty paths are skipped and get
        // no entry.
        MSDKLog.d("", "[ " + callback.getInvokeSeqId() + " ] path : " + Arrays.deepToString(paths));

        try {
            final int length = paths.length;
            // Slots 0..length-1 mark whether each path has finished loading; the extra slot at
            // index length is a gate that stays false until the loop has handled every path. An
            // asynchronous download that finishes early therefore cannot report the map while
            // later paths are still being queued.
            final boolean[] isCanCallbackNow = new boolean[length + 1];
            for (int i = 0; i < length; i++) {
                isCanCallbackNow[i] = true;
            }

            isCanCallbackNow[length] = false;
            final HashMap<String, Bitmap> bitmapHashMap = new HashMap<String, Bitmap>();
            for(int i = 0; i < length; i++){
                final String path = paths[i];

                if (IT.isNonEmpty(path)) {
                    // Bounds are decoded first without allocating pixels; if either side exceeds
                    // 2560 the path maps to null instead of being decoded, e.g. a 3000x2000 file
                    // stores null.
                    if (new File(path).isFile()) // 文件存在
                    {
                        // 图片尺寸限制
                        BitmapFactory.Options optTemp = new BitmapFactory.Options();
                        optTemp.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(path, optTemp);
                        if (optTemp.outWidth > 2560 || optTemp.outHeight > 2560) {
                            MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] current image size is " + optTemp.outWidth + " * " + optTemp.outHeight + " bigger than 2560 * 2560");
                            synchronized (bitmapHashMap) {
                                bitmapHashMap.put(path, null);
                            }
                        } else {
                            Bitmap decoded = BitmapFactory.decodeFile(path);
                            synchronized (bitmapHashMap) {
                                bitmapHashMap.put(path, decoded);
                            }
                        }
                    } else if (Patterns.WEB_URL.matcher(path).matches()) {
                        // The slot is cleared before the download starts so the end-of-loop check
                        // waits for it; curIndex copies i for use inside the callback.
                        isCanCallbackNow[i] = false;
                        final int curIndex = i;
                        httpGet(path, new MSDKInnerCallback<byte[]>() {
                            @Override
                            public void onNotify(byte[] result) {
                                Bitmap bitmap = null;
                                // A null or empty body, as after a non-200 response, stores a null
                                // bitmap under the path; decodeByteArray also yields null for
                                // bytes it cannot decode.
                                if (result != null && result.length > 0) {
                                    bitmap = BitmapFactory.decodeByteArray(result, 0, result.length);
                                } else {
                                    MSDKLog.d("", "[ " + callback.getInvokeSeqId() + " ] image from url is empty");
                                }

                                synchronized (bitmapHashMap) {
                                    bitmapHashMap.put(path, bitmap);

                                    isCanCallbackNow[curIndex] = true;
                                    // The map is delivered only when every slot and the gate are
                                    // set, so whichever finishes last, a download or the loop,
                                    // delivers it exactly once, on its own thread.
                                    if (allSlotsDone(isCanCallbackNow, length) && isCanCallbackNow[length]) {
                                        callback.onNotify(bitmapHashMap);
                                    }
                                }
                            }

                            @Override
                            public void onResult(MSDKRet ret) {
                                synchronized (bitmapHashMap) {
                                    isCanCallbackNow[curIndex] = true;
                                    // A download that fails marks its own slot and, once every slot
                                    // and the gate are true, reports the map without that path's entry.
                                    if (allSlotsDone(isCanCallbackNow, length) && isCanCallbackNow[length]) {
                                        callback.onNotify(bitmapHashMap);
                                    }
                                }
                            }
                        });
                    } else {
                        try {
                            Uri imageUri = Uri.parse(path);
                            // Any other string is treated as a content URI read through the
                            // current activity's resolver; every exception, including a null
                            // activity, is logged and leaves no entry for that path.
                            Bitmap bitmap = MediaStore.Images.Media.getBitmap(MSDKPlatform.getActivity().getContentResolver(), imageUri);
                            synchronized (bitmapHashMap) {
                                bitmapHashMap.put(path, bitmap);
                            }
                        } catch (Exception e) {
                            MSDKLog.e("", "[ " + callback.getInvokeSeqId() + " ] " + e.getMessage());
                        }
                    }
                }
            }

            synchronized (bitmapHashMap) {
                // The gate opens only after the loop; if no downloads are pending the map is
                // delivered here, synchronously on the caller's thread, otherwise the last
                // download to finish delivers it.
                isCanCallbackNow[length] = true;
                if (allSlotsDone(isCanCallbackNow, length)) {
                    callback.onNotify(bitmapHashMap);
                }
            }
        } catch (OutOfMemoryError err) {
            // An OutOfMemoryError raised while decoding on the calling thread is reported through
            // onResult with codes 11 and -1; decoding inside download callbacks runs on other
            // threads and is not covered by this catch.
            callback.onResult(new MSDKRet(11, -1, "out of memory" + err.getMessage()));
        }
    }

    // True when the first length slots are all set; the gate after them is checked by the caller.
    private static boolean allSlotsDone(boolean[] slots, int length) {
        for (int i = 0; i < length; i++) {
            if (!slots[i]) {
                return false;
            }
        }
        return true;
    }

    // region inner class

    /**
     * 获取元数据工具类
     */
    public static class Meta extends MetaDataUtils {}

    // endregion

    /**
     * 将bundle转换为json字符串
     *
     * @param bundle
     * @return
     */
    public static String bundleToJson(Bundle bundle) {
        // Each key's value is put as-is; a null bundle yields "{}", and a key whose put throws is
        // logged and skipped while the remaining keys are kept.
        JSONObject obj = new JSONObject();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                try {
                    obj.put(key, bundle.get(key));
                } catch (JSONException e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return obj.toString();
    }
}
