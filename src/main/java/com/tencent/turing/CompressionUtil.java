/*
 * Compresses and decompresses byte arrays in zlib format with java.util.zip deflate and inflate
 * streams, fully in memory. Failures inside the try blocks return null instead of throwing.
 */
package com.tencent.turing;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.InflaterInputStream;

public class CompressionUtil {
    public static byte[] compress(byte[] bArr) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        DeflaterOutputStream deflaterOutputStream = new DeflaterOutputStream(byteArrayOutputStream);
        try {
            deflaterOutputStream.write(bArr);
            // finish flushes the remaining deflated bytes into the buffer; without it toByteArray
            // would return truncated data.
            deflaterOutputStream.finish();
            return byteArrayOutputStream.toByteArray();
        } catch (Exception unused) {
            // A null input array fails in write and ends up here, returning null.
            return null;
        } finally {
            try {
                byteArrayOutputStream.close();
                deflaterOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    public static byte[] decompress(byte[] bArr) {
        // A null input throws NullPointerException here, before the try block, so it reaches the
        // caller.
        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bArr);
        InflaterInputStream inflaterInputStream = new InflaterInputStream(byteArrayInputStream);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        try {
            while (true) {
                // Reads one byte at a time until -1; corrupt input raises an exception and gives
                // null.
                int read = inflaterInputStream.read();
                if (read == -1) {
                    return byteArrayOutputStream.toByteArray();
                }
                byteArrayOutputStream.write(read);
            }
        } catch (Exception unused) {
            return null;
        } finally {
            try {
                byteArrayInputStream.close();
                inflaterInputStream.close();
                byteArrayOutputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
