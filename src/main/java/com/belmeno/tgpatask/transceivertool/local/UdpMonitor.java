/*
 * Runs a repeating UDP round-trip probe against one host and port and hands each round's
 * statistics to a callback as JSON. A single shared instance first checks the task's string
 * parameters and copies them into its own fields. Then start launches a worker thread whose
 * runnable reads those fields on every round. A later start or a stop clears the old runnable's
 * running flag and interrupts its thread. When the worker leaves its loop, the finally block
 * reports its outcome code and total run time through ReportBase.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.NetUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

public class UdpMonitor {
    private static final String TAG = "TGPATask_UdpMonitor";
    /**
     * Host and port are written by checkParam and read by the worker thread on each run. They keep
     * their last accepted values between tasks because the instance is shared.
     */
    String mHost;
    int mPort = 80;
    int mLocalPort = 0;
    String mLocalIP;
    /**
     * Packets sent per round. checkParam sets it to 1 when the task gives no count, so the default
     * of 2 here is never used once a task has been checked.
     */
    int mCount = 2;
    private VmpCallback mCallback;
    /**
     * Receive timeout in milliseconds, passed to setSoTimeout.
     */
    private int mTimeout = 600;
    /**
     * Pause in milliseconds after each round's callback, before the next round starts.
     */
    private int mFreq = 1000;
    /**
     * Pause in milliseconds before every send within a round.
     */
    private int mInterval = 10;
    private byte[] contentBytes;
    private UdpDetectRtt mUdpRttRunable = null;
    private Thread mUdpMonitorThread = null;

    /**
     * The JVM creates INSTANCE once, the first time getInstance touches this holder class.
     */
    private static class UdpMonitorInstance {
        private static final UdpMonitor INSTANCE = new UdpMonitor();
    }

    private UdpMonitor() {
    }

    public static UdpMonitor getInstance() {
        return UdpMonitorInstance.INSTANCE;
    }

    /**
     * check params
     */
    private int checkParam(HashMap<String, String> param) {
        // Returns the code of the first failed check. Host, port, count and content are required.
        // Bad freq, timeout and interval values are ignored and leave earlier settings in place.
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        // The host must have at least 4 characters. mHost is assigned only after this check
        // passes.
        if (param.get("host") == null || param.get("host").length() < 4) {
            LogUtil.e(TAG, "invalid host");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        mHost = param.get("host");
        try {
            // A missing port makes Integer.parseInt receive null and throw, so that case also ends
            // in the invalid-port catch.
            int portNum = Integer.parseInt(param.get("port"));
            if (portNum > 65535 || portNum < 1) {
                LogUtil.e(TAG, "invalid port");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mPort = portNum;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid port");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        try {
            // A missing count is written back into the caller's map as "1", so the task's
            // parameter map changes.
            if(!param.containsKey("count")) {
                param.put("count", "1");
            }
            int count = Integer.parseInt(param.get("count"));
            if (count > 200 || count < 1) {
                LogUtil.e(TAG, "invalid count");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            mCount = count;
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid count");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        try {
            if(!param.containsKey("freq")) {
                param.put("freq", "1000");
            }
            int freq = Integer.parseInt(param.get("freq"));
            // A freq outside 100 to 5000 keeps the current mFreq. That is 1000 at first, or
            // whatever an earlier task set.
            if (freq > 5000 || freq < 100) {
            } else {
                mFreq = freq;
            }
        } catch (Exception e) {
            LogUtil.e(TAG, "invalid freq");
            e.printStackTrace();
        }
        try {
            // A missing timeout makes parseInt throw, which keeps the previous mTimeout. A given
            // value outside 10 to 2999 becomes 1500. For example, "5000" gives 1500 and "200"
            // gives 200.
            int timeout = Integer.parseInt(param.get("timeout"));
            if (timeout < 3000 && timeout >= 10) {
                mTimeout = timeout;
            } else {
                mTimeout = 1500;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            // The interval is accepted only from 2 to 1000. Anything else, including a missing
            // key, keeps the previous value.
            int interval = Integer.parseInt(param.get("interval"));
            if (interval <= 1000 && interval > 1) {
                mInterval = interval;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            String hexContent = param.get("content");
            // The content string must hold 2 to 60000 characters.
            if (hexContent == null || hexContent.length() < 2 || hexContent.length() > 60000) {
                LogUtil.e(TAG, "invalid content");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
            // Content that starts with this seven-character marker and has more after it is
            // converted by NetUtil.generateBytesFromString. Other content is sent as the string's
            // bytes in the platform default charset.
            if(hexContent.startsWith("*#9527#") && hexContent.length() > 7) {
                contentBytes = NetUtil.generateBytesFromString(hexContent.substring(7));
            } else {
                contentBytes = hexContent.getBytes();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ErrorCode.SUCCESS.getKey();
    }

    public int start(LocalTaskParam taskParam, VmpCallback callback) {

        // The checked values land in the shared fields before the callback is checked. So a null
        // callback still leaves the new host, port and timing in place.
        int checkResult = checkParam(taskParam.param);
        if (checkResult != ErrorCode.SUCCESS.getKey()) {
            return checkResult;
        }
        if (callback == null) {
            LogUtil.e(TAG, "callback is null ");
            return ErrorCode.NO_CALLBACK.getKey();
        } else {
            mCallback = callback;
        }

        // Clearing the flag and interrupting the thread asks the old worker to leave its loop.
        // Neither step waits for that worker to finish.
        if (mUdpRttRunable != null ) {
            mUdpRttRunable.mIsRunning = false;
        }
        if (mUdpMonitorThread != null) {
            LogUtil.e(TAG, "udp monitor is running, now stop the old thread first!");
            mUdpMonitorThread.interrupt();
        }
        // must do stop first
        mUdpRttRunable = new UdpDetectRtt(taskParam);
        mUdpMonitorThread = new Thread(mUdpRttRunable);
        mUdpMonitorThread.start();
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Always returns 0. With nothing running it changes nothing.
     */
    public int stop() {
        if(mUdpRttRunable != null) {
            mUdpRttRunable.mIsRunning = false;
            mUdpRttRunable = null;
        }
        if(mUdpMonitorThread != null) {
            mUdpMonitorThread.interrupt();
            mUdpMonitorThread = null;
        }
        return 0;
    }


    /**
     * Each run builds one socket, repeats probe rounds until it is stopped, and reports once at
     * the end.
     */
    private class UdpDetectRtt implements Runnable {
        public boolean mIsRunning = true;
        /**
         * These three objects are reused across rounds. Each round overwrites the same keys before
         * the JSON is serialized.
         */
        JSONObject mJsonData = new JSONObject();
        JSONObject mDetailData = new JSONObject();
        JSONObject mCallbackData = new JSONObject();
        private LocalTaskParam rawData;
        private long mStartTime;
        /**
         * These stay at success and "ok" during the rounds. They change only when the loop ends by
         * an exception, and reportData2Cloud then reads them.
         */
        int resCode = ErrorCode.SUCCESS.getKey();
        String resMsg = "ok";

        public UdpDetectRtt(LocalTaskParam param) {
            rawData = param;
        }

        @Override
        public void run() {
            DatagramSocket skt = null;
            try {
                mStartTime = System.currentTimeMillis();
                // The send packet is built once from contentBytes. Replies land in a 1024-byte
                // buffer, so the datagram socket drops any bytes beyond that.
                DatagramPacket dp = new DatagramPacket(contentBytes, contentBytes.length);
                byte recv_byte[] = new byte[1024];
                DatagramPacket receive = new DatagramPacket(recv_byte, recv_byte.length);
                skt = new DatagramSocket();
                InetSocketAddress remoteAddress = new InetSocketAddress(mHost, mPort);
                skt.setSoTimeout(mTimeout);
                while (mIsRunning && !Thread.currentThread().isInterrupted()) {
                    // A fresh array each round. A slot left at 0 marks a packet with no usable
                    // reply.
                    long[] delay_rtt = new long[mCount];
                    long start = 0;
                    String localIP = null;
                    String localPort = null;
                    try {
                        // The socket connects once and later rounds reuse the connection.
                        if (!skt.isConnected()) {
                            skt.connect(remoteAddress);
                        }
                        for (int i = 0; i < mCount; i++) {
                            Thread.sleep(mInterval);
                            skt.send(dp);
                            // Timing starts only after send returns, so each slot measures the
                            // wait for the reply.
                            start = System.currentTimeMillis();
                            try {
                                skt.receive(receive);
                            } catch (SocketTimeoutException e) {
                                LogUtil.e(TAG, "receive timeout:" + e.toString());
                                // Continuing skips the RTT assignment, so a timed-out packet keeps
                                // a 0 slot.
                                continue;
                            }
                            String recString = new String(receive.getData(), 0, receive.getLength());
                            // The reply text is split on ':'. The last reply with at least two
                            // parts supplies local_ip and local_port. If no reply has two parts,
                            // both stay null.
                            String tmpInfo[] = recString.split(":");
                            if(tmpInfo.length >= 2) {
                                localIP = tmpInfo[0];
                                localPort = tmpInfo[1];
                            }
                            delay_rtt[i] = System.currentTimeMillis() - start;
                        }
                    } catch (IOException e) {
                        LogUtil.e(TAG, "send/receive IO ERROR:" + e.toString());
                    } catch (Throwable e) {
                        LogUtil.e(TAG, "send/receive ERROR:" + e.toString());
                    }

                    //feedback
                    try {
                        int avgRttRaw=0;
                        float avgRtt;
                        int maxRtt = 0;
                        int minRtt = 0;
                        int sendPkg;
                        int receivePkg =0;
                        int lossRate;

                        StringBuilder rawInfo = new StringBuilder();
                        boolean firstData = true;
                        for (int i = 0; i < delay_rtt.length; i++) {
                            int data = (int)delay_rtt[i];
                            if(firstData) {
                                firstData = false;
                                rawInfo.append(data);
                            } else {
                                rawInfo.append(" ").append(data);
                            }

                            // An RTT of 0 counts as a lost packet, so a reply that arrives within
                            // the same millisecond is counted as lost. A reply that times out
                            // also leaves its slot at 0.
                            if (data != 0) {
                                receivePkg++;
                            }

                            // minRtt == 0 stands for "not set yet", and zero slots are skipped
                            // for the minimum. For example, slots [5, 0, 3] give min
                            // 3, max 5 and avg 8/2 = 4.000.
                            if(data != 0 && (minRtt > data || minRtt == 0)) {
                                minRtt = data;
                            }
                            if(maxRtt < data) {
                                maxRtt = data;
                            }
                            avgRttRaw+=data;
                        }
                        if(receivePkg != 0) {
                            avgRtt = (float)avgRttRaw / receivePkg;
                        } else {
                            avgRtt = 0;
                        }
                        sendPkg = mCount;
                        // Integer division truncates the loss. For example, 2 replies out of 3
                        // sent gives (1*100)/3 = 33.
                        lossRate = mCount != 0 ? (mCount - receivePkg) * 100 / mCount : 0;
                        if(mCallback != null) {
                            mCallbackData.put("ip", mHost);
                            mCallbackData.put("raw_info", rawInfo.toString());
                            mCallbackData.put("local_ip", localIP);
                            mCallbackData.put("local_port", localPort);
                            mCallbackData.put("min_rtt", String.valueOf(minRtt));
                            mCallbackData.put("max_rtt", String.valueOf(maxRtt));
                            // Locale.ENGLISH keeps the decimal separator as a point whatever the
                            // device locale is.
                            mCallbackData.put("avg_rtt", String.format(Locale.ENGLISH,"%.3f", avgRtt));
                            mCallbackData.put("pkg_loss_rate", String.valueOf(lossRate));
                            mCallbackData.put("send_pkg", String.valueOf(sendPkg));
                            mCallbackData.put("rece_pkg", String.valueOf(receivePkg));

                            mDetailData.put("code", resCode);
                            mDetailData.put("msg", resMsg);
                            mDetailData.put("data", mCallbackData);
                            mDetailData.put("param", LocalTaskParam.generateJsonStr(rawData));
                            mDetailData.put("cmd", rawData.cmd);
                            mDetailData.put("type", rawData.type);
                            mJsonData.put("localTaskApi", mDetailData);
                            mCallback.notifySystemInfo(mJsonData.toString());
                        }
                    } catch (Exception e) {
                        LogUtil.e(TAG, "callback data parse ERROR:" + e.toString());
                    }

                    // An interrupt during this sleep throws InterruptedException, which leaves the
                    // loop for the outer handler.
                    Thread.sleep(mFreq);
                }

            } catch (InterruptedException e) {
                // An interrupt counts as a normal stop, so the report carries the success code.
                resCode = ErrorCode.SUCCESS.getKey();
                resMsg = "Game stop udp detect, interrupt the monitor!";
                LogUtil.e(TAG, String.format("Exception:%s , %s", e.toString(), resMsg));
            } catch (Throwable e) {
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                resMsg = e.toString();
                LogUtil.e(TAG, String.format("Exception:%s", e.toString()));
            } finally {
                // Reporting runs on every exit path, before the socket is closed.
                reportData2Cloud();
                try {
                    if (skt != null) {
                        skt.close();
                    }
                } catch (Throwable e) {
                }
            }
        }

        private void reportData2Cloud() {
            try {
                JSONObject jsonData = new JSONObject();
                JSONObject detailJson = new JSONObject();
                detailJson.put("code", resCode);
                detailJson.put("msg", resMsg);
                jsonData.put("localTaskApi", detailJson);
                // mStartTime is set when run begins, so this covers the whole monitoring session,
                // not one round.
                long executeTime = System.currentTimeMillis() - mStartTime;
                HashMap<String, String> internalParams = new HashMap<>();
                // The type is fixed here, whereas the per-round callbacks carry rawData.type.
                internalParams.put("type",  "localMonitor");
                internalParams.put("cmd", rawData.cmd);
                internalParams.put("name", rawData.name);
                internalParams.put("param", LocalTaskParam.generateJsonStr(rawData));
                internalParams.put("invokeCode", "");
                internalParams.put("executeCode", String.valueOf(resCode));
                internalParams.put("executeTime", String.valueOf(executeTime));
                ReportBase.report("localTaskApi", internalParams);
            } catch (Exception e) {
                LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                e.printStackTrace();
            }
        }
    }
}
