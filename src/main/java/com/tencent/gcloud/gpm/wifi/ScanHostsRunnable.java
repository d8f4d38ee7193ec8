/*
 * Walks an inclusive range of IPv4 addresses given as ints and tries a TCP connect to port 7 on
 * each with a 300 ms timeout. The outcome is discarded, and each socket is closed in finally.
 */
package com.tencent.gcloud.gpm.wifi;

import java.io.IOException;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;

public class ScanHostsRunnable implements Runnable {
    private int start;
    private int stop;
    private static final int TIME_OUT = 300;

    public ScanHostsRunnable (int start,int stop){
        this.start = start;
        this.stop = stop;
    }

    @Override
    public void run() {
        for (int host = start; host <= stop; host++) {
            Socket sock = new Socket();
            try {
                sock.setTcpNoDelay(true);
                byte[] addrBytes = BigInteger.valueOf((long) host).toByteArray();
                InetAddress addrInet = InetAddress.getByAddress(addrBytes);
                SocketAddress addrSock = new InetSocketAddress(addrInet, 7);
                sock.connect(addrSock, TIME_OUT);
            } catch (IOException ignored) {
            } finally {
                try {
                    sock.close();
                } catch (IOException ignored) {
                }
            }
        }
    }
}
