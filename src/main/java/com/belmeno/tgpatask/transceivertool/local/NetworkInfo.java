/*
 * Measures network quality toward one host: round-trip delay and packet loss, either over UDP port
 * 40000 or through a native ping, plus downstream rate from a UDP service on port 41000 and
 * download bandwidth from an HTTP service on port 42000. Each start method resolves the host on
 * its own named worker thread and runs one private probe method, which writes its results into
 * instance fields. Each stop method clears that probe's run flag and interrupts its thread. The
 * static flags icmpAvailable and lossDetectAvailable choose the delay and loss paths. Callers poll
 * isFinishDetect, then read the averages or the formatted strings.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.transceivertool.cpp.NativeManager;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;

public class NetworkInfo {
    private String _ip = "";
    /**
     * Defaults are replaced by the constructor: _size is the rate request length, _count the
     * probes per phase, _duration the rate and download window in ms, and _sotimeout the per-probe
     * wait in ms.
     */
    private int _size = 32;
    private int _count = 16;
    private int _duration = 500;
    private int _sotimeout = 200;

    /**
     * Holds one entry per delay round: the measured ms, -1 for a timeout or failure, or -10 when
     * the native reply contains "-10".
     */
    private ArrayList<Integer> _delayList = new ArrayList<Integer>();
    /**
     * Set true when the delay thread ends, including when name resolution fails, and read by
     * isFinishDetect.
     */
    public boolean _delayDetectMainThreadFlag = false;
    public boolean _udpDetectLossThreadSendFlag = false;
    public boolean _udpDetectLossThreadRecvFlag = false;

    private String _clientIp = "";
    private String _realIp = "";

    /**
     * Loss counters, reset by startDelayDetect. On the UDP path the sender and receiver threads
     * increment them; on the native path they come from the ping reply.
     */
    private long detectSendNum = 0L;
    private long detectRecvNum = 0L;
    private long _rate = -1L;
    private  long _bandwidth = -1L;
    /**
     * Running totals in bytes and ms, updated only for packets or reads that arrive inside the
     * _duration window.
     */
    private long rateTotalNum = 0L;
    private long rateTotalTime = 0L;
    private long bandwidthTotalNum = 0L;
    private long bandwidthTotalTime = 0L;


    private Thread _detectNetThread;
    private Thread _detectRateThread;
    private Thread _detectBandwidthThread;
    private boolean delayCanRunable = true; //为false时就要中断运行
    private boolean rateCanRunable = true; //为false时就要中断运行
    private boolean bandwidthCanRunable = true; //为false时就要中断运行
    private final int DEFAULTRECEIVEBUFFERSIZE = 1024;
    private final int RATEPORT = 41000;
    private final int UDPPORT = 40000;
    private final int sendPkgInterval = 5;  //ms
    private final int receiveWaitTime = 3 * 1000;   //ms
    /**
     * Static, so every instance uses the same choice of native ping or UDP socket for delay and
     * loss.
     */
    public static boolean icmpAvailable;     // icmp是否可用
    public static boolean lossDetectAvailable;   //丢包检测是否可用

    /**
     * Fixed 24-byte payload sent as each delay and loss probe, both over UDP and through the
     * native ping.
     */
    private byte[] contentBytes = {
            0x9, 0x0, 0x9, 0x0, 0xa, 0x0, 0x0, 0x0,
            0xa, 0x0, 0x0, 0x0, 0x50, 0x10, 0x0, 0x0,
            0x0, 0x0, 0x0, 0x0, (byte)0x86, 0x47, (byte)0xf3, 0x13};


    public NetworkInfo(String ip, int size, int count, int duration, int sotimeout) {
        _ip = ip;
        _size = size;
        _count = count;
        _duration = duration;
        _sotimeout = sotimeout;
    }

    public String getIp() {
        return _ip;
    }

    public String getRealIp() {
        return _realIp;
    }

    public String getClientIp() {
        return _clientIp;
    }

    /**
     * Averages only positive entries, so -1, -10 and 0 ms rounds are skipped. For example, [20,
     * -1, 30] gives 50 / 2 = 25.0.
     */
    public float getAvgDelay() {
        int totalDelay = 0, n = 0;
        for (int delay: _delayList) {
            if (delay > 0)
            {
                totalDelay += delay;
                n++;
            }
        }
        // An empty list, or one with no positive entry, gives -1.
        if (totalDelay == 0)
        {
            return (float)-1;
        }
        return (n > 0) ? (float) totalDelay / n : (float) -1;
    }

    /**
     * Loss ratio is (sent - received) / sent. For example, 16 sent and 12 received give 0.25.
     * Returns -1 before any send, and also when received exceeds sent. That can happen if the
     * native reply lists more received values than the _count the send count is set to.
     */
    public float getAvgLoss() {
        if (detectSendNum > 0 && detectSendNum >= detectRecvNum)
        {
            return (float)((detectSendNum - detectRecvNum)) / detectSendNum;
        }
        else
        {
            LogUtil.i("TGPATask", String.format("[NetworkInfo.getAvgLoss] detectSendNum=%d,detectRecvNum=%d",detectSendNum,detectRecvNum));
            return (float) -1;
        }
    }

    /**
     * Converts bytes to kilobits (x8, /1024), then scales per ms to per second. For example,
     * 1,280,000 bytes in 500 ms gives 10,000 x 1000 / 500 = 20,000 Kbit/s.
     */
    public float getAvgBandwidth(){
        if(bandwidthTotalTime > 0){
            return (float)(bandwidthTotalNum * 8)/(1024) * 1000 /bandwidthTotalTime;//Kbits/s
        }
        else
        {
            LogUtil.i("TGPATask", String.format("[NetworkInfo.getAvgBandwidth] bandwidthTotalNum=%d,bandwidthTotalTime=%d",bandwidthTotalNum,bandwidthTotalTime));
            return (float)-1;
        }
    }

    /**
     * Resets the list, counters and flags before the thread starts, so a new run never mixes with
     * old results. Returns at once; completion is seen through isFinishDetect.
     */
    public void startDelayDetect() {
        final String threadName = String.format("transceiverDetectNetThread_%s", _ip);
        delayCanRunable = true;
        _delayDetectMainThreadFlag = false;
        _delayList.clear();
        detectSendNum = 0L;
        detectRecvNum = 0L;
        _detectNetThread = new Thread(new Runnable() {
            @Override
            public void run() {
                LogUtil.i("TGPATask", "[NetworkInfo.startDelayDetect] detect speedSvr start");

                try {
                    // Resolves the host name on the worker thread so DNS never blocks the caller.
                    // If resolution fails, the thread sets the finish flag and returns.
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception ex) {
                    LogUtil.i("TGPATask", String.format("[NetworkInfo.startDelayDetect] parse ip[%s] error:%s", _ip, ex.toString()));
                    _delayDetectMainThreadFlag = true;
                    return;
                }
                _delayDetectMainThreadFlag = false;
                udpDetectDelay(_realIp, _size);
                // Set whether udpDetectDelay ran every round or returned early because of a stop.
                _delayDetectMainThreadFlag = true;
                LogUtil.i("TGPATask", "[NetworkInfo.startDelayDetect] detect speedSvr end");
            }
        }, threadName);
        _detectNetThread.start();
    }

    /**
     * The cleared flag is checked at each delay round, in the loss wait loop, and by the sender
     * and receiver loops. The interrupt can wake the 100 ms sleeps.
     */
    public void stopDelayDetect() {
        delayCanRunable = false;
        if (_detectNetThread != null && _detectNetThread.isAlive()) {
            _detectNetThread.interrupt();
        }
    }

    public boolean isFinishDetect() {
        return _delayDetectMainThreadFlag;
    }

    /**
     * Formats the host, the resolved address, the average delay to two decimals and the loss ratio
     * to four. Either value is -1 when unavailable.
     */
    public String generateResult() {
        return String.format("%s %s %.2f %.4f", _ip, _realIp, getAvgDelay(), getAvgLoss());
    }

    public String generateDetail() {
        // The delay list prints in ArrayList form, such as [20, -1, 30], and the line ends with a
        // semicolon.
        return String.format("%s %s %s %s;", _ip, _realIp, _clientIp, _delayList);
    }

    /**
     * delay and loss detect
     *
     * @param serverIp
     * @param size
     * @return 0 when done, -1 when stopped
     */
    private long udpDetectDelay(String serverIp, int size) {
        // One packet object and one target address serve every round of the delay phase.
        DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
        InetSocketAddress ISA = new InetSocketAddress(serverIp, UDPPORT);

        byte[] databuf = new byte[DEFAULTRECEIVEBUFFERSIZE];
        DatagramPacket receivePacket = new DatagramPacket(databuf, databuf.length);

        long startTime = 0L, receiveTime = 0L, delay = 0L;
        int counter = 0;

        // one delay probe per round
        while (counter < _count) {
            DatagramSocket udpSocket = null;
            try {
                // A stop ends the method before the loss phase, so the loss counters stay at zero
                // and getAvgLoss gives -1.
                if (!delayCanRunable) {
                    LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", serverIp));
                    return -1L;
                }
                if (icmpAvailable) {
                    String ret_str = NativeManager.getInstance().ping(serverIp, contentBytes, 1, sendPkgInterval, _sotimeout);
                    // A reply with ';' and '.' is read as whole ms. For example, "23.517;" becomes
                    // "23.517", then "23", then 23.
                    if (ret_str != null && ret_str.contains(";") && ret_str.contains(".")) {
                        _delayList.add(Integer.parseInt(ret_str.replaceAll(";", "").split("\\.")[0]));
                    }
                    else if (ret_str != null && ret_str.contains("-10"))
                    {
                        _delayList.add(-10);
                    }
                    else
                    {
                        _delayList.add(-1);
                    }
                } else {
                    // Each round opens its own socket, and finally closes it whatever happens.
                    udpSocket = new DatagramSocket();
                    udpSocket.setSoTimeout(_sotimeout);
                    if (!udpSocket.isConnected()) {
                        udpSocket.connect(ISA);
                    }
                    udpSocket.send(sendPacket);
                    // Timing starts after send returns. receive blocks for at most _sotimeout ms,
                    // and a timeout throws into the catch below.
                    startTime = System.currentTimeMillis();
                    udpSocket.receive(receivePacket);
                    receiveTime = System.currentTimeMillis();
                    delay = receiveTime - startTime;
                    _delayList.add((int) delay);
                }
            } catch (Exception ex) {
                // A timeout, a send error or an unparsable reply all record -1, so the list gets
                // one entry per round.
                delay = -1;
                _delayList.add((int) delay);
                LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", serverIp, ex.toString()));
            } finally {
                if (udpSocket != null) {
                    udpSocket.close();
                }
            }

            counter++;
        }
        // The loss phase runs only when lossDetectAvailable is set and _count was positive.
        if (counter > 0 && lossDetectAvailable) {
            if (icmpAvailable) {
                String ret_str = NativeManager.getInstance().ping(serverIp, contentBytes, _count, sendPkgInterval, _sotimeout);
                // The sent count is set whatever the reply is, so an unrecognised reply leaves
                // received at 0 and gives a loss of 1.0.
                detectSendNum = _count;
                if (ret_str != null && ret_str.contains(";") && ret_str.contains(".")) {
                    // Drops the trailing character, splits on ';', and counts each non-negative
                    // value as received. For example, "12.1;-1;15.0;" gives three values, two of
                    // them received.
                    ret_str = ret_str.substring(0, ret_str.length() - 1);
                    String[] tmp = ret_str.split(";");
                    for (String tmpStr : tmp) {
                        float val = Float.parseFloat(tmpStr);
                        if(val >= 0){
                            detectRecvNum++;
                        }
                    }
                }
                else if (ret_str != null && ret_str.contains("-10"))
                {
                    LogUtil.e("TGPATask", "[NetworkInfo.udpDetectDelay]detect loss by icmp error so return -10");
                }
                else
                {
                    LogUtil.e("TGPATask", "[NetworkInfo.udpDetectDelay]detect loss by icmp unknow error, detetc result:" + ret_str);
                }
            } else {
                try {
                    // One connected socket is shared by the sender and receiver threads, and the
                    // receiver closes it when it finishes.
                    DatagramSocket udpSocket = new DatagramSocket();
                    udpSocket.setSoTimeout(_sotimeout);
                    if (!udpSocket.isConnected()) {
                        udpSocket.connect(ISA);
                    }
                    SendPkg sendPkg = new SendPkg();
                    sendPkg.setUdpSocket(udpSocket);
                    (new Thread(sendPkg)).start();
                    ReceivePkg rp = new ReceivePkg();
                    rp.setUdpSocket(udpSocket);
                    (new Thread(rp)).start();
                    // 主线程需要等接收线程的结果
                    for (int i = 0; i < _count * 2; i++) {
                        if (!delayCanRunable) {
                            LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s delayCanRunable is false", serverIp));
                            return -1L;
                        }
                        if (rp.getTaskStatus()) {
                            LogUtil.i("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s receive pkg task has done", serverIp));
                            return 0;
                        }
                        Thread.sleep(100);
                    }
                } catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", serverIp, ex.toString()));
                }
            }
        }
        return 0;
    }

    /**
     * udp rate test
     *
     * @param serverIp
     * @param size
     * @return Kb/s, or -1
     */
    private long udpDetectRate(String serverIp, int size) {
        // Sends one request packet, then counts the bytes of every reply until _duration ms pass,
        // a receive times out, or a stop. The request length `size` must leave room after four
        // header bytes for the digits of the current millisecond time, or arraycopy throws and the
        // result is -1.
        int counter = 0;
        long startTime = System.currentTimeMillis(), recvTime = System.currentTimeMillis(), recvBytes = 0L, cost = 0L;

        try {
            DatagramSocket udpSocket = new DatagramSocket();
            // A gap longer than _duration between replies throws out of the loop into the outer
            // catch, and the result uses the bytes and time counted so far.
            udpSocket.setSoTimeout(_duration);
            InetSocketAddress ISA = new InetSocketAddress(serverIp, RATEPORT);
            byte[] contentBytes = new byte[size];
            byte[] databuf = new byte[DEFAULTRECEIVEBUFFERSIZE];
            // Both header fields are cast to short and written big-endian. For example, size 32
            // gives {0x00, 0x20} and duration 500 gives {0x01, 0xF4}.
            byte[] sizeByte = intToBytesBig((short) size);
            contentBytes[0] = sizeByte[0];
            contentBytes[1] = sizeByte[1];
            byte[] durationByte = intToBytesBig((short) _duration);
            contentBytes[2] = durationByte[0];
            contentBytes[3] = durationByte[1];
            byte[] startTimeByte = String.valueOf(System.currentTimeMillis()).getBytes();
            System.arraycopy(startTimeByte, 0, contentBytes, 4, startTimeByte.length);
            DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
            DatagramPacket receivePacket = null;
            if (!udpSocket.isConnected()) {
                udpSocket.connect(ISA);
            }
            udpSocket.send(sendPacket);

            startTime = System.currentTimeMillis();
            recvTime = startTime;
            while (rateCanRunable) {
                int length = databuf.length;
                receivePacket = new DatagramPacket(databuf, length);
                udpSocket.receive(receivePacket);
                recvTime = System.currentTimeMillis();
                recvBytes += receivePacket.getLength();
                cost = recvTime - startTime;
                // The packet that crosses the window is added to recvBytes and the returned rate,
                // but not to rateTotalNum.
                if (cost > _duration){
                    break;
                }
                counter++;
                rateTotalNum = recvBytes;
                rateTotalTime = cost;
            }
            try {
                udpSocket.close();
            } catch (Exception e) {
                LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectRate]ip=%s %s", serverIp, e.toString()));
            }

        } catch (Exception ex) {
            LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectRate]ip=%s %s", serverIp, ex.toString()));
        }
        LogUtil.i("TGPATask", String.format("[NetworkInfo.udpDetectRate]%s count=%d cost=%d total=%d", _realIp, counter, cost, recvBytes));

        if (cost > 0) {
            // Integer math truncates at each step. For example, 64,000 bytes in 400 ms gives
            // 512,000 / 1024 = 500, then 500 x 1000 / 400 = 1250 Kb/s.
            return recvBytes * 8 / (1024) * 1000 / cost;//Kb/s
        } else {
            return -1;
        }
    }

      /**
      * http download rate test
      *
      * @param serverIp
      * @param size
      * @return Kb/s, or -1
    */
      private long httpDetectRate(String serverIp, int size) {
        // Reads the download in 1024-byte chunks until end of stream, the _duration window ends,
        // or a stop. An I/O or URL error is printed, and the result uses whatever was counted
        // first.
        int counter = 0;
        long startTime = System.currentTimeMillis(), recvTime = System.currentTimeMillis(), recvBytes = 0L, cost = 0L;
        try {
            String READURL = String.format("http://%s:42000/testdownload", serverIp);
            // 建立URL
            URL url = new URL(READURL);
            // 建立UrlConnection
            URLConnection conn = url.openConnection();
            // 读取数据
            BufferedInputStream inStream = new BufferedInputStream(conn.getInputStream());

            byte[] databuf = new byte[DEFAULTRECEIVEBUFFERSIZE];
            int recvSize = 0;
            startTime = System.currentTimeMillis();
            recvTime = startTime;
            while (bandwidthCanRunable) {
                // read returns -1 at end of stream, and the loop ends there without counting it.
                recvSize = inStream.read(databuf);
                if (recvSize < 0) {
                    break;
                }
                recvBytes += recvSize;
                recvTime = System.currentTimeMillis();
                cost = recvTime - startTime;
                // As in the UDP rate probe, the chunk that crosses the window counts toward the
                // return value but not toward the bandwidth totals.
                if (cost > _duration) {
                    break;
                }
                counter++;
                bandwidthTotalNum = recvBytes;
                bandwidthTotalTime = cost;
            }
            inStream.close();

            } catch  (MalformedURLException e) {
                e.printStackTrace();
            } catch  (IOException e) {
                e.printStackTrace();
            }
        LogUtil.i("TGPATask", String.format("[NetworkInfo.httpDetectRate]%s count=%d(循环次数),cost=%d(ms), total=%d(byte)", _realIp, counter, cost, recvBytes));

        if (cost > 0) {
            return recvBytes * 8 / (1024) * 1000 /cost;//Kb/s
        } else {
            return -1;
        }
    }

    /**
     * Runs asynchronously and stores only the returned rate in _rate, with no finish flag. If
     * resolution fails, the previous totals are kept.
     */
    public void startRateDetect() {
        rateCanRunable = true;
        final String threadName = String.format("transceiverDetectRateThread_%s", _ip);
        _detectRateThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception ex) {
                    LogUtil.i("TGPATask", String.format("[NetworkInfo.startRateDetect] parse ip error:%s", ex.toString()));
                    return;
                }
                // The totals are reset before each run so the averages reflect only this run.
                // rateCanRunable is set when the detection starts, so it can run again after a stop.
                rateTotalNum = 0L;
                rateTotalTime = 0L;
                LogUtil.i("TGPATask", String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr start", _realIp));
                _rate = udpDetectRate(_realIp, _size);
                LogUtil.i("TGPATask", String.format("[NetworkInfo.startRateDetect] detect[%s] rateSvr end", _realIp));
            }
        }, threadName);
        _detectRateThread.start();
    }

    /**
     * Clearing the flag ends the receive loop at its next check. A receive already in progress can
     * still block for up to _duration ms.
     */
    public void stopRateDetect() {
        rateCanRunable = false;
        if (_detectRateThread != null && _detectRateThread.isAlive()) {
            _detectRateThread.interrupt();
            LogUtil.i("TGPATask", String.format("[NetworkInfo.stopRateDetect] interrupu[%s] rateSvr thread", _realIp));
        }
    }

    /**
     * Resets the bandwidth totals on the worker thread after resolution succeeds. getAvgBandwidth
     * reads those totals, and _bandwidth keeps the integer result.
     */
    public void startBandwidthDetect() {
        bandwidthCanRunable = true;
        final String threadName = String.format("transceiverDetectBandwidthThread_%s", _ip);
        _detectBandwidthThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    _realIp = InetAddress.getByName(_ip).getHostAddress();
                } catch (Exception ex) {
                    LogUtil.i("TGPATask", String.format("[NetworkInfo.startBandwidthDetect] parse ip error:%s", ex.toString()));
                    return;
                }
                bandwidthTotalNum = 0L;
                bandwidthTotalTime = 0L;
                LogUtil.i("TGPATask", String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr start", _realIp));
                _bandwidth = httpDetectRate(_realIp, _size);
                LogUtil.i("TGPATask", String.format("[NetworkInfo.startBandwidthDetect] detect[%s] bandwidthSvr end", _realIp));
            }
        }, threadName);
        _detectBandwidthThread.start();
    }

    /**
     * The flag is checked before each read, so a stop takes effect after the current read returns.
     */
    public void stopBandwidthDetect() {
        bandwidthCanRunable = false;
        if (_detectBandwidthThread != null && _detectBandwidthThread.isAlive()) {
            _detectBandwidthThread.interrupt();
            LogUtil.i("TGPATask", String.format("[NetworkInfo.stopBandwidthDetect] interrupu[%s] bandwidthSvr thread", _realIp));
        }
    }

    /**
     *  send loss detect pkgs to target ip
     */
    private class SendPkg implements Runnable {
        private DatagramSocket udpSocket;

        void setUdpSocket(DatagramSocket u) {
            udpSocket = u;
        }

        @Override
        public void run() {
            _udpDetectLossThreadSendFlag = false;
            DatagramPacket sendPacket = new DatagramPacket(contentBytes, contentBytes.length);
            int i = 0;
            while (i < _count) {
                if (!delayCanRunable) {
                    LogUtil.i("TGPATask", String.format("[NetworkInfo.SendPkg] interrupt[%s] delaySvr thread, stop send pkg,has send %d[%d] pkgs", _ip,i,_count));
                    return;
                }
                // Incremented before the send, so a failed send still uses up one of the _count
                // attempts.
                i++;
                try {
                    udpSocket.send(sendPacket);
                    detectSendNum++;
                    Thread.sleep(sendPkgInterval);
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("[%s]send pkg fail:%s", _ip, e.toString()));
                }
            }
            LogUtil.i("TGPATask", String.format("[NetworkInfo.SendPkg] nomal done [%s] delaySvr thread, done send pkg,has send %d[%d] pkgs", _ip,i,_count));
            _udpDetectLossThreadSendFlag = true;
        }

    }

    /**
     * Counts replies on the shared socket until _count have arrived or the deadline passes. For
     * _count 16 the deadline is 16 x 5 + 3000 = 3080 ms after start. Each receive blocks for up to
     * _sotimeout, so the loop can run past the deadline by about that much.
     */
    private class ReceivePkg implements Runnable {
        private DatagramSocket udpSocket;
        /**
         * Polled by the wait loop in udpDetectDelay. It becomes true on both the normal and the
         * stopped exit.
         */
        private boolean delaytaskDone = false;

        void setUdpSocket(DatagramSocket u) {
            udpSocket = u;
        }

        boolean getTaskStatus() {
            return delaytaskDone;
        }

        @Override
        public void run() {
            _udpDetectLossThreadRecvFlag = false;
            byte[] databuf = new byte[DEFAULTRECEIVEBUFFERSIZE];
            DatagramPacket receivePacket = new DatagramPacket(databuf, databuf.length);
            long startTime = System.currentTimeMillis(), endTime = startTime + _count * sendPkgInterval + receiveWaitTime;
            long receiveTime = 0L;
            int i = 0;
            // receiveTime starts at 0, so the first receive always runs even when the deadline
            // check would otherwise fail.
            while (receiveTime < endTime && detectRecvNum < _count) {
                i++;
                if (!delayCanRunable) {
                    LogUtil.i("TGPATask", String.format("[NetworkInfo.ReceivePkg] interrupt[%s] delaySvr thread, stop receive pkg,loop %d times,has receive %d[%d] pkgs", _ip,i,detectRecvNum,_count));
                    delaytaskDone = true;
                    return;
                }
                try {
                    udpSocket.receive(receivePacket);
                    // Any datagram counts as a reply; its content is not checked.
                    detectRecvNum++;
                } catch (Exception e) {
                    LogUtil.i("TGPATask", String.format("at the [%d] time, receive ERROR:%s", i, e.toString()));
                }
                receiveTime = System.currentTimeMillis();
            }
            
            try{
                if (udpSocket != null)
                {
                    udpSocket.close();
                }
            }catch (Exception ex) {
                LogUtil.e("TGPATask", String.format("[NetworkInfo.udpDetectDelay]ip=%s %s", _ip, ex.toString()));
            }
            // Set after the socket is closed, so the waiting loop sees done only once the shared
            // socket is released.
            delaytaskDone = true;
            _udpDetectLossThreadRecvFlag = true;
        }
    }

    /**
     * Writes the high byte and then the low byte of the value. For example, 500 (0x01F4) becomes
     * {0x01, 0xF4}.
     */
    private static byte[] intToBytesBig(short value)
    {
        byte[] src = new byte[2];
        src[0] = (byte) ((value) >> 8 & 0xFF);
        src[1] = (byte) (value & 0xFF);

        return src;
    }
}
