package com.tencent.qimei.shell.sdkinfo;

/**
 * Slots of the user-info array. toString gives the slot number as text, the form the cache keys
 * them by; MAX_TYPE_SIZE is the array length.
 */
public enum UserInfoType {
    TYPE_Q16(0),
    TYPE_Q36(1),
    TYPE_PRE_AUDIT_STATE(2),
    TYPE_SDK_VERSION(3),
    TYPE_APP_KEY(4),
    TYPE_NET_WORK_TYPE(5),
    TYPE_APP_VERSION(6),
    TYPE_CHANNEL_ID(7),
    TYPE_USER_ID_PARAM(8),
    TYPE_OS_VERSION(9),
    TYPE_MODEL(10),
    MAX_TYPE_SIZE(11);

    private final int value;

    UserInfoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
