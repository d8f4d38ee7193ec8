/*
 * Wraps an optional crash-report SDK that is reached only through reflection, so the app runs
 * whether or not that SDK is present. init must come first: it resolves the SDK's report class
 * through checkAvailable, and only a successful lookup sets the shared available flag that every
 * other public method checks before doing anything. init then sets the server address, initializes
 * the SDK and pushes the common report parameters as user data. Every reflective call catches
 * Throwable and only logs, so a missing or changed SDK method never reaches the caller.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.app.Application;
import android.content.Context;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.Reflect;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.HashMap;

/**
 * CrashInsight 代理
 */
public class CrashInsightProxy {

    private static Class<?> crashReportClass;
    /**
     * Holds the first non-empty device id returned by the SDK; an empty value means none has been
     * fetched yet.
     */
    private static String cachedDeviceId = "";
    /**
     * Set to true only by checkAvailable and never reset, so after one successful lookup the class
     * is not searched for again.
     */
    private static boolean available = false;

    /**
     * 设置上报服务器地址
     *
     * @param serverUrl 服务器地址
     */
    public static void setServerUrl(final String serverUrl) {
        if (!available) {
            return;
        }
        // Any reflection failure, such as the method being missing or having another signature, is
        // swallowed here and logged at debug level.
        try {
            Reflect reflect = Reflect.onClass(crashReportClass);
            reflect.call("setServerUrl", serverUrl);
        } catch (final Throwable e) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight setServerUrl error.");

        }
    }

    /**
     * 初始化CrashInsight
     *
     * @param context 上下文对象
     * @param appId   应用ID
     * @param debug   是否开启debug
     */
    public static void initCrashReport(final Context context, final String appId, final boolean debug) {
        if (!available) {
            return;
        }
        try {
            Reflect reflect = Reflect.onClass(crashReportClass);
            reflect.call("initCrashReport", context, appId, debug);
        } catch (final Throwable e) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight initCrashReport error.");

        }
    }

    /**
     * 添加key value到所有上报
     *
     * @param application 上下文对象
     * @param key         key
     * @param value       value
     */
    public static void putUserData(final Context application, final String key, final String value) {
        if (!available) {
            return;
        }
        try {

            Reflect reflect = Reflect.onClass(crashReportClass);
            reflect.call("putUserData", application, key, value);

        } catch (final Throwable e) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight putUserData error.");

        }
    }


    /**
     * 把公用数据加入键值表中然后添加到所有上报
     *
     * @param application 上下文对象
     */
    private static void putAllUserData(final Application application) {
        if (!available) {
            return;
        }

        final HashMap<String, String> userData = new HashMap<>();

        // The map starts empty and DownloadReporter fills it; if it adds nothing, no user data is
        // sent.
        DownloadReporter.fillCommonParams(userData);

        // Each entry goes through putUserData on its own, so a failed call for one key is logged
        // and the remaining keys are still sent.
        for (final String key : userData.keySet()) {
            putUserData(application, key, userData.get(key));
        }
    }


    /**
     * 初始化CrashInsight
     *
     * @param application 上下文环境
     * @param debug       是否开启debug
     */
    @SuppressWarnings("unused")
    public static void init(final Application application, final boolean debug) {
        // The class lookup happens here and nowhere else, so calling any other method before init
        // leaves it a silent no-op.
        if (!checkAvailable()) {
            LogUtil.w("MGPA-CSProxy", "CrashInsight is not invalid.");
            return;
        }
        try {
            setServerUrl("https://android.crashsight.qq.com/rqd/pb/async");
            initCrashReport(application, "YOUR_CRASHSIGHT_APP_ID", debug);
            putAllUserData(application);
        } catch (final Throwable e) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight error.");
            e.printStackTrace();
        }
    }


    /**
     * 检查CrashInsight是否可用
     *
     * @return 返回CrashInsight是否可用，true代表可用，false代表不可用
     */
    private static boolean checkAvailable() {
        if (available) {
            return true;
        }
        try {
            // Resolving the class by name throws when the SDK is not on the classpath; the catch
            // below then leaves available false, so the next init tries again.
            crashReportClass = (Class) Reflect.onClass("com.uqm.crashsight.crashreport.CrashReport").get();
            if (crashReportClass == null) {
                LogUtil.e("MGPA-CSProxy", "check CrashInsight error, please check the crashinsight version!.");
                return false;
            }
            available = true;
            return true;
        } catch (final Throwable e) {
            LogUtil.w("MGPA-CSProxy", "check CrashInsight exception, maybe the app haven't intergrated it!.");
        }
        return false;
    }

    /**
     * 获得 DeviceId
     *
     * @return 返回DeviceId
     */
    public static String getDeviceId() {

        if (!available) {
            return "";
        }

        // A cached id skips the reflective call; an empty answer is never treated as cached, so
        // the SDK is asked again next time.
        if (!StringUtil.isEmpty(cachedDeviceId)) {
            return cachedDeviceId;
        }

        try {

            final Object res = Reflect.onClass(crashReportClass)
                    .call("getBackendDeviceId")
                    .get();
            // A null or non-String result leaves the cache untouched, so an empty string is
            // returned.
            if (res instanceof String) {
                cachedDeviceId = (String) res;
            }
            return cachedDeviceId;

        } catch (final Throwable e) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight putUserData error.");
            return "";
        }
    }

    /**
     * 获得异常信息
     *
     * @param e 异常类
     * @return 返回异常信息
     */
    private static String stackTraceToString(Throwable e) {
        StringWriter sw = null;
        PrintWriter pw = null;

        try {
            String result;
            try {
                sw = new StringWriter();
                pw = new PrintWriter(sw);
                // The full stack trace is printed into the in-memory writer; if this fails the
                // method returns an empty string instead of throwing.
                e.printStackTrace(pw);
                result = sw.toString();
                return result;
            } catch (Exception ignored) {
                result = "";
            }

            return result;
        } finally {
            try {
                if (sw != null) {
                    sw.close();
                }

                if (pw != null) {
                    pw.close();
                }
            } catch (Exception closeError) {
            }

        }

    }


    /**
     * 上报异常
     *
     * @param e 异常类
     */
    @SuppressWarnings("unused")
    public static void reportException(final Throwable e) {
        if (!available) {
            return;
        }
        try {
            Reflect reflect = Reflect.onClass(crashReportClass);
            // The stack text is built locally and sent together with the exception's cause and
            // localized message; if the call fails, the report is dropped after a debug log.
            reflect.call("postException", 4, e.getCause(), e.getLocalizedMessage(), stackTraceToString(e));
        } catch (final Throwable e2) {
            LogUtil.d("MGPA-CSProxy", "use CrashInsight postException error.");
        }
    }

}
