/*
 * Measures round-trip latency to up to five hosts in the background and reports the latest values
 * through a callback at a fixed period. start validates the parameters through init and then
 * launches one reporter thread, which starts one DetectRtt probe thread per host. A probe uses UDP
 * echo timing when its entry has a port, and the native ping otherwise. Probes write samples into
 * dateInfoMap and the reporter reads them each period. All loops run while isRunning holds and
 * their owning thread is still the current monitorThread, so stop or a newer start ends them at
 * their next check.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

public class NetLatencyMonitor {
    private static final String tag = "TGPATask";
    // ping频率
    private int mFreq = 1000;

    /**
     * Compared by identity in every loop: the reporter checks itself against it, and probes check
     * the owner they captured, so replacing it retires the older threads.
     */
    private volatile Thread monitorThread;
    private VmpCallback mCallback;
    private List<String> mIpList = new ArrayList<>();
    /**
     * Payload sent by each probe: a zero-filled buffer of the requested size, replaced by the
     * content parameter when one is given.
     */
    private byte[] contentBytes;

    private boolean hasInit = false;
    private boolean isRunning = false;
    /**
     * Used both as the UDP receive timeout in milliseconds and as the timeout argument of the
     * native ping.
     */
    private int mTimeout = 600;

    /**
     * Holds the latest sample for each ipList entry, keyed by the entry exactly as given.
     */
    private HashMap<String, ReportData> dateInfoMap = new HashMap<>();

    /**
     * Holder class, so the singleton is built lazily and once by the class loader.
     */
    private static class NetLatencyMonitorInstance {
        private static final NetLatencyMonitor INSTANCE = new NetLatencyMonitor();
    }

    private NetLatencyMonitor() {

    }

    public static NetLatencyMonitor getInstance() {
        return NetLatencyMonitorInstance.INSTANCE;
    }

    /**
     * Returns 1 while running or on bad parameters, 2 for more than five hosts, -1 for a null
     * callback, 0 on success. For example, freq 50 becomes 1000 and size 1500 becomes 32.
     */
    private int init(LocalTaskParam taskParam, VmpCallback callback) {

        if (isRunning) {
            LogUtil.e(tag, "please stop monitor");
            return 1;
        }
        try {
            // A missing freq or size makes parseInt throw, which the catch turns into return code
            // 1.
            int freq = Integer.parseInt(taskParam.param.get("freq"));
            int size = Integer.parseInt(taskParam.param.get("size"));
            mFreq = freq < 100 ? 1000 : freq;
            // 包大小限制16～1400，超出则用32
            size = size < 16 || size > 1400 ? 32 : size;
            contentBytes = new byte[size];

        } catch (Exception e) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }
        if (!taskParam.param.containsKey("ipList")) {
            LogUtil.e(tag, "invalid param");
            return 1;
        }

        // Content, when present, takes the place of the size-based buffer. Content after the fixed
        // seven-character prefix is converted by NetUtil instead of taken as raw bytes.
        if (taskParam.param.containsKey("content")) {
            if (taskParam.param.get("content").startsWith("*#9527#") && taskParam.param.get("content").length() > 7) {
                contentBytes = NetUtil.generateBytesFromString(taskParam.param.get("content").substring(7));
            } else {
                contentBytes = taskParam.param.get("content").getBytes();
            }
        }
        String[] ips = taskParam.param.get("ipList").split(";");

        mIpList.clear();
        for (String ip : ips) {
            // Only entries longer than seven characters are kept, so an empty piece left by a
            // trailing semicolon is dropped.
            if (ip.length() > 7) {
                mIpList.add(ip);
            }
        }

        // The limit is checked after filtering and after mIpList has already been refilled, and
        // the monitor is not started.
        if (mIpList.size() > 5) {
            return 2;
        }
        if (callback == null) {
            LogUtil.e(tag, "callback is null ");
            return -1;
        }

        mCallback = callback;
        hasInit = true;
        return 0;
    }

    /**
     * Passes any nonzero code from init back to the caller without starting threads.
     */
    public int start(LocalTaskParam taskParam, VmpCallback callback) {
        int res = init(taskParam, callback);
        if (res != 0) {
            return res;
        }

        // Only one reporter thread runs at a time; a stopped one still winding down is replaced by
        // the new thread and its loops exit.
        if (monitorThread == null || !monitorThread.isAlive() || !isRunning) {
            monitorThread = new Thread(new Runnable() {
                @Override
                public void run() {
                    for (int i = 0; i < mIpList.size(); i++) {
                        String host = mIpList.get(i).split(":")[0];
                        String port = mIpList.get(i).split(":").length > 1 ? mIpList.get(i).split(":")[1] : "";
                        // The ReportData is stored before its probe starts, so the probe's map
                        // lookup finds an entry.
                        dateInfoMap.put(mIpList.get(i), new ReportData(host));
                        new Thread(new DetectRtt(host, port)).start();
                    }
                    // Sized once; reported in list order, for example "[23, -1]" for two hosts.
                    long[] netLatency = new long[mIpList.size()];
                    while (isRunning && monitorThread == Thread.currentThread()) {
                        try {
                            Thread.sleep(mFreq);
                            for (int i = 0; i < mIpList.size(); i++) {
                                // getRtt yields -1 when the last sample is older than one period.
                                netLatency[i] = dateInfoMap.get(mIpList.get(i)).getRtt();
                            }
                            if (mCallback != null) {
                                mCallback.notifySystemInfo(Arrays.toString(netLatency));
                            }
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                        }
                    }
                }

            });
            // Set before start so the new thread's loop condition sees true.
            isRunning = true;
            monitorThread.start();
        }
        return 0;
    }

    /**
     * Only clears the flag; each thread exits at its next loop check, after its current sleep or
     * probe.
     */
    public int stop() {
        isRunning = false;
        return 0;
    }

    /**
     * Shared between one probe, which writes it, and the reporter, which reads it.
     */
    private class ReportData {
        private String ip;
        private long rtt;
        private long dataTime;


        public ReportData(String ip) {
            this.ip = ip;
        }

        public void refreshRttInfo(long rtt) {
            this.dataTime = System.currentTimeMillis();
            this.rtt = rtt;
        }

        public long getRtt() {
            // With mFreq 1000 and a sample taken at 5000, a read at 5800 returns the rtt and a
            // read at 6100 returns -1.
            if (dataTime + mFreq >= System.currentTimeMillis()) {
                return rtt;
            } else {
                return -1;
            }
        }
    }

    private class DetectRtt implements Runnable {
        private String host = "";
        private String port = "";
        private String mapIndex = "";
        private String ip = "";
        /**
         * Captured at construction, so it is the reporter thread that created this probe.
         */
        private final Thread owner = Thread.currentThread();

        DetectRtt(String host, String port) {
            this.host = host;
            this.port = port;
            // A port longer than one character gives the key "host:port", matching the ipList
            // entry; otherwise the key is the bare host.
            if (port != null && port.length() > 1) {
                this.mapIndex = String.format("%s:%s", this.host, this.port);
            } else {
                this.mapIndex = this.host;
            }

        }

        @Override
        public void run() {
            long startTime, endTime, timeEla;
            DatagramSocket socket = null;
            try {
                // The name is resolved once, before the probe loop.
                ip = InetAddress.getByName(host).getHostAddress();
                // 有端口时用UDP包测量，否则用ping
                if (port != null && port.length() > 1) {
                    InetSocketAddress inetSocketAddress = new InetSocketAddress(ip, Integer.parseInt(port));
                    byte[] recBytes = new byte[1024];
                    // 生成消息包
                    if (contentBytes.length == 0) {
                        LogUtil.e(tag, "contentBytes generate error");
                    }
                    DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
                    DatagramPacket recPacket = new DatagramPacket(recBytes, recBytes.length);

                    socket = new DatagramSocket();
                    // 超时时间
                    socket.setSoTimeout(mTimeout);

                    while (isRunning && monitorThread == owner) {
                        startTime = System.currentTimeMillis();
                        try {
                            // Connects once; a socket replaced after a failure is connected again
                            // on the next pass.
                            if (!socket.isConnected()) {
                                socket.connect(inetSocketAddress);
                            }
                            socket.send(sendPacket);
                            // Blocks up to mTimeout; a timeout throws and is handled by the catch
                            // below.
                            socket.receive(recPacket);
                            endTime = System.currentTimeMillis();

                            // The recorded rtt is wall-clock milliseconds from before the send to
                            // after the receive.
                            dateInfoMap.get(mapIndex).refreshRttInfo(endTime - startTime);
                        } catch (Exception e) {
                            LogUtil.e(tag, "Exception:" + e.toString());
                            endTime = System.currentTimeMillis();

                            // After any failure the socket is closed and a fresh one is made, so
                            // the next pass starts from a clean socket.
                            if (!socket.isClosed()) {
                                socket.close();
                            }
                            socket = new DatagramSocket();
                            socket.setSoTimeout(mTimeout);
                        }
                        // Keeps one probe per period: with mFreq 1000 and a probe that timed out
                        // after 600 ms, it sleeps 400 ms.
                        timeEla = mFreq - (endTime - startTime);
                        if (timeEla > 1) {
                            Thread.sleep(timeEla);
                        }
                    }
                    if (!socket.isClosed()) {
                        socket.close();
                    }

                } else {
                    while (isRunning && monitorThread == owner) {
                        startTime = System.currentTimeMillis();
                        // 发包个数，包间隔，超时时间
                        String ret = NativeManager.getInstance().ping(ip, contentBytes, 1, 50, mTimeout);
                        // A null or empty result, or "-1.000", counts as a failed ping.
                        if (ret != null && ret.length() >= 1 && ret.compareToIgnoreCase("-1.000") != 0) {
                            try {
                                // 截取int位
                                ret = ret.replaceAll(";", "");
                                String[] items = ret.split("\\.");
                                ret = items[0];
                                dateInfoMap.get(mapIndex).refreshRttInfo(Long.parseLong(ret));
                            } catch (Exception e) {
                                // An unparsable result is stored as -1, the same value the
                                // reporter shows for a stale sample.
                                dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                            }
                        } else {
                            dateInfoMap.get(mapIndex).refreshRttInfo(-1);
                        }

                        timeEla = mFreq - (System.currentTimeMillis() - startTime);
                        if (timeEla > 1) {
                            Thread.sleep(timeEla);
                        }
                    }
                }
            } catch (Exception e) {
                LogUtil.e(tag, "Exception:" + e.toString());
            } finally {
                // Closes the socket on the paths where the loop left through an exception.
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }
    }
}
