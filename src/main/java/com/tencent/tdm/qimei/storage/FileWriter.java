package com.tencent.tdm.qimei.storage;

import com.tencent.qimei.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stores web resources in the directory the fingerprint page is loaded from.
 */
public abstract class FileWriter {
    public static void write(File dir, String content, String name) {
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }
}
