package com.belmeno.mgpa.vendor;

/**
 * Keys of the data a phone's game service reports or answers. The key string is the name the
 * services use in their JSON; the number is the key of a getSystemData request.
 */
public enum VendorKey {
    UNKNOWN(-1, "unknown", true),
    STRATEGY_SUPPORT(1, "strategy_support", false),
    SCENE_SUPPORT(2, "scene_support", false),
    TEMPERATURE_LEVEL(3, "temperature_level", false),
    FREQUENCY_LEVEL(4, "frequency_level", false),
    FREQUENCY_SIGNAL(5, "frequency_signal", false),
    DEVICE_TEMP(6, "device_temp", false),
    UNIQUE_ID(7, "unique_id", false),
    CTRL_PRE_DOWNLOAD_SERVICE_SWITCH(8, "pre_download_service_switch", false),
    STA_STATUS(9, "sta_status", false),
    AVAILABLE_BSS_LIST(10, "bss_list", false),
    FrameInterpolation(11, "frame_interpolation", false),
    SuperResolution(12, "super_resolution", false),
    SPA_PERF_CONFIG(13, "spa_perf_config", false),
    SUPPORT_DUAL_WIFI(14, "support_dual_wifi", false);

    private final int key;
    private final String keyStr;
    private final boolean block;

    VendorKey(int key, String keyStr, boolean block) {
        this.key = key;
        this.keyStr = keyStr;
        this.block = block;
    }

    public int getKey() {
        return key;
    }

    public String getKeyStr() {
        return keyStr;
    }

    /**
     * Whether data under this key is kept from the app.
     */
    public boolean block() {
        return block;
    }

    /**
     * The key with this key string; UNKNOWN for any other string.
     */
    public static VendorKey getVendorKey(String keyStr) {
        for (VendorKey key : values()) {
            if (key != UNKNOWN && key.keyStr.equals(keyStr)) {
                return key;
            }
        }
        return UNKNOWN;
    }
}
