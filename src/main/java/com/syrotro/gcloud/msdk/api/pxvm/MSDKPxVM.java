/*
 * Bridges to a PxEntryLite module reached only by reflection. Class initialization caches the
 * module class and its listener interface and registers a proxy listener. openUrl hands the
 * current activity and the URL to the module on the UI thread. Results come back through the
 * listener, are wrapped in an MSDKPxVMRet with method id 1511, and go to the static observer and
 * then to a native callback. A missing module is reported to the observer with codes 9 and 9, and
 * a reflection or environment failure with codes 3 and 3.
 */
package com.syrotro.gcloud.msdk.api.pxvm;

import android.app.Activity;
import android.os.Looper;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.core.vm.PxVMUtils;

import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import org.json.JSONObject;

/**
 * Gcloud Android MSDK PxVM 分发模块
 */
public class MSDKPxVM {
    /**
     * The listener reads this key from each result message, and only the value 0 counts as
     * success.
     */
    private static final String JSON_KEY_CODE = "code";
    private static final String METHOD_OPEN_URL = "OpenUrl";
    private static final String METHOD_SET_EVENT_LISTENER = "SetEventListener";
    private static final String METHOD_SET_ACTIVITY = "SetActivity";
    private static final String PX_ENTRY_LITE_CLASSPATH = "com.pelronix.entrylite.PxEntryLite";
    private static final String I_PX_ENTRY_LITE_LISTENER_CLASSPATH = "com.pelronix.entrylite.IPxEntryLiteListener";
    /**
     * These stay null when Class.forName fails, and openUrlOnUiThread checks them before any
     * reflection.
     */
    private static Class pxEntryLiteClazz = null;
    private static Class iPxEntryLiteListenerClazz = null;
    /**
     * The observer is held in one static slot, so it must be set before openUrl for failures to be
     * reported; reports made while it is null are dropped.
     */
    private static MSDKPxVMObserver globalObserver = null;

    static {
        // Runs once, when the class loads. Any failure is only logged, and a class that is not
        // found leaves its field, and the fields assigned after it, null.
        try {
            pxEntryLiteClazz = Class.forName(PX_ENTRY_LITE_CLASSPATH);
            iPxEntryLiteListenerClazz = Class.forName(I_PX_ENTRY_LITE_LISTENER_CLASSPATH);
            Method setEventListenerMethod = pxEntryLiteClazz.getMethod(METHOD_SET_EVENT_LISTENER, iPxEntryLiteListenerClazz);
            // SetEventListener is static and is invoked with a null receiver. The proxy implements
            // the listener interface and forwards OnResult to MSDKPxEntryLiteListener.
            setEventListenerMethod.invoke(null, Proxy.newProxyInstance(
                    MSDKPxVM.class.getClassLoader(),
                    new Class[]{iPxEntryLiteListenerClazz},
                    new MSDKPxEntryLiteListener()));
        } catch (Exception e) {
            MSDKLog.e("", e.toString());
        }
    }

    /**
     * Does nothing, and reports nothing, when there is no current activity. It runs inline on the
     * main thread and otherwise posts the work to the activity's UI thread.
     */
    public static void openUrl(final String url) {
        final Activity activity = MSDKPlatform.getActivityCur();
        if (null != activity) {
            if (Looper.getMainLooper() == Looper.myLooper()) {
                openUrlOnUiThread(activity, url);
            } else {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        openUrlOnUiThread(activity, url);
                    }
                });
            }
        }
    }

    /**
     * Replaces any earlier observer; passing null stops the notifications.
     */
    public static void setPxViewObserver(MSDKPxVMObserver pxVMObserver) {
        globalObserver = pxVMObserver;
    }

    /**
     * Must run on the UI thread, which openUrl ensures.
     */
    private static void openUrlOnUiThread(final Activity activity, final String url) {
        if (pxEntryLiteClazz == null || iPxEntryLiteListenerClazz == null) {
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511, 9, 9, "can not found PxEntryLite module"));
            }
            return;
        }

        try {
            // Any exception from this check, from getMethod or from invoke lands in the catch and
            // is reported as retCode 3 and thirdCode 3, with e.toString() as the message.
            PxVMUtils.checkPxEnv();
            Method setActivityMethod = pxEntryLiteClazz.getMethod(METHOD_SET_ACTIVITY, Activity.class);
            Method openUrlMethod = pxEntryLiteClazz.getMethod(METHOD_OPEN_URL, String.class);
            // The activity is handed over before OpenUrl is invoked.
            setActivityMethod.invoke(null, activity);
            openUrlMethod.invoke(null, url);
        } catch (Exception e) {
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(new MSDKPxVMRet(1511, 3, 3, e.toString()));
            }
        }
    }

    /**
     * Implemented in native code. It receives every listener result, after the observer has been
     * notified.
     */
    private native static void pxVMCallback(MSDKPxVMRet pxVMRet);

    private static class MSDKPxEntryLiteListener extends MSDKIPxEntryListenerProxy {
        @Override
        public void OnResult(int requestId, String message) {
            //处理Lite框架回调
            int retCode = 9999;
            // Examples: {"code":0} gives 0 and 0. {"code":5}, or a message with no code, which
            // reads as -1, gives 9999 and 9999. Text that is not JSON, or a null message, is
            // caught here and gives 9999 and 9999 plus the exception text.
            int thirdParseErrCode = 9999;
            String parseErrMsg = "";
            try {
                JSONObject jsonObject = new JSONObject(message);
                int code = jsonObject.optInt(JSON_KEY_CODE, -1);
                retCode = code == 0 ? 0 : 9999;
                thirdParseErrCode = retCode;
            } catch (Exception e) {
                retCode = 9999;
                thirdParseErrCode = 9999;
                parseErrMsg = e.toString();
            }
            // The parse error text becomes thirdMsg and stays empty when parsing succeeds.
            MSDKPxVMRet pelronixRet = new MSDKPxVMRet(1511,retCode,thirdParseErrCode,parseErrMsg);
            pelronixRet.requestId = requestId;
            // The raw message is kept as it arrived, with null replaced by "".
            pelronixRet.message = (message == null) ? "" : message;

            // The observer is notified before the native callback.
            if (globalObserver != null) {
                globalObserver.onPxVMRetNotify(pelronixRet);
            }

            MSDKPxVM.pxVMCallback(pelronixRet);
        }
    }
}
