/*
 * Contract for compressing a byte array, with any exception passed to the caller.
 */
package com.tencent.turing;

public interface ByteCodec {
    byte[] compress(byte[] data) throws Exception;
}
