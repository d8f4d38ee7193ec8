/*
 * Reports the total and free byte sizes of the external storage volume and of the data partition.
 * Each size method builds a fresh StatFs on the platform directory and multiplies block size by
 * block count. Below API level 18 it uses the int-returning StatFs getters, and from 18 on the
 * long getters. Nothing is cached or shared between calls, so every call reads the file system's
 * current figures.
 */
package com.ZalneRix.HWInfo;

import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class MemoryInfo {
    /**
     * 获得sd卡总大小
     */
    public long getSDTotleMemSize(){
        long SDTotalSize = 0;
        int sdkVer = Build.VERSION.SDK_INT;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        // Before API 18 only the int getters exist, but their results are stored in long variables
        // before multiplying, so 4096-byte blocks times 3,000,000 blocks yields 12,288,000,000
        // instead of overflowing an int.
        if (sdkVer<18) {
            long blockSize = stat.getBlockSize()/*字节*/;
            long totleBlocks = stat.getBlockCount();
            SDTotalSize = blockSize*totleBlocks;
        }else {
            long blockSize = stat.getBlockSizeLong()/*字节*/;
            long totleBlocks = stat.getBlockCountLong();
            SDTotalSize = blockSize*totleBlocks;
        }
        return SDTotalSize;
    }

    /**
     * 获得sd卡可用大小
     */
    public long getSDAvailableMemSize(){
        long SDAvailSize = 0;
        int sdkVer = Build.VERSION.SDK_INT;
        File path = Environment.getExternalStorageDirectory();
        StatFs stat = new StatFs(path.getPath());
        if (sdkVer<18) {
            long blockSize = stat.getBlockSize()/*字节*/;
            // Available blocks are those usable by ordinary apps, so this figure can be lower than
            // the file system's total free blocks.
            long totleBlocks = stat.getAvailableBlocks();
            SDAvailSize = blockSize * totleBlocks;
        }else {
            long blockSize = stat.getBlockSizeLong()/*字节*/;
            long totleBlocks = stat.getAvailableBlocksLong();
            SDAvailSize = blockSize * totleBlocks;
        }
        return  SDAvailSize;
    }

    /**
     * 获得rom总大小
     */
    public long getRomTotleMemSize(){
        int sdkVer = Build.VERSION.SDK_INT;
        // The data directory is the internal partition holding app data, unlike the external
        // storage path used by the two methods above.
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize,totleBlocks;
        long totleSize = 0;
        if (sdkVer<18) {
            blockSize = stat.getBlockSize()/*字节*/;
            totleBlocks = stat.getBlockCount();
            totleSize = totleBlocks*blockSize;
        }else {
            blockSize = stat.getBlockSizeLong()/*字节*/;
            totleBlocks = stat.getBlockCountLong();
            totleSize = totleBlocks*blockSize;
        }
        return  totleSize;
    }

    /**
     * 获得rom可用大小
     */
    public long getRomAvailableMemSize(){
        int sdkVer = Build.VERSION.SDK_INT;
        File path = Environment.getDataDirectory();
        StatFs stat = new StatFs(path.getPath());
        long blockSize,availableBlocks;
        long availableSize = 0;
        if (sdkVer<18) {
            blockSize = stat.getBlockSize()/*字节*/;
            availableBlocks = stat.getAvailableBlocks();
            availableSize = availableBlocks*blockSize;
        }else {
            blockSize = stat.getBlockSizeLong()/*字节*/;
            availableBlocks = stat.getAvailableBlocksLong();
            availableSize = availableBlocks*blockSize;
        }
        return availableSize;
    }

    /**
     * Returns the same API level that the size methods compare against 18.
     */
    public int getSDKVersion(){
        int sdkVer = Build.VERSION.SDK_INT;
        return sdkVer;
    }

}
