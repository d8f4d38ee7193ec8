/*
 * Probes the device's network and measures traffic to servers. getNetworkState labels the active
 * connection by checking Wi-Fi, then Ethernet, then the mobile subtype. getNetworkProtocol tests
 * IPv4 and IPv6 reachability by connecting UDP sockets to check addresses from
 * TransceiverManager's config, and stores the local IPv6 address back on TransceiverManager. The
 * UDP and TCP client methods send a payload repeatedly and return timings for each round.
 * getUDPSocket hands out connected UDP sockets from a static cache, which it empties whenever a
 * request can't reuse the cached entry. The other helpers resolve hostnames, validate IPv4 text,
 * turn hex text into bytes and read the local IPv4 address.
 */
package com.belmeno.tgpatask.transceivertool.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.SystemClock;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.model.NetworkData;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class NetUtil {
    /**
     * Labels returned by getNetworkState; NETWORN_NONE has the same text as INETNONE.
     */
    private static final String NETWORN_2G = "2G";
    private static final String NETWORN_3G = "3G";
    private static final String NETWORN_4G = "4G";
    private static final String NETWORN_5G = "5G";
    private static final String NETWORN_MOBILE = "MOBILE";
    private static final String NETWORN_NONE = "NONE";
    private static final String NETWORN_WIFI = "WIFI";
    private static final String NETWORN_ETHERNET = "ETHERNET";

    /**
     * Labels returned by getNetworkProtocol, chosen from the sum built there.
     */
    private static final String INET4 = "INET4";
    private static final String INET6 = "INET6";
    private static final String INET46 = "INET46";
    private static final String INETNONE = "NONE";

    private static final int NETWORK_TYPE_NR = 20; //5G网络

    /**
     * Connected UDP sockets keyed by "ip:port:localIP:localPort". getUDPSocket empties the map
     * before opening a new socket, so it normally holds only the latest reusable socket.
     */
    private static ConcurrentHashMap<String, DatagramSocket> sSocketMap = new ConcurrentHashMap<>();

    /**
     * Returns NONE when the context, the connectivity service or an available active network is
     * missing, or when anything throws. The checks run in the order Wi-Fi, Ethernet, 5G probe,
     * mobile, and CONNECTING counts as connected, so a device with both Wi-Fi and mobile up
     * reports WIFI.
     */
    public static String getNetworkState(Context context) {
        String stateCode = NETWORN_NONE;

        if (context == null) {
            return stateCode;
        }
        try {

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (cm == null) {
                return stateCode;
            }

            NetworkInfo info = cm.getActiveNetworkInfo();
            if (info == null || !info.isAvailable()) {
                return stateCode;
            }
            NetworkInfo wifi = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (wifi != null) {
                NetworkInfo.State state = wifi.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    stateCode = NETWORN_WIFI;
                    return stateCode;
                }
            }
            NetworkInfo ethernet = cm.getNetworkInfo(ConnectivityManager.TYPE_ETHERNET);
            if (ethernet != null) {
                NetworkInfo.State state = ethernet.getState();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    stateCode = NETWORN_ETHERNET;
                    return stateCode;
                }
            }
            if (is5GConnected()) {
                stateCode = NETWORN_5G;
                return stateCode;
            }

            NetworkInfo network = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            if (network != null) {
                NetworkInfo.State state = network.getState();
                String subtypeName = network.getSubtypeName();
                if (state != null && (state == NetworkInfo.State.CONNECTED || state == NetworkInfo.State.CONNECTING)) {
                    // The subtype is read from the active network, not from the mobile entry, once
                    // that entry is known to be up. Example: subtype 13 returns 4G, subtype 2
                    // returns 2G, and an unlisted subtype named WCDMA returns 3G; any other
                    // unlisted subtype returns MOBILE.
                    switch (info.getSubtype()) {
                        case TelephonyManager.NETWORK_TYPE_LTE: // 13
                            return NETWORN_4G;

                        case NETWORK_TYPE_NR: // 20
                            return NETWORN_5G;

                        case TelephonyManager.NETWORK_TYPE_UMTS:       // 3
                        case TelephonyManager.NETWORK_TYPE_HSPA:       // 10
                        case TelephonyManager.NETWORK_TYPE_HSDPA:      // 8
                        case TelephonyManager.NETWORK_TYPE_HSPAP:      // 15
                        case TelephonyManager.NETWORK_TYPE_HSUPA:      // 9
                        case TelephonyManager.NETWORK_TYPE_EVDO_0:     // 5
                        case TelephonyManager.NETWORK_TYPE_EVDO_A:     // 6
                        case TelephonyManager.NETWORK_TYPE_EVDO_B:     // 12
                        case TelephonyManager.NETWORK_TYPE_EHRPD:      // 14
                            return NETWORN_3G;
                        case TelephonyManager.NETWORK_TYPE_EDGE:       // 2
                        case TelephonyManager.NETWORK_TYPE_GPRS:       // 1
                        case TelephonyManager.NETWORK_TYPE_CDMA:       // 4
                        case TelephonyManager.NETWORK_TYPE_1xRTT:      // 7
                        case TelephonyManager.NETWORK_TYPE_IDEN:       // 11
                            return NETWORN_2G;
                        default:
                            if ("TD-SCDMA".equalsIgnoreCase(subtypeName)
                                    || "WCDMA".equalsIgnoreCase(subtypeName)
                                    || "CDMA2000".equalsIgnoreCase(subtypeName)) {
                                return NETWORN_3G;
                            } else {
                                return NETWORN_MOBILE;
                            }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached when no transport is connected or connecting, or after an exception, so the
        // result is NONE.
        return stateCode;
    }

    static boolean is5GConnected() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (context == null) {
            LogUtil.i("TGPATask", "context is null");
            return false;
        }

        return false;
    }
    /**
     * Connecting a UDP socket sends no packet; it only succeeds when the system has a route to the
     * address, so each family is tested without traffic. IPv4 success adds 1 and IPv6 success adds
     * 10, so the sum encodes both results: 1 is INET4, 10 is INET6, 11 is both and 0 is none.
     */
    public static String getNetworkProtocol() {
        int netVersion = 0;
        DatagramSocket udpSocket = null;
        // ipv4
        try {
            udpSocket = new DatagramSocket();
            udpSocket.connect(new InetSocketAddress(TransceiverManager.getInstance().getBaseConfig().getRouteCheckV4(), 6666));
            if (udpSocket.isConnected()) {
                netVersion += 1;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }

        // ipv6
        try {
            udpSocket = new DatagramSocket();
            // The brackets wrap the configured value as an IPv6 literal, a form that InetAddress
            // parsing accepts.
            udpSocket.connect(new InetSocketAddress("[" + TransceiverManager.getInstance().getBaseConfig().getRouteCheckV6() + "]", 6666));
            if (udpSocket.isConnected()) {
                netVersion += 10;
                // The local address prints as "/addr:port", so the slash is dropped and everything
                // from the last colon on is cut. Example: "/2001:db8:0:0:0:0:0:5:40000" becomes
                // "2001:db8:0:0:0:0:0:5".
                String ipv6addr = udpSocket.getLocalSocketAddress().toString().replace("/", "");
                if (ipv6addr.lastIndexOf(":") > 0) {
                    ipv6addr = ipv6addr.substring(0, ipv6addr.lastIndexOf(":"));
                }
                // Written to the shared TransceiverManager; left unchanged when the IPv6 connect
                // fails.
                TransceiverManager.getInstance().localIp6 = ipv6addr;
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
        } finally {
            if (udpSocket != null) {
                udpSocket.close();
            }
        }
        switch (netVersion) {
            case 1:
                return INET4;
            case 10:
                return INET6;
            case 11:
                return INET46;
            default:
                return INETNONE;
        }
    }

    /**
     * Uses the system resolver and returns each address as text, in resolver order. A failed
     * lookup is logged and yields an empty list rather than an exception.
     */
    public static ArrayList<String> getIPByLocalDns(String domain) {
        ArrayList<String> serverIPList = new ArrayList<>();
        try {
            InetAddress[] addresses = InetAddress.getAllByName(domain);
            for (InetAddress addr : addresses) {
                String serverIP = addr.getHostAddress();
                serverIPList.add(serverIP);
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", e.toString());
        }
        return serverIPList;
    }

    /**
     * Same as the full overload, with a 10 ms pause before each round.
     */
    public static ArrayList<NetworkData> sendUDPClient(String severIP, int serverPort, int times, String data, int timeout) {
        return sendUDPClient(severIP, serverPort, times, data, timeout, 10);
    }

    /**
     * Runs the given number of rounds; each one sleeps, opens a fresh socket with the given
     * receive timeout in ms, sends data once, waits for one reply and closes the socket. Every
     * round adds exactly one NetworkData, numbered from 1, so the list length equals times. A
     * round that throws, a receive timeout included, is added with mResult false and whatever
     * timings were set before the failure.
     */
    public static ArrayList<NetworkData> sendUDPClient(String mServerIP, int serverPort, int times, String data, int timeout, int sleepTime) {
        ArrayList<NetworkData> dataList = new ArrayList<>();
        InetSocketAddress mSockAddr = new InetSocketAddress(mServerIP, serverPort);

        DatagramSocket udpSocket = null;
        byte[] sendBuff = data.getBytes();
        DatagramPacket sendPacket = new DatagramPacket(sendBuff, sendBuff.length);
        // A reply longer than 1024 bytes is cut to this size by DatagramPacket.
        byte[] recvBuff = new byte[1024];
        DatagramPacket recvPacket = new DatagramPacket(recvBuff, recvBuff.length);

        for (int times_i = 0; times_i < times; times_i++) {
            NetworkData networkData = new NetworkData();
            networkData.mServerIP = mServerIP;
            networkData.mSequenceNumber = times_i + 1;
            try {
                SystemClock.sleep(sleepTime);
                long pingBegin;
                udpSocket = new DatagramSocket();
                udpSocket.setSoTimeout(timeout);
                // A new socket is never connected, so mConnectTime is set and connect is called in
                // every round.
                if (!udpSocket.isConnected()) {
                    networkData.mConnectTime = System.currentTimeMillis();
                    udpSocket.connect(mSockAddr);
                }

                pingBegin = System.currentTimeMillis();
                udpSocket.send(sendPacket);
                long sendTime = System.currentTimeMillis() - pingBegin;
                networkData.mSendTime = sendTime;

                long recvBegin = System.currentTimeMillis();
                udpSocket.receive(recvPacket);
                long recvEnd = System.currentTimeMillis();
                long recvTime = recvEnd - recvBegin;
                networkData.mRecvTime = recvTime;

                byte[] recvContent = recvPacket.getData();
                // Only getLength bytes are decoded, so stale bytes left in the shared buffer by a
                // longer reply are ignored.
                networkData.mRawContent = new String(recvContent, 0, recvPacket.getLength());

                // RTT runs from the start of the send to the arrival of the reply. Example: the
                // send starts at 1000 ms and the reply lands at 1042 ms, so mRTT is 42.
                networkData.mRTT = (int) (recvEnd - pingBegin);
                dataList.add(networkData);
            } catch (Exception e) {
                networkData.mResult = false;
                dataList.add(networkData);
                LogUtil.e("TGPATask", "send/receive ERROR: " + e.toString());
            } finally {
                try {
                    if (udpSocket != null) {
                        udpSocket.close();
                    }
                } catch (Exception e) {
                }
            }
        }
        return dataList;
    }

    /**
     * Returns a socket connected to ip:port, or null if creating or connecting it fails. With
     * isReuse true, a connected cached socket under the same key is returned as is; otherwise
     * every cached socket is removed and closed, which affects any caller still using one. localIP
     * and localPort only form the key, and the new socket binds to an ephemeral local port.
     */
    public static DatagramSocket getUDPSocket(String ip, int port, String localIP, int localPort, int timeOut, boolean isReuse) {
        String socketKey = String.format(Locale.ENGLISH, "%s:%d:%s:%d", ip, port, localIP, localPort);

        DatagramSocket mSocket = sSocketMap.get(socketKey);
        if (isReuse && mSocket != null && mSocket.isConnected()) {
            LogUtil.d("TGPATask", "[getUDPSocket]: Use Cache Socket: " + mSocket + " by key: " + socketKey);
            return mSocket;
        } else {
            for (String key : sSocketMap.keySet()) {
                DatagramSocket socket = sSocketMap.remove(key);
                if (socket != null) {
                    try {
                        socket.close();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }

        // 指定UDP连接目标IP+端口
        InetSocketAddress srvSockAddr = new InetSocketAddress(ip, port);

        try {
            mSocket = new DatagramSocket();
            // Timeouts outside 11 to 2999 ms, zero included, fall back to 1500 ms. Example: 5 or
            // 5000 becomes 1500, while 800 is kept.
            if (timeOut > 10 && timeOut < 3000) {
                mSocket.setSoTimeout(timeOut);
            } else {
                mSocket.setSoTimeout(1500);
            }

            if (!mSocket.isConnected()) {
                mSocket.connect(srvSockAddr);
            }
        } catch (Exception e) {
            LogUtil.e("TGPATask", "send/receive ERROR:" + e.toString());
            if (mSocket != null) {
                try {
                    mSocket.close();
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
            }
            mSocket = null;
        }
        // Only sockets requested with isReuse are cached, so closing a non-reusable socket is left
        // to the caller.
        if (isReuse && mSocket != null && mSocket.isConnected()) {
            LogUtil.d("TGPATask", "[getUDPSocket]: add Cache Socket: " + mSocket + " for key: " + socketKey);
            sSocketMap.put(socketKey, mSocket);
        }
       return mSocket;
    }

    /**
     * Opens one TCP connection with a 1500 ms connect and read timeout, writes data once per round
     * over it, then closes it. The first entry is the connect time in ms, or "-1" alone if
     * connecting fails. Each round then adds "sendMs;recvMs", or "0;-1" if it throws, so a full
     * result holds times+1 entries.
     */
    public static ArrayList<String> sendTCPClient(String serverIP, int serverPort, int times, String data) {
        ArrayList<String> goodDdata = new ArrayList<>();

        String mServerIP = serverIP;

        Socket mSocket;
        try {
            long begin = System.currentTimeMillis();

            mSocket = new Socket();
            mSocket.setSoTimeout(1500);
            InetSocketAddress srvSockAddr = new InetSocketAddress(mServerIP, serverPort);
            if (!mSocket.isConnected()) {
                mSocket.connect(srvSockAddr, 1500);
            }

            goodDdata.add(String.valueOf(System.currentTimeMillis() - begin));

        } catch (Exception e) {
            LogUtil.e("TGPATask", "connect ERROR:" + e.toString());
            goodDdata.add("-1");
            return goodDdata;
        }

        InputStream is;
        OutputStream os = null;
        byte[] contentBytes;
        contentBytes = data.getBytes();

        // A payload that starts with the 7-character marker and has more after it is sent as raw
        // bytes from the hex text after the marker. Example: "*#9527#0AFF" sends the two bytes
        // 0x0A and 0xFF.
        if (data.startsWith("*#9527#") && data.length() > 7) {
            contentBytes = generateBytesFromString(data.substring(7));
        }

        // An empty result, from hex that won't parse or from an empty data string, is only logged,
        // and the rounds still run with it.
        if (contentBytes.length == 0) {
            LogUtil.e("TGPATask", "contentBytes generate error");
        }

        is = null;
        for (int times_i = 0; times_i < times; times_i++) {
            try {
                long pingBegin = System.currentTimeMillis();

                os = mSocket.getOutputStream();
                os.write(contentBytes);

                long sendEndTime = System.currentTimeMillis();
                byte[] data1 = new byte[1024];
                is = mSocket.getInputStream();
                // recvTime covers the wait for the first chunk of the reply, up to 1024 bytes. A
                // read timeout throws, and that round records "0;-1".
                is.read(data1);

                long recvEndTime = System.currentTimeMillis();

                long sendTime = sendEndTime - pingBegin;
                long recvTime = recvEndTime - sendEndTime;

                String strData = String.format(Locale.ENGLISH, "%d;%d", sendTime, recvTime);
                goodDdata.add(strData);
            } catch (Exception e) {
                goodDdata.add("0;-1");
                LogUtil.e("TGPATask", "send/receive ERROR:" + e.toString());
            }
        }

        try {
            if (is != null) {
                is.close();
            }
            if (os != null) {
                os.close();
            }
            mSocket.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return goodDdata;
    }

    /**
     * Parses pairs of hex digits into bytes; example: "0aFF" gives {0x0A, (byte) 0xFF}. Input
     * shorter than 2 characters or of odd length, or a pair that Integer.parseInt rejects, yields
     * an empty array instead of an exception.
     */
    public static byte[] generateBytesFromString(String str) {
        if (str.length() < 2 || str.length() % 2 == 1) {
            return new byte[0];
        }

        byte[] retBytes;
        try {
            ByteBuffer byteBuffer = ByteBuffer.allocate(str.length() / 2);
            for (int str_i = 0; str_i < str.length(); str_i++) {
                // The pre-increment uses up the second digit, so each pass of the loop moves two
                // characters and produces one byte.
                String byte_str = str.charAt(str_i) + "" + str.charAt(++str_i);
                byteBuffer.put((byte) Integer.parseInt(byte_str, 16));
            }

            retBytes = byteBuffer.array();
        } catch (Exception e) {
            e.printStackTrace();
            retBytes = new byte[0];
        }
        return retBytes;
    }

    public static boolean isIPv4(String IPString) {
        if (IPString.length() < 7 || IPString.length() > 15 || "".equals(IPString)) {
            return false;
        }

        String regex = "([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}";

        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(IPString);
        return matcher.matches();
    }

    //移动终端ip v4的获取
    public static String getInnerIPAddress() {
        // Returns the first non-loopback IPv4 address whose text starts with neither "127" nor
        // "192", in interface enumeration order. Returns "" when none is found or enumeration
        // throws.
        try {
            Enumeration e1 = NetworkInterface.getNetworkInterfaces();
            if (e1 == null) {
                return "";
            } else {
                while (e1.hasMoreElements()) {
                    NetworkInterface ni = (NetworkInterface) e1.nextElement();
                    Enumeration e2 = ni.getInetAddresses();
                    while (e2.hasMoreElements()) {
                        InetAddress ip = (InetAddress) e2.nextElement();
                        if (!ip.isLoopbackAddress() && ip instanceof Inet4Address) {
                            String ipAddress = ip.getHostAddress();
                            if (ipAddress != null && !ipAddress.startsWith("127") && !ipAddress.startsWith("192")) { //有可能是拿到了内网ipv4
                                return ipAddress;
                            }
                        }
                    }
                }
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parsing an IP literal with getByName does no DNS lookup; any exception becomes null.
     */
    public static InetAddress getIPV4NetAddress(Context context) {
        try {
            // A null address from getIPV4Address yields null, as do lookup failures.
            String address = getIPV4Address(context);
            if (address == null) {
                return null;
            }
            return InetAddress.getByName(address);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 返回当前网络的ipv4地址
     */
    public static String getIPV4Address(Context context) {
        // A null context throws here, since the service lookup is not guarded. Ethernet or no
        // connection gives null. On mobile, the first non-loopback IPv4 address of any interface
        // is returned; on Wi-Fi, the address comes from WifiInfo.
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected() || info.getType() == ConnectivityManager.TYPE_ETHERNET) {
            return null;
        }
        if (info.getType() == ConnectivityManager.TYPE_MOBILE) {
            try {
                for (Enumeration en = NetworkInterface.getNetworkInterfaces(); en.hasMoreElements(); ) {
                    NetworkInterface intf = (NetworkInterface) en.nextElement();
                    for (Enumeration enumIpAddr = intf.getInetAddresses(); enumIpAddr.hasMoreElements(); ) {
                        InetAddress inetAddress = (InetAddress) enumIpAddr.nextElement();
                        if (!inetAddress.isLoopbackAddress() && inetAddress instanceof Inet4Address) {
                            return inetAddress.getHostAddress();
                        }
                    }
                }
            } catch (SocketException e) {
                e.printStackTrace();
            }

        } else if (info.getType() == ConnectivityManager.TYPE_WIFI) {
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            // WifiInfo gives the address as an int with the first octet in the lowest byte, which
            // intIP2StringIP expects.
            int ipAddress = wifiInfo.getIpAddress();
            return intIP2StringIP(ipAddress);
        }
        return null;
    }

    /**
     * The lowest byte is the first octet; example: 0x0101A8C0 gives 192.168.1.1. The mask after
     * each shift drops the sign-extended bits of negative values.
     */
    static String intIP2StringIP(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "."
                + ((ip >> 16) & 0xFF) + "." + (ip >> 24 & 0xFF);
    }

    private static HashSet<String> brandList = new HashSet<String>() {
        {
            add("huawei");
            add("honor");
        }
    };


}
