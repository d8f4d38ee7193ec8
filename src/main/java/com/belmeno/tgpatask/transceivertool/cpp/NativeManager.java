/*
 * Wraps a native network-probing library for ping, multi-socket ping, loss ping, traceroute and
 * continuous ping. A static initializer loads the library once per class load, trying one library
 * name and then another, and records whether either loaded. Every public probe checks that flag
 * first and returns an empty string or false when it is off. The query wrappers choose the address
 * family from the address text and turn any failure of the native call into an empty string.
 * Instances come from a lazily created singleton.
 */
package com.belmeno.tgpatask.transceivertool.cpp;

import com.belmeno.tgpatask.transceivertool.util.LogUtil;

public class NativeManager {
    public final static int IPV4 = 0;
    public final static int IPV6 = 1;

    private static NativeManager instance;
    /**
     * Written only by the static initializer and true when either library loaded; when false,
     * every public method returns its default without touching native code.
     */
    private static boolean transceiverLibAvailable;

    static {
        // The second library is tried only when the first fails to link. If both fail, the flag
        // stays false and no error leaves the initializer, so the class still loads.
        try {
            System.loadLibrary("transceiver");
            transceiverLibAvailable = true;
            LogUtil.i("TGPATask", "load transceiver so success");
        } catch (UnsatisfiedLinkError transceiverLibException) {
            LogUtil.d("TGPATask", "load transceiver so failed, try to load gcloudcore");
            try {
                System.loadLibrary("gcloudcore");
                transceiverLibAvailable = true;
                LogUtil.i("TGPATask", "load gcloudcore so success");
            } catch (UnsatisfiedLinkError gcloudcoreLibException) {
                LogUtil.e("TGPATask", String.format("load gcloudcore so failed:%s", gcloudcoreLibException.toString()));
                transceiverLibAvailable = false;
            }
        }
        instance = null;
    }

    native public String getKey();

    public static NativeManager getInstance() {
        if (instance == null) {
            instance = new NativeManager();
        }
        return instance;
    }

    private NativeManager() {
    }

    public String ping(String ipAddr, byte[] ipByte, int pktSize, int pktCount, int interval) {
        return ping(ipAddr, ipByte, pktSize, pktCount, interval, -1);
    }

    /**
     * @param ipByte   ip的二进制数据
     * @param pktSize  Ping包大小
     * @param pktCount Ping包数
     * @param interval Ping包间隔
     * @param timeout  Ping包超时时间
     * @return Ping包结果
     */
    public String ping(String ipAddr, byte[] ipByte, int pktSize, int pktCount, int interval, int timeout) {
        String callResult = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return callResult;
        }

        // Catching Throwable rather than Exception means even an Error from the native call, such
        // as an unbound native method, ends in the empty string instead of reaching the caller.
        try {
            callResult = runPing(ipAddr.contains(".") ? IPV4 : IPV6, ipAddr, ipByte, pktSize, pktCount, interval, timeout);
        } catch (Throwable e) {
        }
        return callResult;
    }

    public String multiSocketPing(String ipAddr, byte[] ipByte, int pktSize, int pktCount, int interval) {
        String callResult = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return callResult;
        }

        try {
            callResult = runMultiSocketPing(ipAddr.contains(".") ? IPV4 : IPV6, ipAddr, ipByte, pktSize, pktCount, interval);
        } catch (Throwable e) {
        }
        return callResult;
    }

    /**
     * @param ipByte   ip的二进制数据
     * @param pktSize  Ping包大小
     * @param pktCount Ping包数
     * @param interval Ping包间隔
     * @return Ping包结果
     */
    public String lossPing(String ipAddr, byte[] ipByte, int pktSize, int pktCount, int interval) {
        String callResult = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return callResult;
        }

        try {
            callResult = runLossPing(ipAddr.contains(".") ? IPV4 : IPV6, ipAddr, ipByte, pktSize, pktCount, interval);
        } catch (Throwable e) {

        }
        return callResult;
    }

    /**
     * @param ipByte  ip的二进制数据
     * @param pktSize Ping包大小
     * @param timeout Ping包超时时间
     * @param maxTTL  最大Ping包的TTL
     * @return route
     */
    public String tracert(String ipAddr, byte[] ipByte, int pktSize, int timeout, int interval, int maxTTL) {
        String callResult = "";
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return callResult;
        }

        try {
            // All the int arguments pass by position in the order timeout, interval, maxTTL,
            // matching runTracert, so swapping two of them would still compile.
            callResult = runTracert(ipAddr.contains(".") ? IPV4 : IPV6, ipAddr, ipByte, pktSize, timeout, interval, maxTTL);
        } catch (Throwable e) {

        }
        return callResult;
    }

    /**
     * Starts a continuing ping that reports through callback and returns the native side's boolean
     * answer. removePing is keyed by the address string alone.
     */
    public boolean addPing(String ipAddr, byte[] ipByte, int pktSize, int interval, NativeCallback callback) {
        boolean callResult = false;
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return callResult;
        }

        // Only Exception is caught here, so an Error from the native call reaches the caller,
        // unlike in the string wrappers. A null address still yields false.
        try {
            callResult = runContinuePing(ipAddr.contains(".") ? IPV4 : IPV6, ipAddr, ipByte, pktSize, interval, callback);
        } catch (Exception e) {
        }
        return callResult;
    }

    public void removePing(String ipAddr) {
        if (!transceiverLibAvailable) {
            LogUtil.i("ENQSDK", "transceiverlib not available");
            return;
        }

        // There is no try block, so anything the native stop call throws reaches the caller.
        stopContinuePing(ipAddr);
    }

    private native int createICMPSock(int isV6);

    private native boolean closeICMPSock(int fd);

    /**
     * The parameter named isV6 receives the IPV4 (0) or IPV6 (1) constant chosen by the public
     * wrappers.
     */
    private native String runPing(int isV6, String ipAddr, byte[] bytes, int pktSize, int pktCount, int interval,
                                  int timeout);

    private native String runMultiSocketPing(int isV6, String ipAddr, byte[] bytes, int pktSize, int pktCount, int interval);

    private native String runLossPing(int isV6, String ipAddr, byte[] bytes, int pktSize, int pktCount, int interval);

    private native String runTracert(int isV6, String ipAddr, byte[] bytes, int pktSize, int timeout, int interval,
                                     int maxTTL);

    private native boolean runContinuePing(int isV6, String ipAddr, byte[] ip_ptr, int dataLen, int loopInterval,
                                           NativeCallback callback);

    private native void stopContinuePing(String ipAddr);
}
