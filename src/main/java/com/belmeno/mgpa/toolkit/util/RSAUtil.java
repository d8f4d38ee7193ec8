package com.belmeno.mgpa.toolkit.util;

/**
 * RSA public-key encryption to Base64, done by the network diagnosis module's RSAUtil.
 */
public class RSAUtil {

    public static String encrypt(String data, String base64PublicKey) throws Exception {
        return com.belmeno.tgpatask.transceivertool.util.RSAUtil.encrypt(data, base64PublicKey);
    }
}
