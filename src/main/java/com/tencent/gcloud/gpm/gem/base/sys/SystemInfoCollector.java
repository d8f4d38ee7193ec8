/*
 * Gathers device and own-process metrics on Android from the SDK and from Linux proc and sys
 * files: core count, per-core maximum frequency, cpuinfo fields, CPU usage, temperatures, GPU
 * usage, memory, traffic, screen size and storage. The getters never throw; each returns
 * VALUE_GET_FAILED (-1, or "-1" for the CPU model) when a read or parse fails. Several values are
 * computed on the first call and kept in static fields, marked unset by NUM_NOT_SET/VALUE_NOT_SET
 * or null. Because only that marker triggers a recompute, a failed result is cached too. The CPU
 * usage methods block the calling thread between two samples. GPU usage goes through a Processor
 * subtype chosen once by probing which kernel file exists.
 */
package com.tencent.gcloud.gpm.gem.base.sys;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.TrafficStats;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Debug;
import android.os.Process;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.tencent.gcloud.gpm.gem.base.utils.CollectionCompat;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class SystemInfoCollector {

    private static final String CPU_TEMPERATURE_ABS_DIR =
            "/sys/devices/virtual/thermal/thermal_zone0/temp";

    private static final String GPU_TEMPERATURE_ABS_DIR =
            "/sys/class/thermal/thermal_zone10/temp";

    /**
     * Kept at -2 so it can never equal VALUE_GET_FAILED (-1); a cached -1 therefore counts as set
     * and is not recomputed.
     */
    private static final int NUM_NOT_SET = -2;

    /**
     * The same unset marker, used by the long-valued caches for memory and storage.
     */
    private static final int VALUE_NOT_SET = NUM_NOT_SET;

    /**
     * Name of the method looked up by reflection on android.os.Process in myMemoryInMB on
     * platforms older than Ice Cream Sandwich.
     */
    private static final String GET_PSS_METHOD_NAME = "getPss";

    private static final String MEM_INFO_ABS_DIR = "/proc/meminfo";

    private static final String CPU_INFO_ABS_DIR = "/proc/cpuinfo";
    /**
     * Appended after CPU_ABS_DIR + "cpu" + index to build each core's path, e.g.
     * /sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq.
     */
    private static final String CPU_MAX_FREQ_REL_DIR = "/cpufreq/cpuinfo_max_freq";

    private static final String CPU_FILE_PREFIX = "cpu";

    private static final String CPU_ABS_DIR = "/sys/devices/system/cpu/";

    private static final String MY_STAT_ABS_DIR = "/proc/self/stat";

    private static final String STAT_ABS_DIR = "/proc/stat";

    private static final String CPU_INFO_SPLITTER = ":";

    private static final int VALUE_GET_FAILED = -1;

    private static final int NUM_DEFAULT = 1;

    private static final String CPU_MODEL_KEY = "Hardware";

    private static final String UTF8_CHARSET = "UTF-8";

    /**
     * Default gap between the two samples of the usage-rate methods; the calling thread sleeps
     * this long.
     */
    private static final long USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT = 300;

    /**
     * Computed on the first call only; getCpuMaxFreqs also reads it to size its array.
     */
    public static int availableProcessors() {
        if (NUM_NOT_SET == sAvailableProcessors) {
            sAvailableProcessors = getAvailableProcessors();
        }
        return sAvailableProcessors;
    }

    private static int sAvailableProcessors = NUM_NOT_SET;

    @SuppressLint("NewApi")
    private static int getAvailableProcessors() {
        // From API 17 the runtime count is used; older systems count the cpuN entries in the sysfs
        // CPU directory.
        if (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT)
            return Runtime.getRuntime().availableProcessors();

        return getAvailableProcessorsBeforeJBMR1();
    }

    private static int getAvailableProcessorsBeforeJBMR1() {
        // Stays 1 when listing throws or returns null; an empty listing gives 0.
        int availableProcessors = 1;
        try {
            // CpuFileFilter accepts only names of "cpu" followed by digits, so entries such as
            // cpufreq or cpuidle are not counted.
            File[] cpuRelatedFiles = (new File(CPU_ABS_DIR)).listFiles(new CpuFileFilter());
            if (null != cpuRelatedFiles)
                availableProcessors = cpuRelatedFiles.length;
        }
        catch (Exception e) {
        }

        return availableProcessors;
    }

    public static int cpuMaxFreq() {
        if (NUM_NOT_SET == sCpuMaxFreq)
            sCpuMaxFreq = getCpuMaxFreq();
        return sCpuMaxFreq;
    }

    private static int sCpuMaxFreq = NUM_NOT_SET;

    /**
     * Takes the maximum over the per-core values. It starts from -1, so the result is -1 when
     * every core failed or the array is empty. For example, [1804800, -1, 2419200] gives 2419200.
     */
    private static int getCpuMaxFreq() {
        int[] cpuMaxFreqs = cpuMaxFreqs();

        int cpuMaxFreq = VALUE_GET_FAILED;
        for (int freq : cpuMaxFreqs) {
            if (freq > cpuMaxFreq)
                cpuMaxFreq = freq;
        }
        return cpuMaxFreq;
    }

    /**
     * The same cached array instance is returned on every call, so changes a caller makes to it
     * are seen by later callers. cpuMaxFreq keeps its own cached maximum.
     */
    public static int[] cpuMaxFreqs() {
        if (null == sCpuMaxFreqs)
            sCpuMaxFreqs = getCpuMaxFreqs();
        return sCpuMaxFreqs;
    }

    private static int[] sCpuMaxFreqs = null;

    private static int[] getCpuMaxFreqs() {
        int availableProcessors = availableProcessors();
        // One slot per core index 0 to n-1, assuming the cores are numbered without gaps from
        // cpu0.
        int[] cpuMaxFreqs = new int[availableProcessors];
        for (int i = 0; i < availableProcessors; ++i) {
            cpuMaxFreqs[i] = 0;
        }
        for (int i = 0; i < availableProcessors; ++i) {
            BufferedReader reader = null;
            // Stays -1 for a core whose file cannot be opened or parsed, so the array can mix real
            // frequencies with -1 entries.
            int freq = VALUE_GET_FAILED;
            try {
                StringBuilder sb = new StringBuilder()
                        .append(CPU_ABS_DIR)
                        .append(CPU_FILE_PREFIX)
                        .append(i)
                        .append(CPU_MAX_FREQ_REL_DIR);

                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(sb.toString()), UTF8_CHARSET));

                // Reads the value as the kernel writes it, in kHz for cpufreq. An empty file makes
                // readLine return null, parseInt then throws, and the catch leaves freq at -1.
                freq = Integer.parseInt(reader.readLine());
            }
            catch (Exception e) {
                // not throw out
            }
            finally {
                if (null != reader) {
                    try {
                        reader.close();
                    }
                    catch (IOException ioe) {
                        // may not be closed, does nothing for it
                    }
                }
            }
            // Stored after the finally block, so a failed core is recorded as -1 rather than
            // keeping the 0 set above.
            cpuMaxFreqs[i] = freq;
        }
        return cpuMaxFreqs;
    }

    public static String cpuModel() {
        if (null == sCpuModel)
            sCpuModel = getCpuModel();
        return sCpuModel;
    }

    private static String sCpuModel = null;

    /**
     * Re-reads /proc/cpuinfo on each call instead of using the cpuInfos cache. It returns "-1"
     * when no Hardware line was parsed.
     */
    public static String getCpuModel() {
        String cpuModelValue = getCpuInfos().get(CPU_MODEL_KEY);
        return (null == cpuModelValue) ? String.valueOf(VALUE_GET_FAILED) : cpuModelValue;
    }

    public static Map<String, String> cpuInfos() {
        if (null == sCpuInfos)
            sCpuInfos = getCpuInfos();
        return sCpuInfos;
    }

    private static Map<String, String> sCpuInfos = null;

    /**
     * Builds a map from the "key : value" lines of /proc/cpuinfo with both sides trimmed. Keys
     * that repeat for each core, such as processor, are overwritten, so the last core's value
     * wins.
     */
    private static Map<String, String> getCpuInfos() {
        Map<String, String> cpuInfos = CollectionCompat.createMap();

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(CPU_INFO_ABS_DIR), UTF8_CHARSET));

            String line = null;
            while (null != (line = reader.readLine())) {
                // A line must split into exactly two parts. A line with no colon, a value that
                // contains another colon, or an empty value is skipped; in the last case split
                // drops the trailing empty string and leaves one part.
                String[] split = line.split(CPU_INFO_SPLITTER);
                if (2 != split.length)
                    continue;
                String key = split[0];
                String value = split[1];
                if (null == key || null == value)
                    continue;
                cpuInfos.put(key.trim(), value.trim());
            }
        }
        catch (Exception e) {
        }
        finally {
            if (null != reader) {
                try {
                    reader.close();
                }
                catch (IOException ioe) {
                    // may not be closed, does nothing for it
                }
            }
        }

        // Open failures give an empty map, and a failure partway through keeps the lines read so
        // far.
        return cpuInfos;
    }

    /**
     * Blocks for USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT (300 ms) while sampling.
     */
    public static float totalCpuUsageRate() {
        return getTotalCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
    }

    /**
     * Returns the busy percentage of all CPU time between two /proc/stat snapshots, from 0 to 100.
     * Example: busy 1000 of 4000 jiffies, then 1060 of 4200 after the sleep, gives 100 * 60 / 200
     * = 30.0.
     */
    public static float getTotalCpuUsageRate(long intervalBetweenTwiceCalInMills) {
        // A negative interval is rejected. Zero is allowed, but the two reads then usually match,
        // bottomDiff is 0, and the result is -1.
        if (0 > intervalBetweenTwiceCalInMills)
            return VALUE_GET_FAILED;

        float totalCpuUsageRate = VALUE_GET_FAILED;

        try {
            TotalCpuStatInfo totalCpuStatInfo1 = TotalCpuStatInfo.get();
            long cpuTotal1 = totalCpuStatInfo1.getCpuTotal();
            // An unreadable /proc/stat makes every field -1, so the sums come to -6 and -7; these
            // negative checks catch that case.
            if (0 > cpuTotal1)
                return VALUE_GET_FAILED;
            long total1 = totalCpuStatInfo1.getTotal();
            if (0 > total1)
                return VALUE_GET_FAILED;

            try {
                // An interrupted sleep only shortens the sampling window; the second sample is
                // still taken.
                Thread.sleep(intervalBetweenTwiceCalInMills);
            }
            catch (Exception e) {
                // just ignore it and continue
            }

            TotalCpuStatInfo totalCpuStatInfo2 = TotalCpuStatInfo.get();
            long cpuTotal2 = totalCpuStatInfo2.getCpuTotal();
            if (0 > cpuTotal2)
                return VALUE_GET_FAILED;
            long total2 = totalCpuStatInfo2.getTotal();
            if (0 > total2)
                return VALUE_GET_FAILED;

            long topDiff = cpuTotal2 - cpuTotal1;

            long bottomDiff = total2 - total1;
            if (0 == bottomDiff)
                return VALUE_GET_FAILED;

            // 100 * topDiff is computed in long and the division in float, so fractional
            // percentages are kept.
            totalCpuUsageRate = 100 * topDiff / (bottomDiff + 0.0f);
        }
        catch (Exception e) {
            // not throw out
        }

        return totalCpuUsageRate;
    }

    /**
     * Parses the aggregate first line of /proc/stat, "cpu" followed by seven jiffy counters. That
     * line has two spaces after "cpu", and splitting on a single space yields an empty item at
     * index 1, so the counters start at index 2.
     */
    private static class TotalCpuStatInfo {
        /**
         * "cpu", the empty item and the seven counters: nine items at least.
         */
        private static final int MIN_CPU_STAT_ITEM_NUM = 9;

        /**
         * An array of nine nulls; every field parsed from it becomes -1.
         */
        private static final String[] INVALID_RAW_CPU_STAT_ITEMS =
                new String[MIN_CPU_STAT_ITEM_NUM];

        public static TotalCpuStatInfo get() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(STAT_ABS_DIR), UTF8_CHARSET));
                String rawCpuStatInfo = reader.readLine();
                return new TotalCpuStatInfo(rawCpuStatInfo);
            }
            catch (Exception e) {
                // just ignore it
                GPMLogger.d("get total cpu stat info failed");
                // The failure path builds an instance from null, so every field becomes -1 and the
                // callers' negative checks reject it.
                return new TotalCpuStatInfo(null);
            }
            finally {
                if (null != reader) {
                    try {
                        reader.close();
                    }
                    catch (IOException ioe) {
                        // may not be closed, does nothing for it
                    }
                }
            }
        }

        public final long user;
        public final long nice;
        public final long system;
        public final long idle;
        public final long iowait;
        public final long irq;
        public final long softirq;

        private TotalCpuStatInfo(String rawCpuStatInfo) {
            String[] rawCpuStatItems = CpuStatInfoHelper.buildRawCpuStatItems(rawCpuStatInfo,
                    MIN_CPU_STAT_ITEM_NUM,
                    INVALID_RAW_CPU_STAT_ITEMS);

            this.user = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[2]);
            this.nice = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[3]);
            this.system = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[4]);
            this.idle = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[5]);
            this.iowait = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[6]);
            this.irq = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[7]);
            this.softirq = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[8]);
        }

        /**
         * Busy time: every parsed counter except idle.
         */
        public long getCpuTotal() {
            return user +
                    nice +
                    system +
                    iowait +
                    irq +
                    softirq;
        }

        /**
         * Busy time plus idle; the denominator of both usage rates.
         */
        public long getTotal() {
            return user +
                    nice +
                    system +
                    idle +
                    iowait +
                    irq +
                    softirq;
        }
    }

    /**
     * Blocks for the 300 ms default interval.
     */
    public static float myCpuUsageRate() {
        return getMyCpuUsageRate(USAGE_RATE_CAL_INTERVAL_MILLS_DEFAULT);
    }

    /**
     * Returns this process's share of all CPU time between two samples. Example: the process grows
     * by 15 jiffies while the /proc/stat total grows by 200, giving 100 * 15 / 200 = 7.5.
     */
    public static float getMyCpuUsageRate(long intervalBetweenTwiceCalInMills) {
        if (0 > intervalBetweenTwiceCalInMills)
            return VALUE_GET_FAILED;

        float currentProcCpuUsageRate = VALUE_GET_FAILED;
        try {
            // Each snapshot reads the system totals just before the process line so the two
            // windows match closely.
            TotalCpuStatInfo totalCpuStatInfo1 = TotalCpuStatInfo.get();
            long totalCpuTotal1 = totalCpuStatInfo1.getTotal();
            if (0 > totalCpuTotal1)
                return VALUE_GET_FAILED;
            MyCpuStatInfo myCpuStatInfo1 = MyCpuStatInfo.get();
            long myCpuTotal1 = myCpuStatInfo1.getCpuTotal();
            if (0 > myCpuTotal1)
                return VALUE_GET_FAILED;

            try {
                Thread.sleep(intervalBetweenTwiceCalInMills);
            }
            catch (Exception e) {
                // just ignore it and continue
            }

            TotalCpuStatInfo totalCpuStatInfo2 = TotalCpuStatInfo.get();
            long totalCpuTotal2 = totalCpuStatInfo2.getTotal();
            if (0 > totalCpuTotal2)
                return VALUE_GET_FAILED;
            MyCpuStatInfo myCpuStatInfo2 = MyCpuStatInfo.get();
            long myCpuTotal2 = myCpuStatInfo2.getCpuTotal();
            if (0 > myCpuTotal2)
                return VALUE_GET_FAILED;

            long topDiff = myCpuTotal2 - myCpuTotal1;

            long bottomDiff = totalCpuTotal2 - totalCpuTotal1;
            if (0 == bottomDiff)
                return VALUE_GET_FAILED;

            currentProcCpuUsageRate = 100 * topDiff / (bottomDiff + 0.0f);
        }
        catch (Exception e) {
            // not throw out
        }

        return currentProcCpuUsageRate;
    }

    /**
     * Parses /proc/self/stat. Split on single spaces, indices 13 to 16 hold utime, stime, cutime
     * and cstime (fields 14 to 17 of the line), so at least 17 items are required.
     */
    private static class MyCpuStatInfo {
        private static final int MIN_CPU_STAT_ITEM_NUM = 17;

        private static final String[] INVALID_RAW_CPU_STAT_ITEMS =
                new String[MIN_CPU_STAT_ITEM_NUM];

        public static MyCpuStatInfo get() {
            BufferedReader reader = null;
            try {
                reader = new BufferedReader(new InputStreamReader(
                        new FileInputStream(MY_STAT_ABS_DIR), UTF8_CHARSET));
                String rawCpuStatInfo = reader.readLine();
                return new MyCpuStatInfo(rawCpuStatInfo);
            }
            catch (Exception e) {
                // just ignore it
                return new MyCpuStatInfo(null);
            }
            finally {
                if (null != reader) {
                    try {
                        reader.close();
                    }
                    catch (IOException ioe) {
                        // may not be closed, does nothing for it
                    }
                }
            }
        }

        public final long utime;
        public final long stime;
        public final long cutime;
        public final long cstime;

        private MyCpuStatInfo(String rawCpuStatInfo) {
            String[] rawCpuStatItems = CpuStatInfoHelper.buildRawCpuStatItems(rawCpuStatInfo,
                    MIN_CPU_STAT_ITEM_NUM,
                    INVALID_RAW_CPU_STAT_ITEMS);

            this.utime = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[13]);
            this.stime = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[14]);
            this.cutime = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[15]);
            this.cstime = CpuStatInfoHelper.buildCpuStatItem(rawCpuStatItems[16]);
        }

        /**
         * User plus system time of this process, without the time of children it has waited for.
         */
        public long getCurrentThreadCpuTotal() {
            return utime +
                    stime;
        }

        /**
         * Adds the time of waited-for children; getMyCpuUsageRate uses this sum.
         */
        public long getCpuTotal() {
            return utime +
                    stime +
                    cutime +
                    cstime;
        }
    }

    /**
     * An immutable pair of pixel sizes. toString puts height first, so 1080 wide by 2340 high
     * prints as "2340x1080".
     */
    public static class ScreenResolution {
        /**
         * Both sides -1, printing "-1x-1"; returned whenever the display cannot be queried.
         */
        public static final ScreenResolution INVALID_SCREEN_RESOLUTION =
                new ScreenResolution(VALUE_GET_FAILED, VALUE_GET_FAILED);

        public final int widthInPx;
        public final int heightInPx;

        public ScreenResolution(int widthInPx, int heightInPx) {
            this.widthInPx = widthInPx;
            this.heightInPx = heightInPx;
        }

        @Override
        public String toString() {
            return new StringBuilder()
                    .append(heightInPx)
                    .append('x')
                    .append(widthInPx)
                    .toString();
        }
    }

    public static int batteryTemperature(Context context) {
        if (null == context)
            return VALUE_GET_FAILED;

        int temperature = VALUE_GET_FAILED;
        try {
            // 粘性广播，传null即可取到最近一次的电池状态
            Intent intent = context.registerReceiver(null, new IntentFilter(
                    Intent.ACTION_BATTERY_CHANGED));
            if (null == intent)
                return VALUE_GET_FAILED;

            // The extra is in tenths of a degree Celsius. 365 becomes 36 after the division below,
            // because integer division truncates.
            temperature = intent.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, VALUE_GET_FAILED);
            temperature /= 10; // 温度单位这里不会是小数，转成摄氏度可以直接除以10
        }
        catch (Exception e) {
            // just ignore
        }

        return temperature;
    }

    /**
     * Uses the fixed thermal_zone0 path and normalizes it with correctTemperatureFrom0to100.
     */
    public static long cpuTemperature() {
        return getTemperature(CPU_TEMPERATURE_ABS_DIR);
    }

    /**
     * Uses the fixed thermal_zone10 path, normalized the same way as the CPU value.
     */
    public static long gpuTemperature() {
        return getTemperature(GPU_TEMPERATURE_ABS_DIR);
    }

    /**
     * Reads only the first line of the given file. Open or read failures are logged and give -1.
     */
    private static long getTemperature(String path) {
        long temperature = VALUE_GET_FAILED;

        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(new FileInputStream(path), "UTF-8"));
            temperature = getTemperatureFromRaw(reader.readLine());
        }
        catch (Exception e) {
            GPMLogger.d(e, "getTemperature failed");
        }
        finally {
            if (null != reader) {
                try {
                    reader.close();
                }
                catch (IOException ioe) {
                }
            }
        }

        return temperature;
    }

    /**
     * An empty file passes null to parseLong, which throws, so the result is -1.
     */
    private static long getTemperatureFromRaw(String raw) {
        long temperature = VALUE_GET_FAILED;

        try {
            temperature = Long.parseLong(raw);
            temperature = correctTemperatureFrom0to100(temperature);

        }
        catch (Exception e) {
            GPMLogger.i(e, "getTemperatureFromRaw failed");
        }

        return temperature;
    }

    /**
     * Brings a reading into the 0 to 100 range by dropping decimal digits. The exponent is
     * floor(log10(max((t - 1) / 10, 1))). Examples: 45000 gives 4499, exponent 3, and 45; 450
     * gives exponent 1 and 45; any value from 0 to 100 gives exponent 0 and is returned unchanged.
     * Negative input gives -1.
     */
    private static long correctTemperatureFrom0to100(long temperature) {
        if (0 > temperature)
            return VALUE_GET_FAILED;

        try {
            int length = (int) Math.log10(
                    Math.max(
                            (temperature - 1) / 10,
                            1));

            return temperature / (long) Math.pow(10, length);
        }
        catch (Exception e) {
            GPMLogger.i(e, "correctTemperatureFrom0to100 failed");
            return VALUE_GET_FAILED;
        }
    }

    /**
     * Goes through the Processor chosen once when that class is first initialized.
     */
    public static float gpuUsageRate() {
        return Processor.MY_PROCESSOR.getGpuUsageRate();
    }

    private static class Processor {
        /**
         * Set when the class is first initialized and not re-probed. QualcommProcessor is tried
         * first, then MTKProcessor, and a plain Processor, which always returns -1, is the
         * fallback.
         */
        public static final Processor MY_PROCESSOR = findMyProcessor();

        private static Processor findMyProcessor() {
            Processor processor = QualcommProcessor.buildIfSupported();
            if (null != processor)
                return processor;
            processor = MTKProcessor.buildIfSupported();
            if (null != processor)
                return processor;
            else
                return new Processor();
        }

        /**
         * Base result -1; the subclasses return this through super whenever their own read fails.
         */
        public float getGpuUsageRate() {
            return VALUE_GET_FAILED;
        }

        private static class QualcommProcessor extends Processor {
            /**
             * The first line holds two whitespace-separated counts, busy then total.
             */
            private static final String GPU_BUSY_ABS_DIR = "/sys/class/kgsl/kgsl-3d0/gpubusy";
            private static final String GPU_BUSY_INFO_SPLITTER = "\\s+";

            static Processor buildIfSupported() {
                if (new File(GPU_BUSY_ABS_DIR).exists())
                    return new QualcommProcessor();
                else
                    return null;
            }

            @Override
            public float getGpuUsageRate() {
                float usageRate = VALUE_GET_FAILED;

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(GPU_BUSY_ABS_DIR), UTF8_CHARSET));
                    String line = reader.readLine();
                    if (null != line) {
                        // Trim and split on whitespace runs, so "  1200   4800" gives busy 1200,
                        // total 4800 and a usage of 25.0. A line with fewer than two numbers
                        // throws, and the catch keeps -1.
                        String[] split = line.trim().split(GPU_BUSY_INFO_SPLITTER);
                        long busy = Long.parseLong(split[0]);
                        long total = Long.parseLong(split[1]);
                        // A zero total returns early instead of dividing by zero; the finally
                        // block still closes the reader.
                        if (0 == total)
                            return super.getGpuUsageRate();
                        usageRate = busy * 100.0f / total;
                    }
                }
                catch (Exception e) {
                    // not throw out
                }
                finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        }
                        catch (IOException ioe) {
                        }
                    }
                }

                if (VALUE_GET_FAILED == usageRate)
                    return super.getGpuUsageRate();

                return usageRate;
            }
        }

        private static class MTKProcessor extends Processor {
            /**
             * The first line is read for the number between '=' and the next '/'.
             */
            private static final String UTILIZATION_ABS_DIR = "/proc/mali/utilization";

            static Processor buildIfSupported() {
                if (new File(UTILIZATION_ABS_DIR).exists())
                    return new MTKProcessor();
                else
                    return null;
            }

            @Override
            public float getGpuUsageRate() {
                float usageRate = VALUE_GET_FAILED;

                BufferedReader reader = null;
                try {
                    reader = new BufferedReader(new InputStreamReader(
                            new FileInputStream(UTILIZATION_ABS_DIR), UTF8_CHARSET));
                    String line = reader.readLine();
                    if (null != line) {
                        // For a line containing "=37/" the value parsed is 37.0, returned without
                        // scaling. A missing '=' makes start -1, so the text is taken from index
                        // 0. A missing '/' makes end -1, substring throws, and the result is -1.
                        int start = line.indexOf("=");
                        int end = line.indexOf("/", start);
                        usageRate = Float.parseFloat(line.substring(start + 1, end));
                    }
                }
                catch (Exception e) {
                    // not throw out
                }
                finally {
                    if (null != reader) {
                        try {
                            reader.close();
                        }
                        catch (IOException ioe) {
                        }
                    }
                }

                if (VALUE_GET_FAILED == usageRate)
                    return super.getGpuUsageRate();

                return usageRate;
            }
        }
    }

    /**
     * Computed once. A null context on the first call caches -1 permanently, because only
     * VALUE_NOT_SET triggers a recompute.
     */
    public static long totalMemoryInMB(Context context) {
        if (VALUE_NOT_SET == sTotalMemoryInMB)
            sTotalMemoryInMB = getTotalMemoryInMB(context);
        return sTotalMemoryInMB;
    }

    private static long sTotalMemoryInMB = VALUE_NOT_SET;

    private static long getTotalMemoryInMB(Context context) {
        if (null == context)
            return VALUE_GET_FAILED;

        // From API 16 ActivityManager.MemoryInfo.totalMem is used; earlier systems parse
        // /proc/meminfo.
        if (Build.VERSION_CODES.JELLY_BEAN <= Build.VERSION.SDK_INT)
            return getTotalMemoryInMBJB(context);

        return getTotalMemoryInMBBeforeJB();
    }

    @SuppressLint("NewApi")
    private static long getTotalMemoryInMBJB(Context context) {
        long totalMemoryInMB = VALUE_GET_FAILED;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService
                    (Context.ACTIVITY_SERVICE);
            if (null == activityManager)
                return VALUE_GET_FAILED;

            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            // 1048576 is 1024 * 1024 bytes per MB, and the division truncates.
            totalMemoryInMB = info.totalMem / 1048576;
        }
        catch (Exception e) {
            // not throw out
        }

        return totalMemoryInMB;
    }

    private static long getTotalMemoryInMBBeforeJB() {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(
                    new FileInputStream(MEM_INFO_ABS_DIR), UTF8_CHARSET));

            // The first line of /proc/meminfo is MemTotal in kB, so the first run of digits
            // divided by 1024 gives MB; "MemTotal: 3809440 kB" yields 3720. An empty file gives a
            // null line, matcher throws, and the method returns -1.
            String firstLine = reader.readLine();
            Pattern integerPattern = Pattern.compile("(\\d+)");
            Matcher integerMatcher = integerPattern.matcher(firstLine);
            if (integerMatcher.find())
                return Long.parseLong(integerMatcher.group(1)) / 1024;
            else
                return VALUE_GET_FAILED;
        }
        catch (Exception e) {
            // not throw out
        }
        finally {
            if (null != reader) {
                try {
                    reader.close();
                }
                catch (IOException ioe) {
                    // may not be closed, does nothing for it
                }
            }
        }

        return VALUE_GET_FAILED;
    }

    /**
     * Not cached; every call queries the current availMem in bytes and converts it to whole MB.
     */
    public static long availableMemoryInMB(Context context) {
        if (null == context)
            return VALUE_GET_FAILED;

        long memoryInMB = VALUE_GET_FAILED;
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService
                    (Context.ACTIVITY_SERVICE);
            if (null == activityManager)
                return VALUE_GET_FAILED;

            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            activityManager.getMemoryInfo(info);
            memoryInMB = info.availMem / (1024 * 1024);
        }
        catch (Exception e) {
            // not throw out
        }

        return memoryInMB;
    }

    /**
     * From Ice Cream Sandwich, Debug.getPss() reports kB, and dividing by 1024 gives MB. Earlier
     * systems call Process.getPss(pid) by reflection; any lookup, invoke or unboxing failure gives
     * -1.
     */
    public static long myMemoryInMB() {
        if (Build.VERSION_CODES.ICE_CREAM_SANDWICH <= Build.VERSION.SDK_INT)
            return Debug.getPss() / 1024;

        long memoryInMB = VALUE_GET_FAILED;

        try {
            Method getPss = Process.class.getMethod(GET_PSS_METHOD_NAME, int.class);
            long pss = (Long) getPss.invoke(null, Process.myPid());
            memoryInMB = pss / 1024;
        }
        catch (Exception e) {
            // not throw out
        }

        return memoryInMB;
    }

    /**
     * Received plus sent bytes for this app's uid as reported by TrafficStats. If either call
     * returns TrafficStats.UNSUPPORTED (-1), that -1 is added in as it is.
     */
    public static long myTrafficInB() {
        final int uid = Process.myUid();
        return TrafficStats.getUidRxBytes(uid) + TrafficStats.getUidTxBytes(uid);
    }

    /**
     * Computed once. A first call with a null context caches INVALID_SCREEN_RESOLUTION, which is
     * non-null and so is never replaced; later rotation is not reflected either.
     */
    public static ScreenResolution screenResolution(Context context) {
        if (null == sScreenResolution)
            sScreenResolution = getScreenResolution(context);
        return sScreenResolution;
    }

    private static ScreenResolution sScreenResolution = null;

    public static ScreenResolution getScreenResolution(Context context) {
        if (null == context)
            return ScreenResolution.INVALID_SCREEN_RESOLUTION;

        try {
            WindowManager windowManager = (WindowManager) context.getSystemService(Context
                    .WINDOW_SERVICE);
            if (null == windowManager)
                return ScreenResolution.INVALID_SCREEN_RESOLUTION;

            DisplayMetrics displayMetrics = new DisplayMetrics();
            // Fills the metrics of the default display for this context's window manager; the
            // result is in pixels.
            windowManager.getDefaultDisplay().getMetrics(displayMetrics);
            return new ScreenResolution(displayMetrics.widthPixels, displayMetrics.heightPixels);
        }
        catch (Exception e) {
        }
        return ScreenResolution.INVALID_SCREEN_RESOLUTION;
    }

    /**
     * Measures the volume holding context.getFilesDir(), converted to whole MB. Computed once, and
     * a null context on the first call caches -1.
     */
    public static long totalExternalStorageInMB(Context context) {
        if (VALUE_NOT_SET == sTotalExternalStorageInMB)
            sTotalExternalStorageInMB = getTotalExternalStorageInMB(context);
        return sTotalExternalStorageInMB;
    }

    private static long sTotalExternalStorageInMB = VALUE_NOT_SET;

    private static long getTotalExternalStorageInMB(Context context) {
        if (null == context)
            return VALUE_GET_FAILED;

        try {
            return context.getFilesDir().getTotalSpace() / 1048576;
        }
        catch (Exception e) {
            // not throw out
        }

        return VALUE_GET_FAILED;
    }

    public static long freeExternalStorageInMB(Context context) {
        if (VALUE_NOT_SET == sFreeExternalStorageInMB)
            sFreeExternalStorageInMB = getFreeExternalStorageInMB(context);
        return sFreeExternalStorageInMB;
    }

    private static long sFreeExternalStorageInMB = VALUE_NOT_SET;

    /**
     * Free space is read only on the first call through freeExternalStorageInMB, so later calls
     * return that snapshot rather than the current value.
     */
    private static long getFreeExternalStorageInMB(Context context) {
        if (null == context)
            return VALUE_GET_FAILED;

        try {
            return context.getFilesDir().getFreeSpace() / 1048576;
        }
        catch (Exception e) {
            // not throw out
        }

        return VALUE_GET_FAILED;
    }

    /**
     * Matches only directory entries named cpu followed by digits, such as cpu0 or cpu7.
     */
    private static class CpuFileFilter implements FileFilter {

        @Override
        public boolean accept(final File pathname) {
            return mCpuFilePattern.matcher(pathname.getName()).matches();
        }

        private Pattern mCpuFilePattern = Pattern.compile("cpu[0-9]+");
    }

    private static class CpuStatInfoHelper {
        private static final String CPU_STAT_ITEM_SPLITTER = " ";

        /**
         * Splits on a single space, so runs of spaces produce empty items. A null line or fewer
         * than minCpuStatItemNum items returns the caller's all-null array, so every field later
         * parses to -1.
         */
        public static String[] buildRawCpuStatItems(String rawCpuStatInfo,
                                                    int minCpuStatItemNum,
                                                    String[] invalidRawCpuStatItems) {
            if (null == rawCpuStatInfo)
                return invalidRawCpuStatItems;

            String[] rawCpuStatItems = rawCpuStatInfo.split(CPU_STAT_ITEM_SPLITTER);
            if (minCpuStatItemNum > rawCpuStatItems.length)
                return invalidRawCpuStatItems;

            return rawCpuStatItems;
        }

        /**
         * A null, empty, non-numeric or out-of-range item returns -1, and the negative-sum checks
         * in the usage methods rely on that.
         */
        public static long buildCpuStatItem(String rawCpuStatItem) {
            if (null == rawCpuStatItem)
                return VALUE_GET_FAILED;

            try {
                return Long.parseLong(rawCpuStatItem);
            }
            catch (Exception e) {
                // not throw out
            }

            return VALUE_GET_FAILED;
        }
    }
}
