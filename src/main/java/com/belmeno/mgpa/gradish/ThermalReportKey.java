package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.vendor.VendorKey;

/** Keys of the thermal JSON sent to the game; the same names the vendor bridges use. */
public enum ThermalReportKey {
    FREQUENCY_SIGNAL(VendorKey.FREQUENCY_SIGNAL),
    FREQUENCY_LEVEL(VendorKey.FREQUENCY_LEVEL),
    TEMPERATURE_LEVEL(VendorKey.TEMPERATURE_LEVEL);

    /** The signal value that says a frequency level comes with it. */
    public static final int FREQUENCY_SIGNAL_ID = 2;

    private final VendorKey key;

    ThermalReportKey(VendorKey key) {
        this.key = key;
    }

    public String getKey() {
        return key.getKeyStr();
    }
}
