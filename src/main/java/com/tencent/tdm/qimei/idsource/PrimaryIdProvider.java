/*
 * Supplies an id by reading the shared DeviceInfo instance under its class lock and returning
 * getPrimaryId.
 */
package com.tencent.tdm.qimei.idsource;

import com.tencent.tdm.qimei.device.DeviceInfo;

public final class PrimaryIdProvider implements IdSource {
    @Override
    public final String getId() {
        DeviceInfo info;
        synchronized (DeviceInfo.class) {
            info = DeviceInfo.instance;
        }
        return info.getPrimaryId();
    }
}
