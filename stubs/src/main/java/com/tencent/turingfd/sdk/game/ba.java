// Stand-in for the device-fingerprint SDK (com.tencent.turingfd.sdk.game): the init builder. The engine is absent, so init starts nothing.
package com.tencent.turingfd.sdk.game;

import android.content.Context;

public class ba {
    private ba() {
    }

    public static ba a(Context context, CheckListener listener) {
        return new ba();
    }

    public ba a(DeviceInfoProvider provider) {
        return this;
    }

    public ba i(int timeout) {
        return this;
    }

    public ba build() {
        return this;
    }

    public void init() {
    }
}
