// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: file helpers.
package com.tencent.ams.dsdk.utils;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public final class FileUtils {
    private FileUtils() {
    }

    /** The whole file, or null when the path is null or the file cannot be read. */
    public static byte[] readBytesFromFile(String path) {
        if (path == null) {
            return null;
        }
        try {
            return Files.readAllBytes(new File(path).toPath());
        } catch (IOException e) {
            return null;
        }
    }
}
