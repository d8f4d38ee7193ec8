package com.tencent.gcloud.gpm.share;

/**
 * Reads the device-service xid when that SDK is in the process ("" otherwise).
 */
public class TGPAHelper {

    public static String getXid() {
        try {
            Class<?> identity = Class.forName("com.belmeno.mgpa.gradish.IdentityInfo");
            Object xid = identity.getMethod("getXid").invoke(null);
            return xid == null ? "" : xid.toString();
        } catch (Throwable e) {
            return "";
        }
    }
}
