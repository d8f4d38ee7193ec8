package com.tencent.turing;

import java.nio.ByteBuffer;

/**
 * Payload layer between compression and encryption: encode puts the command id before the data,
 * decode takes it off again.
 */
public final class CryptoHelper {
    public static byte[] encode(int cmd, byte[] data) {
        if (data == null) {
            return null;
        }
        return ByteBuffer.allocate(4 + data.length).putInt(cmd).put(data).array();
    }

    /** The data after the command id; null when there is none. */
    public static byte[] decode(byte[] data) {
        if (data == null || data.length < 4) {
            return null;
        }
        byte[] out = new byte[data.length - 4];
        System.arraycopy(data, 4, out, 0, out.length);
        return out;
    }
}
