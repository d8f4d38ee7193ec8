package com.tencent.tdm.qimei.register;

import com.tencent.tdm.qimei.idsource.ProviderState;

/**
 * The id an app key registers under: its OAID, preset or collected.
 */
public abstract class DeviceIdProvider {
    public static String getDeviceId(String appKey) {
        return ProviderState.getInstance(appKey).getOaid();
    }
}
