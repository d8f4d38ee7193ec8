package com.tencent.tdm.qimei.device;

import android.content.Context;

/**
 * The device ids the SDK gathered and the state of the vendor id lookup. The host sets instance
 * when it starts the SDK.
 */
public final class DeviceInfo {
    public static DeviceInfo instance;

    public final Context context;
    /** The OAID the vendor lookup returned; null until it answers, so a new lookup may start. */
    public volatile String vendorId;
    public volatile String vaid;
    public volatile String aaid;
    public volatile String secondaryId;
    public volatile String tertiaryId;
    public volatile String quaternaryId;
    /** elapsedRealtime at which the current vendor lookup started. */
    public volatile long vendorRequestTime;
    /** 10 once a lookup has timed out. */
    public volatile long vendorStatus;

    public DeviceInfo(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized DeviceInfo getInstance() {
        return instance;
    }

    private static String orEmpty(String id) {
        return id == null ? "" : id;
    }

    public String getPrimaryId() {
        return orEmpty(vendorId);
    }

    public String getVaid() {
        return orEmpty(vaid);
    }

    public String getAaid() {
        return orEmpty(aaid);
    }

    public String getSecondaryId() {
        return orEmpty(secondaryId);
    }

    public String getTertiaryId() {
        return orEmpty(tertiaryId);
    }

    public String getQuaternaryId() {
        return orEmpty(quaternaryId);
    }

    public void clearIds() {
        vaid = null;
        aaid = null;
        secondaryId = null;
        tertiaryId = null;
        quaternaryId = null;
    }

    /**
     * Clears the ids and the lookup state, so the next prefetch asks the vendor again.
     */
    public void resetIds() {
        clearIds();
        vendorId = null;
        vendorRequestTime = 0L;
        vendorStatus = 0L;
    }
}
