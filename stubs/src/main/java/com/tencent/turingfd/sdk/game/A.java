// Stand-in for the device-fingerprint SDK (com.tencent.turingfd.sdk.game): a device-id result, error code and id.
package com.tencent.turingfd.sdk.game;

public class A {
    private final int errorCode;
    private final String id;

    public A(int errorCode, String id) {
        this.errorCode = errorCode;
        this.id = id;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String g() {
        return id;
    }
}
