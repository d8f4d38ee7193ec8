/*
 * Compresses a whole byte array into a single gzip stream held in memory.
 */
package com.tencent.turing;

import java.io.ByteArrayOutputStream;
import java.util.zip.GZIPOutputStream;

public class GzipCodec implements ByteCodec {

    public GzipCodec() {
    }

    public byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        GZIPOutputStream gzip = new GZIPOutputStream(buffer);
        gzip.write(data);
        // finish writes the gzip trailer before the buffer is read, so the returned bytes form a
        // complete stream.
        gzip.finish();
        gzip.close();
        data = buffer.toByteArray();
        buffer.close();
        return data;
    }
}
