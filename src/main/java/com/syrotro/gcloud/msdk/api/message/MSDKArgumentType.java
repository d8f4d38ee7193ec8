package com.syrotro.gcloud.msdk.api.message;

/**
 * Type of an argument or return value in a message between Java and the script side; the id is
 * what travels in the JSON.
 */
public enum MSDKArgumentType {
    MSDKArgumentType_UNDEFINE(0),
    MSDKArgumentType_VOID(1),
    MSDKArgumentType_STRING(2);

    public final int id;

    MSDKArgumentType(int id) {
        this.id = id;
    }

    /**
     * An unknown id gives MSDKArgumentType_UNDEFINE.
     */
    public static MSDKArgumentType valueOf(int id) {
        for (MSDKArgumentType type : values()) {
            if (type.id == id) {
                return type;
            }
        }
        return MSDKArgumentType_UNDEFINE;
    }
}
