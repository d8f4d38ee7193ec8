/*
 * Packs a whole byte array into an in-memory zip archive with one entry named "zip".
 */
package com.tencent.turing;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipCodec implements ByteCodec {

    public ZipCodec() {
    }

    public byte[] compress(byte[] data) throws Exception {
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        ZipOutputStream zip = new ZipOutputStream(buffer);
        ZipEntry entry = new ZipEntry("zip");
        // Null data throws here. The declared size matches the bytes written next.
        entry.setSize((long) data.length);
        zip.putNextEntry(entry);
        zip.write(data);
        zip.closeEntry();
        // close writes the archive's central directory, so it must run before the buffer is
        // copied.
        zip.close();
        data = buffer.toByteArray();
        buffer.close();
        return data;
    }

}
