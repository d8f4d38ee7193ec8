/*
 * Computes MD5 digests as 32-character lowercase hex, over either a file's bytes or a string's
 * bytes, returning null on any error.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.math.BigInteger;
import java.security.MessageDigest;

public class Md5 {
    /**
     * Reads the file in 2 MiB chunks so large files never load whole; the file is closed in
     * finally even when hashing throws.
     */
    public static String md5File(File file) {
        RandomAccessFile is = null;
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            is = new RandomAccessFile(file, "r");
            byte[] buffer = new byte[1024 * 1024 * 2];
            int length;
            while ((length = is.read(buffer)) != -1) {
                md.update(buffer, 0, length);
            }
            // Signum 1 keeps the 16-byte digest non-negative; toString(16) drops leading zeros, so
            // a digest starting 0x0f gives 31 chars and one '0' is prepended.
            BigInteger bi = new BigInteger(1, md.digest());
            StringBuilder result = new StringBuilder(bi.toString(16));
            while (result.length() < 32) {
                result.insert(0, "0");
            }
            return result.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("md5File err: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(is);
            } catch (IOException e) {
                MSDKPopupLog.e("md5File closeIO err: " + e.toString());
            }
        }
    }

    /**
     * Hashes the string's bytes in the platform default charset; a null text throws inside the try
     * and yields null.
     */
    public static String md5(String text) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.update(text.getBytes());
            BigInteger bi = new BigInteger(1, md.digest());
            StringBuilder result = new StringBuilder(bi.toString(16));
            while (result.length() < 32) {
                result.insert(0, "0");
            }
            return result.toString();
        } catch (Exception e) {
            MSDKPopupLog.e("md5File err: " + e.toString());
            return null;
        }
    }
}
