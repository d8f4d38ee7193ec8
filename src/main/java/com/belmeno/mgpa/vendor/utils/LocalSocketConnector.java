/*
 * Opens the bridge's local socket by name, then blocks reading it and hands each chunk to the
 * bridge until the server closes the stream. It writes the socket, the streams and the connected
 * flag straight into the LocalSocketBridge and reports through the bridge's callback. On connect
 * it calls onConnectSuccess and then checkSuccessor. If the socket is not connected or anything
 * throws, it calls onConnectFail and then checkSuccessor. At end of stream it calls
 * onConnectionBroken. Any stream that was obtained is closed in finally.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;
import android.net.LocalSocketAddress;

import java.io.PrintWriter;

/**
 * 客户端本地消息分发器
 *
 */
public final class LocalSocketConnector implements Runnable {
    public final LocalSocketBridge client;

    public LocalSocketConnector(final LocalSocketBridge client) {
        this.client = client;
    }

    @Override
    public void run() {
        this.client.localSocket = new LocalSocket();
        try {
            this.client.localSocket.connect(new LocalSocketAddress(client.getSocketName()));
            if (this.client.localSocket.isConnected()) {
                this.client.localSocket.setReceiveBufferSize(500000);
                this.client.localSocket.setSendBufferSize(500000);
                this.client.outputStream = this.client.localSocket.getOutputStream();
                this.client.inputStream = this.client.localSocket.getInputStream();
                PrintWriter out = new PrintWriter(this.client.outputStream, true);
                byte[] buffer = new byte[1024];
                this.client.connected = true;
                this.client.callback.onConnectSuccess(this.client);
                this.client.checkSuccessor();
                while (true) {
                    // read blocks until data arrives and returns at most 1024 bytes, so a longer
                    // message reaches onReceive split over several calls, and short messages may
                    // arrive joined together.
                    final int num = this.client.inputStream.read(buffer);
                    if (num != -1) {
                        // 接收到消息
                        final String json = new String(buffer, 0, num);
                        this.client.onReceive(json);
                    } else {
                        // 服务器已经断开连接
                        break;
                    }
                }
                // After the server closes the stream, the client is marked disconnected and the
                // broken connection is reported.
                this.client.connected = false;
                this.client.callback.onConnectionBroken(this.client);
                // The early return skips the connect-fail path below, while the finally block
                // still closes both streams.
                return;
            }
            this.client.connected = false;
            this.client.callback.onConnectFail(this.client);
            this.client.checkSuccessor();
        } catch (Exception e) {
            e.printStackTrace();
            this.client.connected = false;
            this.client.callback.onConnectFail(this.client);
            this.client.checkSuccessor();
        } finally {
            if (this.client.outputStream != null) {
                try {
                    this.client.outputStream.close();
                } catch (Exception ignore) {
                }
            }
            if (this.client.inputStream != null) {
                try {
                    this.client.inputStream.close();
                } catch (Exception ignore) {
                }
            }
        }
    }
}
