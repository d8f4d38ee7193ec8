/*
 * Installs a Bugly crash callback on a user strategy that logs each crash and adds extra data from
 * MSDKCrash to the report. The text attachment goes into the extra-info map and the binary
 * attachment is returned separately. Each attachment step catches its own exceptions, so a failure
 * there only drops the extra data.
 */
package com.syrotro.gcloud.msdk.pelronix.bugly;

import android.util.Log;

import com.syrotro.gcloud.msdk.api.crash.MSDKCrash;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.HashMap;
import java.util.Map;

public class MSDKBuglyCrashUtils {

    private static String TAG = "MSDKBuglyCrashUtils";

    /**
     * userStrategy is dereferenced directly, so it must not be null.
     */
    public static void setCrashHandleCallback(CrashReport.UserStrategy userStrategy) {
        userStrategy.setCrashHandleCallback(new CrashReport.CrashHandleCallback() {
            @Override
            public synchronized Map<String, String> onCrashHandleStart(int crashType, String errType, String errMsg, String errStack) {
                String typeName;
                // Type codes 0 to 3 map to labels used only in the log line; any other code is
                // logged as "unknown".
                switch (crashType) {
                    case 0:
                        typeName = "JAVA_CRASH";
                        break;
                    case 1:
                        typeName = "JAVA_CATCH";
                        break;
                    case 2:
                        typeName = "JAVA_NATIVE";
                        break;
                    case 3:
                        typeName = "JAVA_U3D";
                        break;
                    default:
                        typeName = "unknown";
                }


                Log.d(TAG, "Crash happen type : " + crashType
                        + ", typeName : " + typeName
                        + ", errorType : " + errType
                        + ", errorMessage : " + errMsg
                        + ", errorStack: " + errStack);

                // Starts from the superclass map and creates a new HashMap when it is null, so the
                // put below always has a map to write to.
                Map<String, String> extraInfo = super.onCrashHandleStart(crashType, errType, errMsg, errStack);
                if (extraInfo == null) {
                    extraInfo = new HashMap<>();
                }
                try {
                    String attachmentString = MSDKCrash.attachmentMessageForException();
                    // Text is attached under "extmsg" only when non-empty; the map is returned
                    // either way.
                    if (IT.isNonEmpty(attachmentString)) {
                        Log.d(TAG, "bugly extra message report ok, message : " + attachmentString);
                        extraInfo.put("extmsg", attachmentString);
                    } else {
                        Log.d(TAG, "bugly extra message is empty");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onCrashHandleStart extra message report error, message : " + e.getMessage());
                }
                return extraInfo;
            }

            //错误发生时根据回调获取额外的二进制数据
            @Override
            public byte[] onCrashHandleStart2GetExtraDatas(int crashType, String errType, String errMsg, String errStack) {
                try {
                    byte[] extraBinaryMessage = MSDKCrash.attachmentForException();
                    // Returns the binary attachment only when it is non-null and non-empty;
                    // otherwise, or on any exception, null is returned.
                    if (extraBinaryMessage != null && extraBinaryMessage.length > 0) {
                        Log.d(TAG, "bugly extraBinaryMessage datas report ok");
                        return extraBinaryMessage;
                    } else {
                        Log.d(TAG, "bugly extraBinaryMessage datas is empty");
                    }
                } catch (Exception e) {
                    Log.d(TAG, "onCrashHandleStart2GetExtraDatas exception, message : " + e.getMessage());
                }
                return null;
            }
        });
    }
}
