package com.tencent.turing;

/**
 * Cipher of the tables in EncodedDataTables. Its key is not part of this build: getKey gives
 * null, an empty table decrypts to nothing and any other table gives null.
 */
public final class StringCipher {
    public static byte[] getKey() {
        return null;
    }

    public static byte[] decrypt(byte[] data, byte[] key) {
        if (data != null && data.length == 0) {
            return data;
        }
        return null;
    }
}
