/*
 * Encrypts byte arrays with DES in CBC mode with PKCS5 padding, using the key string's UTF-8 bytes
 * both for the key and for the IV. With no key set, or with null data, it returns null.
 */
package com.tencent.turing;

import java.security.Key;
import java.security.NoSuchAlgorithmException;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DesEncoder implements CipherEncoder {
    private String key;

    public DesEncoder() {
        this.key = null;
    }

    /**
     * Stores the key unchanged. A null argument keeps the previous key.
     */
    public void setKey(String newKey) {
        if (newKey != null) {
            this.key = newKey;
        }

    }

    public byte[] encode(byte[] data) throws Exception, NoSuchAlgorithmException {
        byte[] result = null;
        if (this.key != null && data != null) {
            Cipher cipher = Cipher.getInstance("DES/CBC/PKCS5Padding");
            // DESKeySpec uses the first 8 bytes and throws if there are fewer than 8.
            DESKeySpec keySpec = new DESKeySpec(this.key.getBytes("UTF-8"));
            SecretKeyFactory keyFactory = SecretKeyFactory.getInstance("DES");
            Key secretKey = keyFactory.generateSecret(keySpec);
            IvParameterSpec ivSpec = new IvParameterSpec(this.key.getBytes("UTF-8"));
            cipher.init(1, secretKey, ivSpec);
            result = cipher.doFinal(data);
        }

        return result;
    }

}
