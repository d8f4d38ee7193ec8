package com.tencent.qimei.io;

import android.content.Context;

import com.tencent.qimei.log.ErrorLogger;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;

/**
 * Stores web resources in files/jsfile, where the fingerprint page is loaded from.
 */
public abstract class FileUtil {
    public static void writeToFile(Context context, String content, String name) {
        File dir = new File(context.getFilesDir(), "jsfile");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name))) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
        } catch (Exception e) {
            ErrorLogger.report(e);
        }
    }
}
