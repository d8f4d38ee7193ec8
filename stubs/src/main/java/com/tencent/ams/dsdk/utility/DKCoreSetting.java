// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: the engine's version.
package com.tencent.ams.dsdk.utility;

public final class DKCoreSetting {
    /** The version this stand-in reports for the engine. */
    private static final String SDK_VERSION = "0.0.0-standin";

    private DKCoreSetting() {
    }

    public static String getSdkVersion() {
        return SDK_VERSION;
    }
}
