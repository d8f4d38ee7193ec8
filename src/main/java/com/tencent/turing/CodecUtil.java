package com.tencent.turing;

/**
 * Shark codec helpers: struct decoding and the XXTEA cipher keyed with the session token
 * (TuringShark.buildRequestPacket encrypts; cipher decrypts).
 */
public final class CodecUtil {
    private static final int DELTA = 0x9E3779B9;

    /**
     * Decodes data into a new struct of the template's kind (into the template itself when
     * intoTemplate is set). Empty or undecodable data gives null.
     */
    public static BaseStruct deserialize(byte[] data, BaseStruct template, boolean intoTemplate) {
        if (data == null || data.length == 0 || template == null) {
            return null;
        }
        try {
            BaseStruct struct = intoTemplate ? template : template.newInit();
            if (struct == null) {
                struct = template.getClass().getDeclaredConstructor().newInstance();
            }
            struct.readFrom(new JceInputStream(data));
            return struct;
        } catch (Throwable e) {
            LogUtil.log("CodecUtil", e);
            return null;
        }
    }

    /** The cipher key of a token: its first 16 bytes, or null for an empty token. */
    public static byte[] toKey(byte[] token) {
        if (token == null || token.length == 0) {
            return null;
        }
        byte[] key = new byte[Math.min(token.length, 16)];
        System.arraycopy(token, 0, key, 0, key.length);
        return key;
    }

    /** Packs bytes little-endian into ints, OR-ing into the ints given (which start at 0). */
    public static void bytesToInts(byte[] bytes, int[] ints) {
        for (int i = 0; i < bytes.length && (i >>> 2) < ints.length; i++) {
            ints[i >>> 2] |= (bytes[i] & 0xFF) << ((i & 3) << 3);
        }
    }

    /** Unpacks the first count ints little-endian into bytes, as many as fit. */
    public static void intsToBytes(int[] ints, int count, byte[] bytes) {
        for (int i = 0; i < bytes.length && (i >>> 2) < count; i++) {
            bytes[i] = (byte) (ints[i >>> 2] >>> ((i & 3) << 3));
        }
    }

    /**
     * Decrypts what buildRequestPacket encrypts with this token: the last word holds the plain
     * length. Gives null for data that is not whole words or whose length word does not fit.
     */
    public static byte[] cipher(byte[] data, byte[] token) {
        byte[] key = toKey(token);
        if (data == null || key == null || data.length < 8 || data.length % 4 != 0) {
            return null;
        }
        int n = data.length >>> 2;
        int[] v = new int[n];
        bytesToInts(data, v);
        int[] k = new int[Math.max(4, (key.length + 3) >>> 2)];
        bytesToInts(key, k);
        int rounds = 6 + 52 / n;
        int sum = rounds * DELTA;
        int y = v[0];
        int z;
        while (rounds-- > 0) {
            int e = (sum >>> 2) & 3;
            int p;
            for (p = n - 1; p > 0; p--) {
                z = v[p - 1];
                y = v[p] -= (((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            }
            z = v[n - 1];
            y = v[0] -= (((y >>> 3) ^ (z << 4)) + ((z >>> 5) ^ (y << 2))) ^ ((sum ^ y) + (k[(p & 3) ^ e] ^ z));
            sum -= DELTA;
        }
        int len = v[n - 1];
        if (len < 0 || len > (n - 1) << 2) {
            return null;
        }
        byte[] out = new byte[len];
        intsToBytes(v, n - 1, out);
        return out;
    }
}
