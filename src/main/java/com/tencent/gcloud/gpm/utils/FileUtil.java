package com.tencent.gcloud.gpm.utils;

import android.content.Context;

import com.tencent.gcloud.gpm.apm.Constant;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * File helpers over the app's private files directory.
 */
public class FileUtil {
    private static final String DEBUG_DIR = "/data/local/tmp/";

    /**
     * True when the private file exists and is a regular file.
     */
    public static boolean checkFileExists(Context context, String fileName) {
        if (context == null || fileName == null) {
            return false;
        }
        File file = context.getFileStreamPath(fileName);
        return file != null && file.isFile();
    }

    /**
     * Debug switches are marker files under /data/local/tmp.
     */
    public static boolean CheckDebugFile(String fileName) {
        return fileName != null && new File(DEBUG_DIR + fileName).exists();
    }

    public static byte[] readFile2Bytes(File file) {
        if (file == null || !file.isFile()) {
            return null;
        }
        try (InputStream in = new FileInputStream(file)) {
            return readAll(in);
        } catch (IOException e) {
            GPMLogger.e("read file failed: " + e.getMessage());
            return null;
        }
    }

    /**
     * Copies an asset to a private file; false when the asset is missing.
     */
    public static boolean cpAssetFile(Context context, String assetName, String dstName) {
        try (InputStream in = context.getAssets().open(assetName)) {
            return writePrivate(context, in, dstName);
        } catch (IOException e) {
            GPMLogger.e("copy asset failed: " + assetName + " " + e.getMessage());
            return false;
        }
    }

    /**
     * Copies one private file to another; false when the source is missing.
     */
    public static boolean cpFileWithCtx(Context context, String srcName, String dstName) {
        if (!checkFileExists(context, srcName)) {
            return false;
        }
        try (InputStream in = context.openFileInput(srcName)) {
            return writePrivate(context, in, dstName);
        } catch (IOException e) {
            GPMLogger.e("copy file failed: " + srcName + " " + e.getMessage());
            return false;
        }
    }

    public static boolean deleteFile(Context context, String fileName) {
        return checkFileExists(context, fileName) && context.deleteFile(fileName);
    }

    /**
     * Removes report payloads left by an earlier run; each run writes its own before uploading.
     */
    public static void cleanSpace(Context context) {
        if (context == null) {
            return;
        }
        deleteFile(context, Constant.PERFSIGHT_PERF_FILE);
        deleteFile(context, Constant.PERFSIGHT_BIN_FILE);
        deleteFile(context, Constant.PERFSIGHT_CUSTOM_REPORT_FILE);
    }

    private static boolean writePrivate(Context context, InputStream in, String dstName) throws IOException {
        byte[] buf = new byte[8192];
        try (OutputStream out = context.openFileOutput(dstName, Context.MODE_PRIVATE)) {
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
        }
        return true;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }
}
