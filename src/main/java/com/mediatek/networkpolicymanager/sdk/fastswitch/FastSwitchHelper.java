/*
 * Checks a FastSwitchInfo before use. It returns true only when info is non-null and its group
 * lies in the accepted range. Every other case writes an error under the "NPMFastSwitch" tag and
 * returns false, so callers get a plain yes or no.
 */
package com.mediatek.networkpolicymanager.sdk.fastswitch;

import android.util.Log;

import com.mediatek.networkpolicymanager.sdk.INetworkPolicyService;

public final class FastSwitchHelper {
    public static FastSwitchHelper instance;
    public static final Object LOCK = new Object();

    public static boolean validateFastSwitchInfo(FastSwitchInfo info, INetworkPolicyService service) {
        if (info != null) {
            int i1 = info.group;
            // The accepted groups are 1 through 31: for example, group 0 or group 32 falls through
            // to the "Unsupported group" log.
            if (i1 < 32 && i1 >= 1) {
                return true;
            }
            StringBuilder sb = new StringBuilder();
            sb.append("[FastSwitch]: Unsupported group ");
            sb.append(info.group);
            Log.e("NPMFastSwitch", "JXNPSSDK: " + null + ":" + sb.toString());
            return false;
        }
        StringBuilder sb2 = new StringBuilder();
        sb2.append("[FastSwitch]: info is null:");
        boolean z = false;
        sb2.append(info == null);
        sb2.append(", service is null:");
        sb2.append(z);
        Log.e("NPMFastSwitch", "JXNPSSDK: " + null + ":" + sb2.toString());
        return false;
    }
}
