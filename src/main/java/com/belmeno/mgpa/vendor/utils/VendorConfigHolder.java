package com.belmeno.mgpa.vendor.utils;

/**
 * What the connected game service has told about the phone, kept for later queries.
 */
public final class VendorConfigHolder {
    private static final VendorConfigHolder instance = new VendorConfigHolder();

    /**
     * The strategies and scenes of the last strategy-support report; null until one arrives.
     */
    public volatile StrategySupportInfo strategyInfo;

    /**
     * The service's unique id of this phone; null until it has been reported.
     */
    public volatile String uniqueId;

    private VendorConfigHolder() {
    }

    public static VendorConfigHolder getInstance() {
        return instance;
    }
}
