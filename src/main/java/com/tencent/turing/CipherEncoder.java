/*
 * Contract for encoders that are given a string key first and then encrypt byte arrays.
 */
package com.tencent.turing;

import java.security.NoSuchAlgorithmException;

public interface CipherEncoder {
    void setKey(String key);

    byte[] encode(byte[] data) throws Exception, NoSuchAlgorithmException;
}
