package com.tencent.gcloud.gpm.gem.core.speed;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.nio.ByteBuffer;

/**
 * Measures delay as the round trip of one small datagram that the server echoes back with the
 * same sequence number.
 */
final class UdpSpeedTester extends AbsSpeedTester {
    private DatagramSocket mSocket;
    private long mSeq = 0;

    @Override
    protected synchronized short getDelayInternal(InetAddress ip, int port, int timeoutMills) {
        try {
            if (mSocket == null) {
                mSocket = new DatagramSocket();
            }
            long seq = ++mSeq;
            byte[] out = ByteBuffer.allocate(8).putLong(seq).array();
            long start = getCurrentTimeMills();
            mSocket.setSoTimeout(timeoutMills);
            mSocket.send(new DatagramPacket(out, out.length, ip, port));
            byte[] in = new byte[64];
            while (true) {
                DatagramPacket reply = new DatagramPacket(in, in.length);
                mSocket.receive(reply);
                long elapsed = getCurrentTimeMills() - start;
                if (reply.getLength() >= 8 && ByteBuffer.wrap(in, 0, 8).getLong() == seq) {
                    return (short) Math.min(timeoutMills, elapsed);
                }
                if (elapsed >= timeoutMills) {
                    return GET_DELAY_FAILED;
                }
                mSocket.setSoTimeout((int) (timeoutMills - elapsed));
            }
        } catch (Exception e) {
            return GET_DELAY_FAILED;
        }
    }

    @Override
    public synchronized void release() {
        if (mSocket != null) {
            mSocket.close();
            mSocket = null;
        }
    }
}
