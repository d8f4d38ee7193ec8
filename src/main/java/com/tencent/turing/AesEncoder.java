/*
 * Encrypts byte arrays with AES in CBC mode with PKCS5 padding, after setKey has turned a string
 * key into exactly 16 characters. Until a key is set, or when data is null, encode returns null.
 */
package com.tencent.turing;

import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesEncoder implements CipherEncoder {
    private String key;

    public AesEncoder() {
        this.key = null;
    }

    /**
     * Shorter keys are padded on the right with '0' and longer ones are cut, so "abc" becomes
     * "abc0000000000000". A null argument keeps the previous key.
     */
    public void setKey(String newKey) {
        if (newKey != null) {
            for (int length = newKey.length(); length < 16; ++length) {
                newKey = newKey + "0";
            }

            this.key = newKey.substring(0, 16);
        }

    }

    public byte[] encode(byte[] data) throws Exception, NoSuchAlgorithmException {
        byte[] result = null;
        if (this.key != null && data != null) {
            int index = 0;
            for (StringBuffer plainDump = new StringBuffer(); index < data.length; index++) {
                plainDump.append(data[index] + " ");
            }

            SecretKeySpec keySpec = new SecretKeySpec(this.key.getBytes(), "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
            // The IV is built from the same key bytes as the key spec.
            IvParameterSpec ivSpec = new IvParameterSpec(this.key.getBytes());
            // Mode 1 is Cipher.ENCRYPT_MODE.
            cipher.init(1, keySpec, ivSpec);
            // PKCS5 padding always adds 1 to 16 bytes, so 20 input bytes give 32 output bytes, and
            // 16 also give 32.
            result = cipher.doFinal(data);
            StringBuffer cipherDump = new StringBuffer();

            for (int i = 0; i < result.length; ++i) {
                cipherDump.append(result[i] + " ");
            }
        }

        return result;
    }

}
