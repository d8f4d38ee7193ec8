package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers for the SDK's working files under the app's external files directory.
 */
public class FileUtil {
    private static final String TAG = "TGPATask";

    /**
     * The app's external files directory, or its internal files directory when there is no
     * external storage; "" without a context.
     */
    public static String getExFileDir(Context context) {
        if (context == null) {
            return "";
        }
        File dir = context.getExternalFilesDir(null);
        if (dir == null) {
            dir = context.getFilesDir();
        }
        return dir.getAbsolutePath();
    }

    public static boolean checkFileExsits(String path) {
        return path != null && new File(path).exists();
    }

    public static boolean checkDirExsits(String path) {
        return path != null && new File(path).isDirectory();
    }

    /**
     * @return true when the directory exists afterwards
     */
    public static boolean createDirs(String path) {
        File dir = new File(path);
        return dir.isDirectory() || dir.mkdirs();
    }

    /**
     * Creates the file and its parent directories; an existing file is kept.
     */
    public static boolean createFile(String path) {
        File file = new File(path);
        if (file.exists()) {
            return true;
        }
        File parent = file.getParentFile();
        if (parent != null && !parent.exists() && !parent.mkdirs()) {
            return false;
        }
        try {
            return file.createNewFile();
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * @return true when the file is gone afterwards
     */
    public static boolean deleteFile(String path) {
        File file = new File(path);
        return !file.exists() || file.delete();
    }

    public static long getFileSize(String path) {
        return new File(path).length();
    }

    public static String getStringFromFile(String path) throws IOException {
        return new String(file2ByteArray(path), StandardCharsets.UTF_8);
    }

    public static boolean saveFile(String path, String content) {
        try (FileOutputStream out = new FileOutputStream(path, false)) {
            out.write(content.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * True when one of the path's '/'-separated names is exactly dirName. The privacy checks use
     * it with the package name: a name that only contains the package name is not enough.
     */
    public static boolean isInDirNamed(String path, String dirName) {
        for (String segment : path.split("/")) {
            if (segment.equals(dirName)) {
                return true;
            }
        }
        return false;
    }

    public static byte[] file2ByteArray(String path) throws IOException {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            return out.toByteArray();
        }
    }

    /**
     * Zips a file, or a directory with everything under it, into zipPath.
     */
    public static boolean compress(String srcPath, String zipPath) {
        File src = new File(srcPath);
        if (!src.exists()) {
            return false;
        }
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            if (src.isDirectory()) {
                addDir(zos, src, "");
            } else {
                addFile(zos, src, src.getName());
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Zips the listed files side by side into zipPath.
     */
    public static boolean compressMultiFiles(ArrayList<String> files, String zipPath) {
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zipPath))) {
            for (String path : files) {
                File file = new File(path);
                addFile(zos, file, file.getName());
            }
            return true;
        } catch (IOException e) {
            LogUtil.e(TAG, e.toString());
            return false;
        }
    }

    /**
     * Deletes the files in dir, going depth directory levels down; the directories stay.
     */
    public static void clearFiles(String dir, int depth) {
        File[] files = new File(dir).listFiles();
        if (files == null || depth < 1) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                clearFiles(file.getPath(), depth - 1);
            } else if (!file.delete()) {
                LogUtil.e(TAG, "can not delete " + file.getPath());
            }
        }
    }

    private static void addDir(ZipOutputStream zos, File dir, String prefix) throws IOException {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                addDir(zos, file, prefix + file.getName() + "/");
            } else {
                addFile(zos, file, prefix + file.getName());
            }
        }
    }

    private static void addFile(ZipOutputStream zos, File file, String entryName) throws IOException {
        try (InputStream in = new FileInputStream(file)) {
            zos.putNextEntry(new ZipEntry(entryName));
            byte[] buffer = new byte[4096];
            int len;
            while ((len = in.read(buffer)) != -1) {
                zos.write(buffer, 0, len);
            }
            zos.closeEntry();
        }
    }
}
