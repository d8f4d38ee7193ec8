/*
 * Contract for writing download bytes at given offsets into a temp file, then renaming it.
 */
package com.tencent.tkd.downloader.writer;

import java.io.File;
import java.nio.ByteBuffer;

public interface DownloadWriter {
    void close();

    void flush();

    boolean rename(String path);

    void setTempFile(File file);

    int write(ByteBuffer byteBuffer, long position);
}
