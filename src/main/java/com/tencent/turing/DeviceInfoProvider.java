/*
 * Gathers device and build details into a DeviceInfo2 record, wraps it in a Request, and keeps one
 * string in shared preferences. buildDeviceInfoRequest reads display size, Build fields and system
 * properties whose keys are decoded from EncodedDataTables. It also reads a spawned process's
 * output, a CPU core count, partition sizes, a file's contents and a manufacturer-specific
 * property. Most probes sit in their own try block and fall back to an empty string, 0, -1 or a
 * fixed default. readStoredValue and writeStoredValue share a preferences file whose name starts
 * with the static prefix.
 */
package com.tencent.turing;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Locale;

public class DeviceInfoProvider
{
    /**
     * Prepended to the preferences file name by both storage methods, so changing it switches them
     * to a different file.
     */
    public static String prefix = "";

    public static Request buildDeviceInfoRequest(Context paramContext, ModelProvider paramModelProvider)
    {
        // Stays -1 if the display metrics cannot be read. Width and height are queried in separate
        // try blocks, so one failure does not lose the other.
        int screenWidth = -1;
        try
        {
            WindowManager localWindowManager = (WindowManager)paramContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
            screenWidth = localDisplayMetrics.widthPixels;
        }
        catch (Throwable localThrowable)
        {
        }
        int screenHeight = -1;
        try
        {
            WindowManager localWindowManager = (WindowManager)paramContext.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics localDisplayMetrics = new DisplayMetrics();
            localWindowManager.getDefaultDisplay().getMetrics(localDisplayMetrics);
            screenHeight = localDisplayMetrics.heightPixels;
        }
        catch (Throwable localThrowable)
        {
        }
        // the larger dimension always comes first
        if (screenWidth < screenHeight)
        {
            int n = screenWidth;
            screenWidth = screenHeight;
            screenHeight = n;
        }
        // The fields set from literals here are not read from the device.
        DeviceInfo2 localDeviceInfo2 = new DeviceInfo2();
        localDeviceInfo2.androidId = "";
        localDeviceInfo2.guid = "";
        localDeviceInfo2.openId = "";
        localDeviceInfo2.wifiMac = "0";
        localDeviceInfo2.bluetoothMac = "0";
        localDeviceInfo2.platformId = 92;
        localDeviceInfo2.osType = 2;
        localDeviceInfo2.app_id = 201;
        localDeviceInfo2.rooted = false;
        try
        {
            localDeviceInfo2.pkgName = paramContext.getPackageName();
        }
        catch (Throwable localThrowable)
        {
        }
        String str1 = "";
        // A null provider and a null model both give an empty model string.
        if (paramModelProvider != null)
            str1 = paramModelProvider.getModel();
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.model = str1;
        localDeviceInfo2.sdkInt = Build.VERSION.SDK_INT;
        localDeviceInfo2.extraInfo = "";
        localDeviceInfo2.productId = 2052;
        localDeviceInfo2.channelId = 1;
        // SystemProps.getProp may return null, so each property read in this method is
        // null-checked and replaced with an empty string.
        String str2 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_HARDWARE));
        if (str2 == null)
            str2 = "";
        localDeviceInfo2.hardware = str2;
        StringBuilder localStringBuilder = new StringBuilder();
        try
        {
            // The command and its argument are decoded from EncodedDataTables. The process's
            // standard output is read in 24-byte chunks and concatenated.
            String[] arrayOfString = { EncodedDataTables.decodeString(EncodedDataTables.CPU_INFO_CMD), EncodedDataTables.decodeString(EncodedDataTables.CPU_INFO_ARG) };
            InputStream localInputStream = new ProcessBuilder(arrayOfString).start().getInputStream();
            byte[] arrayOfByte = new byte[24];
            int m;
            while ((m = localInputStream.read(arrayOfByte)) != -1)
                localStringBuilder.append(new String(arrayOfByte, 0, m));
            localInputStream.close();
        }
        catch (IOException localIOException)
        {
            // Only IOException is handled here. On it the output becomes N/A and anything read
            // before the failure is discarded.
            localIOException.printStackTrace();
            localStringBuilder = new StringBuilder("N/A");
        }
        str2 = localStringBuilder.toString().trim();
        if (str2 == null)
            str2 = "";
        localDeviceInfo2.cpu = str2;
        // the core count is cached once the directory could be listed
        Integer localInteger = SystemProps.cpuCoreCount;
        if (localInteger == null)
        {
            try
            {
                File[] arrayOfFile = new File(EncodedDataTables.decodeString(EncodedDataTables.CPU_DIR)).listFiles(new CpuDirFilter());
                // listFiles returns null when the directory cannot be listed. The count is then
                // left uncached and retried on the next call, and this call reports 1 core.
                if (arrayOfFile != null)
                {
                    SystemProps.cpuCoreCount = arrayOfFile.length;
                    localInteger = SystemProps.cpuCoreCount;
                }
            }
            catch (Throwable localThrowable)
            {
            }
        }
        localDeviceInfo2.cpuCores = localInteger == null ? 1 : localInteger;
        // Example: a 1080 by 2340 portrait display gives 2340*1080. If only the width failed, -1
        // and 2340 give 2340*-1.
        localDeviceInfo2.resolution = (screenWidth + "*" + screenHeight);
        // total bytes of the system and data partitions
        long l = 0L;
        try
        {
            File localFile = Environment.getRootDirectory();
            if (!localFile.exists())
                localFile = new File(EncodedDataTables.decodeString(EncodedDataTables.ROOT_DIR_FALLBACK));
            StatFs localStatFs = new StatFs(localFile.getPath());
            // The int block size is widened to long before multiplying, so large partitions do not
            // overflow.
            long l1 = (long)localStatFs.getBlockSize() * localStatFs.getBlockCount();
            try
            {
                File localDataFile = Environment.getDataDirectory();
                if (!localDataFile.exists())
                    localDataFile = new File(EncodedDataTables.decodeString(EncodedDataTables.DATA_DIR_FALLBACK));
                StatFs localDataStatFs = new StatFs(localDataFile.getPath());
                long l2 = localDataStatFs.getBlockSize();
                // l2 is already long, so this product is computed in long as well.
                l = localDataStatFs.getBlockCount() * l2;
            }
            catch (Throwable localThrowable)
            {
            }
            // If the data probe failed, l is still 0 and only the system size counts. If the
            // system probe fails, the data partition is never read and the total stays 0.
            l += l1;
        }
        catch (Throwable localThrowable)
        {
        }
        localDeviceInfo2.romTotalSize = l;
        str1 = Build.BRAND;
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.brand = str1;
        str1 = Build.VERSION.INCREMENTAL;
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.rom = str1;
        str1 = Build.VERSION.RELEASE;
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.release = str1;
        localDeviceInfo2.voppVersion = "1.0.0";
        localDeviceInfo2.type = 1;
        localDeviceInfo2.platformParams = "";
        str1 = Build.MANUFACTURER;
        if (str1 == null)
            str1 = "UNKNOWN";
        localDeviceInfo2.manufacturer = str1;
        localDeviceInfo2.ramUsage = 0;
        localDeviceInfo2.netType = 0;
        str1 = Build.DEVICE;
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.device = str1;
        str1 = Build.BOARD;
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.board = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_PRODUCT_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.productProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_PLATFORM_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.platformProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_CHIP_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.chipProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_SERIAL_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.serialProp = str1;
        String str3;
        try
        {
            // Invokes a static no-argument method by reflection, with a null receiver; the class
            // and method names are decoded from EncodedDataTables. Any failure is logged and
            // yields an empty string.
            str3 = (String)Class.forName(EncodedDataTables.decodeString(EncodedDataTables.RADIO_CLASS)).getMethod(EncodedDataTables.decodeString(EncodedDataTables.RADIO_METHOD)).invoke(null);
        }
        catch (Throwable localThrowable)
        {
            LogUtil.logger.error("EnvUtil", LogUtil.stringify(localThrowable));
            str3 = "";
        }
        if (str3 == null)
            str3 = "";
        localDeviceInfo2.radio = str3;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_BUILD_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.buildProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_KERNEL_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.kernelProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_SECURITY_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.securityProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_BOOT_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.bootProp = str1;
        str1 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.KEY_DISPLAY_PROP));
        if (str1 == null)
            str1 = "";
        localDeviceInfo2.displayProp = str1;
        String str4 = "";
        FileInputStream localFileInputStream = null;
        try
        {
            // If the file cannot be opened, the error is logged and infoFileContent stays empty.
            localFileInputStream = new FileInputStream(EncodedDataTables.decodeString(EncodedDataTables.INFO_FILE_PATH));
        }
        catch (Throwable localThrowable)
        {
            LogUtil.log("EnvUtil", localThrowable);
        }
        if (localFileInputStream != null)
        {
            BufferedReader localBufferedReader = new BufferedReader(new InputStreamReader(localFileInputStream), 8192);
            StringBuilder localStringBuilder1 = new StringBuilder("");
            try
            {
                String str5;
                // Lines are joined with no separator, so the file's line breaks are lost.
                while ((str5 = localBufferedReader.readLine()) != null)
                    localStringBuilder1.append(str5);
            }
            catch (Throwable localThrowable)
            {
                LogUtil.log("EnvUtil", localThrowable);
            }
            finally
            {
                // Reader and stream are closed in separate try blocks, so a failure closing one
                // still lets the other close.
                try
                {
                    localBufferedReader.close();
                }
                catch (Throwable localThrowable1)
                {
                    LogUtil.log("EnvUtil", localThrowable1);
                }
                try
                {
                    localFileInputStream.close();
                }
                catch (Throwable localThrowable1)
                {
                    LogUtil.log("EnvUtil", localThrowable1);
                }
            }
            str4 = localStringBuilder1.toString();
        }
        if (str4 == null)
            str4 = "";
        localDeviceInfo2.infoFileContent = str4;
        localDeviceInfo2.emulator = false;
        localDeviceInfo2.extraFlags = 0;
        // vendor-specific property, chosen by manufacturer
        String str6 = null;
        try
        {
            String str7 = Build.MANUFACTURER;
            if (!TextUtils.isEmpty(str7))
            {
                // Locale.ENGLISH keeps the lowercase conversion independent of the device locale.
                // The checks run in order and the first substring match wins, so reordering them
                // can change which key is read.
                String str8 = str7.toLowerCase(Locale.ENGLISH);
                if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_PLAIN)))
                {
                    str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_PLAIN_KEY));
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_PLAIN_ALT)))
                {
                    str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_PLAIN_ALT_KEY));
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_WITH_FALLBACK)))
                {
                    // If this key is empty or missing, the key shared with a later branch is read
                    // instead.
                    String str9 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_WITH_FALLBACK_KEY));
                    if (TextUtils.isEmpty(str9))
                        str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SHARED_KEY));
                    else
                        str6 = str9;
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_COMPOSITE)))
                {
                    String str10 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_COMPOSITE_MAJOR_KEY));
                    String str11 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_COMPOSITE_MINOR_KEY));
                    // Both parts must be non-empty to form major_minor, so 5 and 1 give 5_1;
                    // otherwise the fallback key is read.
                    if (!TextUtils.isEmpty(str10) && !TextUtils.isEmpty(str11))
                        str6 = str10 + "_" + str11;
                    else
                        str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_COMPOSITE_FALLBACK_KEY));
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SHARED)))
                {
                    str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SHARED_KEY));
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SPLIT)))
                {
                    String str12 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SPLIT_KEY));
                    String str13 = null;
                    if (!TextUtils.isEmpty(str12))
                    {
                        // Keeps the text before the first underscore, so abc_12 gives abc. A value
                        // of only underscores splits to an empty array, and one starting with an
                        // underscore gives an empty first part; both fall back to the other key.
                        String[] arrayOfString = str12.split("_");
                        if (arrayOfString != null && arrayOfString.length > 0)
                            str13 = arrayOfString[0];
                    }
                    if (TextUtils.isEmpty(str13))
                        str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_SPLIT_FALLBACK_KEY));
                    else
                        str6 = str13;
                }
                else if (str8.contains(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_OTHER)))
                {
                    str6 = SystemProps.getProp(EncodedDataTables.decodeString(EncodedDataTables.VENDOR_OTHER_KEY));
                }
            }
        }
        catch (Exception localException)
        {
            LogUtil.logger.error("EnvUtil", LogUtil.stringify(localException));
        }
        // No match, an empty manufacturer or an exception all leave vendorName empty.
        if (str6 == null)
            str6 = "";
        localDeviceInfo2.vendorName = str6;
        localDeviceInfo2.fakeImei = "";
        localDeviceInfo2.fakeImsi = "";
        return new Request.Builder(1, 10001, 1).setHandler(localDeviceInfo2).setExtra(new StringMessage()).build();
    }

    /**
     * Returns the string stored under key g, or an empty string when it is absent or preferences
     * cannot be read. Mode 0 is MODE_PRIVATE.
     */
    public static String readStoredValue(Context paramContext)
    {
        String str = "";
        try
        {
            str = paramContext.getSharedPreferences(prefix + "turing_shark_common", 0).getString("g", "");
        }
        catch (Throwable localThrowable)
        {
        }
        return str;
    }

    /**
     * Saves with commit, which writes synchronously on the calling thread. Failures are swallowed,
     * so the caller gets no signal that the write did not happen.
     */
    public static void writeStoredValue(Context paramContext, String paramString)
    {
        try
        {
            paramContext.getSharedPreferences(prefix + "turing_shark_common", 0).edit().putString("g", paramString).commit();
        }
        catch (Throwable localThrowable)
        {
        }
    }
}
