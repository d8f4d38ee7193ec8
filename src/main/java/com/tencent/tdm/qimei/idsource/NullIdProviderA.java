/*
 * Fails with NullPointerException through getClass when DeviceInfo.instance is unset, and
 * otherwise supplies an empty string.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.device.DeviceInfo;

public final class NullIdProviderA implements IdSource {
    @Override
    public final String getId() {
        DeviceInfo info;
        synchronized (DeviceInfo.class) {
            info = DeviceInfo.instance;
        }
        info.getClass();
        return "";
    }
}
