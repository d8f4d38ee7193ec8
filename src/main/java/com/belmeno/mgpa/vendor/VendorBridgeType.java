package com.belmeno.mgpa.vendor;

/**
 * The bridges of the chain. The name is the one the cloud config lists bridges by.
 */
public enum VendorBridgeType {
    NONE("none"),
    HUAWEI("huawei"),
    KOGHUAWEI("koghuawei"),
    SOCKET("socket"),
    KOGSOCKET("kogsocket"),
    OPPO("oppo"),
    OPPO_COSA("oppocosa"),
    XIAOMI("xiaomi"),
    VIVO_SOCKET("vivosocket"),
    VIVO_BINDER("vivobinder"),
    VIVO_KOG_BINDER("vivokogbinder"),
    SAMSUNG_COMMON("samsung"),
    SAMSUNG_INTERNATIONAL("samsung2"),
    TGPABINDER_COMMON("tgpabinder"),
    TGPABINDER_INTERNATIONAL("tgpabinder2"),
    STANDARD_BINDER_V1("standardbinder"),
    STANDARD_BINDER_V2("standardbinder2");

    private final String name;

    VendorBridgeType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /**
     * The type of a name, in any case; NONE for a name no type has.
     */
    public static VendorBridgeType getTypeByStr(String name) {
        for (VendorBridgeType type : values()) {
            if (type.name.equalsIgnoreCase(name)) {
                return type;
            }
        }
        return NONE;
    }
}
