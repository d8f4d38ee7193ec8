/*
 * Reports free space on the data partition in whole mebibytes, returning 0 if the query throws.
 */
package com.tencent.pocket;

import android.os.Environment;
import android.os.StatFs;
import android.util.Log;

public class DiskUtils {
    public static long GetFreeDiskSpace() {
        long freeSize = 0;
        try {
            StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
            freeSize = stat.getAvailableBytes();
            // Integer division truncates; for example, 1572864 available bytes give 1.
            freeSize = freeSize / 1048576;
            return freeSize;
        } catch (Throwable e) {
            Log.i("DiskUtils", "GetFreeDiskSpace exception: "  + e.getMessage());
        }
        return 0;
    }
}
