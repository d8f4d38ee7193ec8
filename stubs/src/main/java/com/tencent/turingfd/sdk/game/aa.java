// Stand-in for the device-fingerprint SDK (com.tencent.turingfd.sdk.game): the id query. The engine is absent, so every query reports it unavailable.
package com.tencent.turingfd.sdk.game;

import android.content.Context;

public class aa {
    /** Error code of a query made while the engine is not there. */
    public static final int NOT_AVAILABLE = -1;

    public static A g(Context context) {
        return new A(NOT_AVAILABLE, null);
    }
}
