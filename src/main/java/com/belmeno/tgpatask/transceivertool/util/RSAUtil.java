package com.belmeno.tgpatask.transceivertool.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA公钥加密算法，需要注意，由于明文长度必须小于模长-11，如果我们用1024位的公钥，
 * 需要加密的内容却超过了117字节，会导致加解密不匹配
 */
public class RSAUtil {

    public static final String CHAR_ENCODING = "UTF-8";
    public static final String RSA_ALGORITHM = "RSA/ECB/PKCS1Padding";

    /**
     * 公钥加密
     *
     * @param content 待加密内容
     * @param publicKeyStr 公钥字符串
     * @return 加密后的内容
     * @throws Exception 异常信息
     */
    public static String encrypt(String content, String publicKeyStr) throws Exception {
        //base64编码的公钥
        PublicKey publicKey = getPublicKey(publicKeyStr);
        // PKCS1 padding limits one block: with a 1024-bit key, at most 117 bytes of plaintext can
        // be encrypted in a single doFinal call.
        Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        // Plaintext bytes use the platform default charset, while the Base64 output is decoded as
        // UTF-8.
        byte[] bytes = cipher.doFinal(content.getBytes());
        // NO_WRAP keeps the Base64 output on one line; decrypt must receive it in this same form.
        return new String(Base64.encode(bytes, Base64.NO_WRAP), CHAR_ENCODING);
    }

    /**
     * 私钥解密
     *
     * @param content 待解密内容
     * @param privateKeyStr 私钥字符串
     * @return 解密后的内容
     * @throws Exception 异常信息
     */
    public static String decrypt(String content, String privateKeyStr) throws Exception {
        //base64编码的私钥
        PrivateKey privateKey = getPrivateKey(privateKeyStr);
        Cipher cipher = Cipher.getInstance(RSA_ALGORITHM);
        cipher.init(Cipher.DECRYPT_MODE, privateKey);
        byte[] bytes = cipher.doFinal(Base64.decode(content.getBytes(), Base64.NO_WRAP));
        //解密后的内容
        return new String(bytes);
    }

    /**
     * 通过公钥字符串创建出公钥的对象
     *
     * @param publicKeyStr 公钥字符串
     * @return 公钥对象
     * @throws Exception
     */
    public static PublicKey getPublicKey(String publicKeyStr) throws Exception {
        //base64编码的公钥
        byte[] keyBytes = Base64.decode(publicKeyStr.getBytes(), Base64.NO_WRAP);
        //KEY 封装二进制编码形式的公钥材料
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(keyBytes);
        // The key must be Base64 of a DER X.509 SubjectPublicKeyInfo, without PEM header lines.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        //返回公钥对象
        return keyFactory.generatePublic(keySpec);
    }

    /**
     * 通过私钥字符串创建出私钥的对象
     *
     * @param privateKeyStr 私钥字符串
     * @return 私钥对象
     * @throws Exception
     */
    public static PrivateKey getPrivateKey(String privateKeyStr) throws Exception {
        //base64解码私钥字符串
        byte[] keyBytes = Base64.decode(privateKeyStr.getBytes(), Base64.NO_WRAP);
        //KEY 封装二进制编码形式的私钥材料
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(keyBytes);
        // The key must be Base64 of a DER PKCS#8 private key, without PEM header lines.
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        //返回私钥对象
        return keyFactory.generatePrivate(keySpec);
    }

}
