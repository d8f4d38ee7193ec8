/*
 * Static helpers that copy Android asset files to disk, read files or assets into byte arrays,
 * write byte arrays to files, and delete files or directory trees. Copying and writing both stream
 * into a temp file in the target's directory and then rename it onto the target, so the target
 * path is only touched by that final rename. All reads go through readFromStream, which buffers
 * the whole content in memory. Deletion is mutually recursive: forceDelete sends directories to
 * deleteDirectory, which empties them through cleanDirectory, and cleanDirectory calls forceDelete
 * on each child.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.TextUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Has no state and no instance members; every method is static and can be called from any thread
 * without setup, subject to the file system.
 */
public class FileUtils {
    /**
     * 检查Assets目录下文件是否存在
     * Check the file exists in Assets
     */
    public static boolean isAssetExists(Context context, String filePathInAssets) {
        // Existence is tested by opening the asset; any exception while opening or closing the
        // stream yields false.
        AssetManager assetManager = context.getAssets();
        try {
            InputStream is = assetManager.open(filePathInAssets);
            is.close();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Copy file from context assets into dataPath dir
     * Return the really path while success/empty string while failed
     */
    public static String copyAssetsToData(Context context, String dataPath, String fileNameInAssets) {
        return copyAssetsToData(context, new File(dataPath), fileNameInAssets);
    }

    /**
     * Copy file from context assets into dataPath dir
     * Return the really path while success/empty string while failed
     */
    public static String copyAssetsToData(Context context, File dataPath, String fileNameInAssets) {
        // Creates the destination directory up front so that a failure can be reported as an empty
        // string before any copying is tried.
        if (!dataPath.exists()) {
            if (!dataPath.mkdirs()) {
                return "";
            }
        }
        // The asset name keeps its relative path under dataPath, e.g. dataPath "/data/x" and
        // "img/a.png" give "/data/x/img/a.png"; copyAssetsToFile then creates the "img"
        // subdirectory itself.
        File outFile = new File(dataPath, fileNameInAssets);
        if (copyAssetsToFile(context, outFile, fileNameInAssets)) {
            return outFile.getAbsolutePath();
        } else {
            return "";
        }
    }

    /**
     * Copy file from the context assets into outFile
     * Return true while success,
     * Return false while failed
     */
    public static boolean copyAssetsToFile(Context context, String outFilePath, String fileNameInAssets) {
        return copyAssetsToFile(context, new File(outFilePath), fileNameInAssets);
    }

    /**
     * Copy file from the context assets into outFile
     * Return true while success,
     * Return false while failed
     */
    public static boolean copyAssetsToFile(Context context, File outFile, String fileNameInAssets) {
        if (context == null) {
            MSDKPopupLog.e("copyAssetsToFile failed: context is null!");
            return false;
        }
        if (outFile == null) {
            MSDKPopupLog.e("copyAssetsToFile failed: outFile is null!");
            return false;
        }
        if (TextUtils.isEmpty(fileNameInAssets)) {
            MSDKPopupLog.e("copyAssetsToFile failed: fileNameInAssets is empty!");
            return false;
        }
        File dataPath = outFile.getParentFile();
        if (!dataPath.exists()) {
            if (!dataPath.mkdirs()) {
                MSDKPopupLog.e("copyAssetsToFile failed: can not create dir!");
                return false;
            }
        }
        AssetManager assetManager = context.getAssets();
        // A 4 KB chunk, so large assets are copied without loading them whole into memory.
        byte[] buffer = new byte[1024 * 4];
        FileOutputStream fileOutputStream = null;
        InputStream inputStream = null;
        File tmpFile = null;
        try {
            // The temp name is the current millisecond count joined to the target name, e.g.
            // 1700000000000 and "cfg.json" give "1700000000000cfg.json", placed beside the target.
            tmpFile = new File(dataPath, System.currentTimeMillis() + "" + outFile.getName());
            // A leftover file with the same temp name is removed first, because createNewFile
            // returns false when the file already exists.
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("copyAssetsToFile failed: can not create tmpFile");
                return false;
            }
            inputStream = assetManager.open(fileNameInAssets);
            fileOutputStream = new FileOutputStream(tmpFile);
            int len;
            // InputStream.read returns -1 at end of stream, which ends the loop.
            while ((len = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, len);
            }
            fileOutputStream.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("copyAssetsToFile failed: " + e.toString());
            return false;
        } finally {
            // Runs on every path, including the early returns; a failure while closing is only
            // logged and does not change the returned result.
            try {
                CloseableUtils.closeIO(inputStream, fileOutputStream);
            } catch (IOException e) {
                MSDKPopupLog.e("copyAssetsToFile, CloseableUtils failed: " + e.toString());
            }
        }
        // The result is the rename outcome; after a successful rename the temp path no longer
        // exists, so the delete below only removes the temp file when the rename failed.
        boolean flag = tmpFile.renameTo(outFile);
        tmpFile.delete();

        return flag;
    }

    /**
     * 删除指定文件或目录
     */
    public static void forceDelete(String filePath) throws IOException {
        forceDelete(new File(filePath));
    }

    /**
     * 删除指定文件或目录
     */
    public static void forceDelete(File file) throws IOException {
        // A path that does not exist counts as already deleted, so no exception is thrown.
        if (!file.exists()) {
            return;
        }
        if (file.isDirectory()) {
            deleteDirectory(file);
        } else {
            // Because existence was checked just above, FileNotFoundException is thrown only if
            // the file disappears between that check and this line; any other failed delete raises
            // a plain IOException.
            boolean filePresent = file.exists();
            if (!file.delete()) {
                if (!filePresent) {
                    throw new FileNotFoundException("File does not exist: " + file);
                }
                String message = "Unable to delete file: " + file;
                throw new IOException(message);
            }
        }
    }

    /**
     * Deletes a directory tree bottom-up: contents first via cleanDirectory, then the now-empty
     * directory; a missing directory is a silent no-op.
     */
    public static void deleteDirectory(File directory) throws IOException {
        if (!directory.exists()) {
            return;
        }
        cleanDirectory(directory);
        if (!directory.delete()) {
            String message = "Unable to delete directory " + directory + ".";
            throw new IOException(message);
        }
    }

    /**
     * Tries every child even after a failure and rethrows only the last IOException; e.g. with
     * three children where the second and third fail, the third one's exception is thrown once the
     * loop ends.
     */
    public static void cleanDirectory(File directory) throws IOException {
        IOException exception = null;
        File[] files = verifiedListFiles(directory);

        for (File file : files) {
            try {
                forceDelete(file);
            } catch (IOException e) {
                exception = e;
            }
        }

        if (exception != null) {
            throw exception;
        }
    }

    /**
     * Reports a missing path or a non-directory with the unchecked IllegalArgumentException, and a
     * null result from listFiles, which signals an I/O error, with IOException.
     */
    private static File[] verifiedListFiles(File directory) throws IOException {
        if (!directory.exists()) {
            String message = directory + " does not exist";
            throw new IllegalArgumentException(message);
        }

        if (!directory.isDirectory()) {
            String message = directory + " is not a directory";
            throw new IllegalArgumentException(message);
        }

        File[] files = directory.listFiles();
        if (files == null) {
            throw new IOException("Failed to list contents of " + directory);
        }

        return files;
    }

    /**
     * Returns the whole file content, an empty array for an empty file, or null when the file is
     * null, missing or unreadable; readFromStream also returns null on its own read error.
     */
    public static byte[] read(File file) {
        if (file == null) {
            MSDKPopupLog.e("FileUtils.read error: file is null");
            return null;
        }
        if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readFromStream(in);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(in);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Same contract as read(File) but starts from a path; a null or empty path gives null.
     */
    public static byte[] read(String filePath) {
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.read error: filePath is empty");
            return null;
        }
        File file = new File(filePath);
        if (!file.exists()) {
            MSDKPopupLog.e("FileUtils.read error: file is not exists");
            return null;
        }
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            return readFromStream(in);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.read error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(in);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.read error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * A missing asset makes open throw IOException, which is logged and turned into null.
     */
    public static byte[] readAssets(Context context, String filePath) {
        AssetManager assets = context.getAssets();
        InputStream in = null;
        try {
            in = assets.open(filePath);
            return readFromStream(in);
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromAssets error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(in);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromAssets error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Does not close the input stream; each caller opens it and closes it in its own finally
     * block.
     */
    private static byte[] readFromStream(InputStream in) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            byte[] buffer = new byte[1024 * 4];
            int len;
            // Stops at -1 from read; all chunks collect in the in-memory output, so memory use
            // grows with the size of the input.
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            out.flush();
            return out.toByteArray();
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.readFromStream error: " + e.toString());
            return null;
        } finally {
            try {
                CloseableUtils.closeIO(out);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.readFromStream error: close io failed: " + e.toString());
            }
        }
    }

    /**
     * Empty data is rejected with false, so this cannot create an empty file; otherwise it uses
     * the same temp-then-rename scheme as copyAssetsToFile.
     */
    public static boolean write(String filePath, byte[] data) {
        if (TextUtils.isEmpty(filePath)) {
            MSDKPopupLog.e("FileUtils.write error: filePath is empty");
            return false;
        }
        if (data == null || data.length <= 0) {
            MSDKPopupLog.e("FileUtils.write error: data is null or empty");
            return false;
        }
        File file = new File(filePath);
        File dataPath = file.getParentFile();
        if (!dataPath.exists()) {
            if (!dataPath.mkdirs()) {
                MSDKPopupLog.e("FileUtils.write failed: can not create dir!");
                return false;
            }
        }
        FileOutputStream out = null;
        File tmpFile;
        try {
            // Same millisecond-prefixed temp name beside the target as in copyAssetsToFile, e.g.
            // "1700000000000" plus "data.bin".
            tmpFile = new File(dataPath, System.currentTimeMillis() + "" + file.getName());
            if (tmpFile.exists()) {
                tmpFile.delete();
            }
            if (!tmpFile.createNewFile()) {
                MSDKPopupLog.e("FileUtils.write failed: can not create tmpFile");
                return false;
            }
            out = new FileOutputStream(tmpFile);
            out.write(data);
            out.flush();
        } catch (IOException e) {
            MSDKPopupLog.e("FileUtils.write error: " + e.toString());
            return false;
        } finally {
            try {
                CloseableUtils.closeIO(out);
            } catch (IOException e) {
                MSDKPopupLog.e("FileUtils.write error: close io failed: " + e.toString());
            }
        }
        // Returns the rename result; the delete afterwards only has an effect when the rename
        // failed and the temp file is still present.
        boolean flag = tmpFile.renameTo(file);
        tmpFile.delete();

        return flag;
    }

}
