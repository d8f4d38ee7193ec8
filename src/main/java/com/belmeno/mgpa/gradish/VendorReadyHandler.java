package com.belmeno.mgpa.gradish;

import java.util.HashMap;

/** Runs once the vendor connection has ended and cached data is replayed: reports which vendor it is. */
public class VendorReadyHandler {
    public static void onVendorReady() {
        HashMap<String, String> data = new HashMap<>();
        data.put("vendor_type", VendorBridgeHelper.getVendorType().getName());
        ReportSink.report(data);
    }
}
