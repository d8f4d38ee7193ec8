/*
 * Provides device and path helpers for the pre-download module: free storage, size formatting, the
 * server domain and the directory layout. getBaseDir and getPreDownloadDir build the paths, and
 * loadDebugConfig reads its switch file from the pre-download directory they produce.
 * getAvailableStorage returns -1 when it cannot measure, and formatSize turns that into its
 * unknown text rather than a size.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.io.IOException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceEnv {

    /**
     * 格式化显示的值
     */
    public static String formatSize(float value) {
        // Any negative value, such as the -1 from getAvailableStorage, yields the fixed unknown
        // text instead of a number.
        if (value < 0) {
            return "未知";
        }

        // B, KB and MB are the upper bounds 1024, 1024*1024 and 1024*1024*1024, and each branch
        // divides by the bound below its own. For example, 1536 is not under B but is under KB, so
        // it prints as 1536 / 1024 = 1.5KB, while 500 prints as 500B.
        final float B = 1024;
        final float KB = B * 1024;
        final float MB = KB * 1024;
        if (value < B) {
            return String.format(Locale.ENGLISH, "%dB", (int) value);
        }

        if (value < KB) {
            return String.format(Locale.ENGLISH, "%.1fKB", value / B);
        }

        if (value < MB) {
            return String.format(Locale.ENGLISH, "%.1fMB", value / KB);
        }

        // 大于MB
        return String.format(Locale.ENGLISH, "%.1fGB", value / MB);
    }

    /**
     * 加载内部开关
     */
    public static void loadDebugConfig() {
        File debugFile = new File(DeviceEnv.getPreDownloadDir() + File.separator + "preDownloadConfig.txt");
        // A missing file does nothing. The file holds JSON with the optional boolean keys debug
        // and loggable.
        if (debugFile.exists()) {
            // Read and parse failures are caught below and only printed, so both settings stay as
            // they were.
            try {
                String readString = FileUtil.readFile(debugFile.getAbsolutePath());
                if (readString != null) {
                    JSONObject data = new JSONObject(readString);
                    boolean debug = data.optBoolean("debug", false);
                    boolean loggable = data.optBoolean("loggable", false);
                    // The flags are only ever switched on: a false or absent key leaves the
                    // current debug and log settings untouched.
                    if (debug) {
                        AppDataUtil.setDebugMode(debug);
                    }
                    if (loggable) {
                        LogUtil.enableLog(loggable);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public static long getAvailableStorage() {
        try {
            File file = Environment.getExternalStorageDirectory();
            if (file.exists()) {
                StatFs statFs = new StatFs(file.getPath());
                long blockSize = 0;
                long availableBlocks = 0;
                // The long StatFs getters exist only from API 18 (JELLY_BEAN_MR2), so older
                // devices use the int ones. The product is the free bytes on external storage.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
                    blockSize = statFs.getBlockSize();
                    availableBlocks = statFs.getAvailableBlocks();
                } else {
                    blockSize = statFs.getBlockSizeLong();
                    availableBlocks = statFs.getAvailableBlocksLong();
                }
                return blockSize * availableBlocks;
            }
        } catch (Exception e) {
        }
        // Reached when the external storage directory is missing or StatFs throws.
        return -1;
    }

    private static String domainCache = "";

    public static String getDomain() {
        String domain = DomainConfig.getDomain();
        if (!StringUtil.isEmpty(domain)) {
            return domain;
        }
        // Preferences are read only while the cache is empty, so an empty stored value is read
        // again on every call.
        if (StringUtil.isEmpty(domainCache)) {
            domainCache = SharedPrefUtil.get("domain", "");
        }
        return domainCache;
    }

    public static String getPreDownloadDir() {
        final String separator = File.separator;
        // The result is <base dir>/PreDownload, where loadDebugConfig looks for
        // preDownloadConfig.txt.
        return getBaseDir() + separator + "PreDownload";
    }

    public static String getBaseDir() {
        return AppUtil.getAppExFilesDir() + File.separator + TgpaConstants.PLATFORM_TAG;
    }
}
