/*
 * Maps a numeric type to a new encoder: 1 gives DesEncoder, 3 gives AesEncoder, and every other
 * value returns null, so callers must check for null.
 */
package com.tencent.turing;

public class CodecFactory {

    private static AesEncoder newAesEncoder() {
        return new AesEncoder();
    }

    private static DesEncoder newDesEncoder() {
        return new DesEncoder();
    }

    public static CipherEncoder create(int type) {
        if (type == 1) {
            return newDesEncoder();
        } else {
            return type == 3 ? newAesEncoder() : null;
        }
    }

}
