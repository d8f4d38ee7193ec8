package com.tencent.qimei.codec;

/**
 * Index into the SDK's hidden string table. The table is not part of this tree and is not
 * rebuilt, so every index gives null.
 */
public abstract class StringDecoder {
    public static String decode(int index) {
        return null;
    }
}
