package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.bgdownload.core.DeviceEnv;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.utils.VendorConfigHolder;
import com.minomex.tdm.MinoMex;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

/** Brings the helpers' process-wide state back to a fresh start, since tests share one process. */
final class HelperState {
    static void reset() throws Exception {
        AppUtil.init(RuntimeEnvironment.getApplication());
        AppConfigHolder.getInstance().config.apply(new JSONObject());
        ReflectionHelpers.setStaticField(VendorBridgeHelper.class, "bridgeType", VendorBridgeType.NONE);
        ReflectionHelpers.setStaticField(VendorBridgeHelper.class, "connectFinished", false);
        ReflectionHelpers.setStaticField(VendorBridgeHelper.class, "lastThermalLevel", -1);
        ReflectionHelpers.setStaticField(VendorBridgeHelper.class, "lastThermalTime", 0L);
        ReflectionHelpers.setStaticField(VendorBridgeManager.class, "sAvailableVendorBridge", null);
        VendorConfigHolder.getInstance().strategyInfo = null;
        VendorConfigHolder.getInstance().uniqueId = null;
        FeatureSwitch.cachedGameData = new ConcurrentHashMap<>();
        PreDownloadConfigUpdater.lastCheckTime = System.currentTimeMillis() / 1000;
        ShadowTelemetryReporter.toGame.clear();
        // a reporter made by an earlier test has no shadow of this test's
        ReflectionHelpers.setStaticField(MinoMex.class, "mInstance", null);
        ReflectionHelpers.setStaticField(DeviceEnv.class, "domainCache", "");
    }

    /** A cloud control reply carrying this control JSON. */
    static String reply(String control) {
        return "{\"ret\":0,\"data\":" + JSONObject.quote(control) + "}";
    }
}
