/*
 * Helpers that copy the written part of a ByteBuffer into an array and compare values.
 */
package com.tencent.turing;

import java.nio.ByteBuffer;

public final class HexUtil {

    private static final byte[] HEX_HIGH = new byte[256];

    private static final byte[] HEX_LOW = new byte[256];

    static {
        byte[] hex = {'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'A', 'B', 'C', 'D', 'E', 'F'};
        for(int i=0;i<256;++i){
            HEX_HIGH[i] = hex[i >>> 4];
            HEX_LOW[i] = hex[i & 0xf];
        }
    }

    /**
     * Copies the bytes from 0 up to position out of the backing array, so a heap buffer after 5
     * puts yields 5 bytes. Buffers without an accessible array throw.
     */
    public static byte[] toBytes(ByteBuffer byteBuffer) {
        int len = byteBuffer.position();
        byte[] bytes = new byte[len];
        System.arraycopy(byteBuffer.array(), 0, bytes, 0, len);
        return bytes;
    }

    public static boolean equals(Object a, Object b) {
        // Throws NullPointerException if a is null.
        return a.equals(b);
    }

    public static boolean equals(int a, int b) {
        return a == b;
    }

}
