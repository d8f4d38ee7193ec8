package com.tencent.turing;

/**
 * The token requests are encrypted with while no session id has been received.
 */
public final class SessionDefaults {
    public static char[] defaultId() {
        char[] id = new char[16];
        java.util.Arrays.fill(id, '0');
        return id;
    }
}
