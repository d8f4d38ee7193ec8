/*
 * Throttles and requests Wi-Fi scans, then turns the matching scan-results broadcast into a report
 * for native code. ScanWifi checks for a Wi-Fi connection and the interval set by the
 * cloud-control strategy, sets mDuringScan, starts the scan through a helper class loaded by
 * reflection, and queues a host scan of the local subnet on one background thread. The receiver
 * registered in the constructor clears that flag, reads the connected access point and the scan
 * list, counts other access points whose frequency range overlaps the connected one, and posts the
 * figures through GPMNativeHelper. The lifecycle callbacks limit reporting to the foreground and
 * unregister the receiver on destroy.
 */
package com.tencent.gcloud.gpm.wifi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.util.Pair;

import com.tencent.gcloud.gpm.apm.ActivityStatusChangedInterface;
import com.tencent.gcloud.gpm.cloudcontrol.APMCCStrategy;
import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.nio.ByteOrder;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

/**
 * An async scanner for wifi.
 * Requests a wifi scan and reports the connected wifi's details to native code
 * when the scan results arrive.
 */
public class WifiScanner implements ActivityStatusChangedInterface {

  /**
   * Volatile so that a write from the lifecycle callbacks is seen when the receiver runs; while it
   * is false, broadcasts are dropped.
   */
  private volatile boolean mIsForeground = true;

  private final WifiManager mWifiManager;

  // flag to record scan request whether activate scan operation
  private volatile boolean mDuringScan = false;

  // this scan interval flag to control the scan frequency of wifi scan
  private int mScanInterval;

  /**
   * Used to register and unregister the receiver, and to reach the connectivity service in
   * IsConnectWifi.
   */
  Context mContext = null;

  // last scan time in seconds, used to throttle scan requests.
  private long mLastScanTime = 0;

  // single thread
  private ExecutorService mSingleThreadPool = Executors.newSingleThreadExecutor(
      new ThreadFactory() {
        // One named thread, so queued host scans run in submission order, one at a time, off the
        // caller's thread.
        public Thread newThread(Runnable r) {
          return new Thread(r, "APM-Scanner");
        }
      });

  /**
   * the callback when wifi scan result received.
   */
  BroadcastReceiver wifiScanReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context c, Intent intent) {
      // Returning here leaves mDuringScan set, so a later broadcast after coming back to the
      // foreground can still be handled.
      if (!mIsForeground) {
        return;
      }
      if (mWifiManager == null) {
        return;
      }
      if (!intent.getAction().equals(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION)) {
        return;
      }

      // Scan broadcasts are system-wide; only the first one after our own ScanWifi request is
      // processed, and the next line consumes the flag so later broadcasts are ignored.
      if (!mDuringScan) {
        return;
      }

      mDuringScan = false;
      boolean scanParamIsNew = true;
      // From API 23 the intent says whether the scan really refreshed the list; false means the
      // results are stale, so nothing is posted. Older versions treat every broadcast as fresh.
      if (Build.VERSION.SDK_INT >= 23) {
        scanParamIsNew = intent
            .getBooleanExtra(WifiManager.EXTRA_RESULTS_UPDATED, false);
      }
      if (!scanParamIsNew) {
        return;
      }
      WifiDetail wifiDetail;
      try {
        WifiInfo currentWifiInfo = mWifiManager.getConnectionInfo();
        if (currentWifiInfo == null) {
          return;
        }
        wifiDetail = new WifiDetail(currentWifiInfo);

        Class<?> classType = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
        Method method = classType.getMethod("getScanResultsByJar", WifiManager.class);
        @SuppressWarnings("unchecked")
        List<ScanResult> result = (List<ScanResult>) method
            .invoke(null, mWifiManager);

        if (result == null) {
          return;
        }
        // Fills the detail with the scan entry for the connected BSSID; if the BSSID appears more
        // than once, the last entry wins.
        for (ScanResult res : result) {
          if (!res.BSSID.equals(wifiDetail.getBssid())) {
            continue;
          }
          wifiDetail.SetScanInfo(res);

        }
        int count = 0;
        // Counts every other access point whose channel range overlaps the connected one's; this
        // count is logged as interference and sent as the last value.
        for (ScanResult res : result) {
          if (res.BSSID.equals(wifiDetail.getBssid())) {
            continue;
          }
          if (intersect(wifiDetail.getRangeList(),
              WifiDetail.GetWifiRangeListByScanResult(res))) {
            count += 1;
          }
        }
        GPMLogger.d("wifi interference " + count);
        GPMNativeHelper.postWifiInfo(wifiDetail.getGateIp(),
            wifiDetail.getWiFiBand().ordinal(),
            wifiDetail.getSpeed(), wifiDetail.getLevel(),
            wifiDetail.getWiFiWidth().getFrequencyWidth(), count);


      } catch (Exception e) {
        // Any failure, including a missing helper class or method, drops this report without
        // logging.
        return;
      }

    }
  };

  public WifiScanner(Context context, APMCCStrategy strategy) {
    mContext = context;
    mWifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
    // The interval is in seconds, because ScanWifi compares it with the clock divided by 1000; 0
    // disables scanning.
    mScanInterval = strategy.getWifiScanInterval();

    IntentFilter filter = new IntentFilter();
    filter.addAction(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION);
    mContext.registerReceiver(wifiScanReceiver, filter);
  }


  private boolean IsConnectWifi() {
    try {
      ConnectivityManager connManager = (ConnectivityManager)
          mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connManager == null) {
        return false;
      }
      NetworkInfo wifiInfo = connManager
          .getNetworkInfo(ConnectivityManager.TYPE_WIFI);
      return wifiInfo != null && wifiInfo.isConnectedOrConnecting();
    } catch (Exception e) {
      GPMLogger.i(e.getMessage());
    }
    return false;
  }

  public void ScanWifi() {
    // With mLastScanTime starting at 0, the first call always passes the interval check; e.g.,
    // interval 30, last scan at 1000 s, call at 1020 s: 1020 < 1030, so the call is rejected.
    if (mWifiManager == null || mScanInterval == 0) {
      return;
    }
    // Need to have a wifi connection internal.
    if (!IsConnectWifi()) {
      GPMLogger.i("Can not scan wifi info, no connect");
      return;
    }


    long curTime = System.currentTimeMillis() / 1000;
    if (curTime < (mLastScanTime + mScanInterval)) {
      GPMLogger.i("Failed to scan wifi info, too often");
      return;
    }

    WifiInfo wifiInfo;
    try {
      wifiInfo = mWifiManager.getConnectionInfo();
    } catch (Exception e) {
      GPMLogger.d(e.getMessage());
      wifiInfo = null;
    }

    if (wifiInfo == null) {
      return;
    }
    final WifiInfo currentWifiInfo = wifiInfo;
    // scan the aps asynchronously.
    mDuringScan = true;
    // The timestamp is taken before the scan starts, so a request that later fails still counts
    // against the interval.
    mLastScanTime = curTime;
    GPMLogger.d("scan wifi");
    boolean result;
    try {
      Class<?> classType = Class.forName("com.tencent.gcloud.gpm.apm.WifiHelper");
      Method method = classType.getMethod("startScanByJar", WifiManager.class);
      result = (boolean) method.invoke(null, mWifiManager);
    } catch (Exception e) {
      return;
    }
    // A rejected scan request is only logged; the subnet host scan below is still queued.
    if (!result) {
      try {
        GPMLogger.i("failed to scan wifi");
      } catch (Exception e) {
        GPMLogger.w("scan wifi " + e.getMessage());
      }

    }

    //scan all the connected host in this wifi area.
    mSingleThreadPool.execute(new Runnable() {
      public void run() {
        try {
          // The address string feeds the netmask fallback, and the Integer form, the same address
          // as a big-endian int, becomes WifiHostTask's first argument.
          final String currentIpAddress = getInternalWifiIpAddress(
              currentWifiInfo.getIpAddress(), String.class);
          final Integer currentNetworkPrefixLength = getInternalWifiIpAddress(
              currentWifiInfo.getIpAddress(), Integer.class);
          final int subnet = getInternalWifiSubnet(currentIpAddress);

          final int initiatePort = currentNetworkPrefixLength;
          WifiHostTask task = new WifiHostTask(initiatePort, subnet);
          task.ExecuteScan();

        } catch (Exception e) {
          return;
        }

      }

    });

  }

  // Compares the first range of s1 against the first range of s2 only.
  private boolean intersect(List<Pair<Integer, Integer>> s1,
      List<Pair<Integer, Integer>> s2) {
    for (Pair<Integer, Integer> m : s1) {
      int m1 = m.first;
      int m2 = m.second;
      for (Pair<Integer, Integer> n : s2) {
        int n1 = n.first;
        int n2 = n.second;
        // Ranges overlap strictly: (2400,2420) vs (2410,2430) gives 2420 > 2410, true; (2400,2420)
        // vs (2420,2440) gives false; (2430,2450) vs (2410,2440) gives 2430 < 2440, true. An empty
        // list on either side gives false.
        if (m1 <= n1) {
          return m2 > n1;
        }
        return m1 < n2;
      }
    }
    return false;
  }

  private int getInternalWifiSubnet(String address) {
    DhcpInfo addr = mWifiManager.getDhcpInfo();
    if (addr == null) {
      return 0;
    }
    // In Android devices, getDhcpInfo only works fine with ipv4.
    int netmask = Integer.bitCount(addr.netmask);

    // Fall back to the interface prefix length when the netmask looks invalid.
    if (netmask < 4 || netmask > 32) {
      try {
        final InetAddress inetAddress = InetAddress.getByName(address);
        final NetworkInterface networkInterface = NetworkInterface
            .getByInetAddress(inetAddress);
        if (networkInterface == null) {
          return 0;
        }
        for (InterfaceAddress address2 : networkInterface
            .getInterfaceAddresses()) {
          if (inetAddress != null
              && inetAddress.equals(address2.getAddress())) {
            return address2.getNetworkPrefixLength();
          }
        }
      } catch (SocketException | UnknownHostException e) {  // NOSONAR
      }
    }
    return netmask;
  }

  private <T> T getInternalWifiIpAddress(final int ipAddr, Class<T> asType)
      throws UnknownHostException, Exception {
    int anIpAddr = ipAddr;
    // WifiInfo.getIpAddress puts the first octet in the lowest byte, so on little-endian devices
    // the bytes are reversed to put it first, as getByAddress expects.
    if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN)) {
      anIpAddr = Integer.reverseBytes(anIpAddr);
    }
    byte[] bytes = BigInteger.valueOf(anIpAddr).toByteArray();

    // The type token picks the result: String.class returns the dotted address, and anything else
    // returns the address bytes as a signed big-endian int.
    if (asType.isInstance("")) {
      InetAddress inetAddress = InetAddress.getByAddress(bytes);
      return asType.cast(inetAddress.getHostAddress());
    } else {
      return asType.cast(new BigInteger(InetAddress.getByAddress(bytes)
          .getAddress()).intValue());
    }
  }

  @Override
  public void backgroud() {
    this.mIsForeground = false;

  }

  @Override
  public void foreground() {
    this.mIsForeground = true;
  }

  @Override
  public void onDestroy() {
    // unregisterReceiver throws if the receiver is not registered, for example on a second
    // destroy, so the error is logged rather than propagated.
    if (mContext != null && wifiScanReceiver != null) {
      try {
        mContext.unregisterReceiver(wifiScanReceiver);
      } catch (Exception e) {
        GPMLogger.e("unregister error: "+e.getMessage());
      }
    }
  }
}
