package com.belmeno.mgpa.vendor;

/**
 * Result of a bridge's availability check.
 */
public enum VendorErrCode {
    SUCCESS("0"),
    FAILED("-1"),
    TGPA_BINDER_AUTH_FAILED("-2"),
    TGPA_BINDER_NOT_SUPPORT("-3"),
    HUAWEI_GAMEKIT_NOT_SUPPORT("-4"),
    OPPO_MOBILE_NOT_SUPPORT_SDK("-5");

    private final String code;

    VendorErrCode(String code) {
        this.code = code;
    }

    public String getStringCode() {
        return code;
    }
}
