package com.tencent.gcloud.gpm.wifi;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Touches every host of the Wi-Fi subnet so that the neighbour table fills, then posts how many
 * hosts the table holds.
 */
public class WifiHostTask {
    private static final int THREADS = 8;
    private static final int MIN_PREFIX = 20;
    private final int mIp;
    private final int mPrefixLength;

    /**
     * @param ip           own address as an int, most significant byte first
     * @param prefixLength network prefix length; wider networks than /20 are cut to /20 around ip
     */
    public WifiHostTask(int ip, int prefixLength) {
        mIp = ip;
        mPrefixLength = prefixLength;
    }

    public void ExecuteScan() {
        if (mPrefixLength <= 0 || mPrefixLength >= 31) {
            return;
        }
        int prefix = Math.max(mPrefixLength, MIN_PREFIX);
        int mask = -1 << (32 - prefix);
        int first = (mIp & mask) + 1;
        int last = (mIp | ~mask) - 1;
        int count = last - first + 1;
        int chunk = (count + THREADS - 1) / THREADS;
        ExecutorService pool = Executors.newFixedThreadPool(THREADS);
        for (int start = first; start <= last; start += chunk) {
            pool.execute(new ScanHostsRunnable(start, Math.min(last, start + chunk - 1)));
        }
        pool.shutdown();
        try {
            pool.awaitTermination(5, TimeUnit.MINUTES);
        } catch (InterruptedException e) {
            GPMLogger.w("wifi host scan interrupted");
        }
        GPMNativeHelper.postWifiHosts(countArpHosts());
    }

    /**
     * Complete entries (flag 0x2) of /proc/net/arp.
     */
    private static int countArpHosts() {
        int hosts = 0;
        try (BufferedReader reader = new BufferedReader(new FileReader("/proc/net/arp"))) {
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] cols = line.trim().split("\\s+");
                if (cols.length >= 4 && "0x2".equals(cols[2])) {
                    hosts++;
                }
            }
        } catch (IOException e) {
            GPMLogger.d("read arp failed: " + e.getMessage());
        }
        return hosts;
    }
}
