/*
 * Connects to a vendor service through a named Android LocalSocket and exchanges JSON text over
 * it. checkVendorServer starts a connector thread or reuses a live one. Game info is written as
 * JSON bytes to outputStream while connected is true. Incoming text arrives through onReceive,
 * which turns each JSON message into callback.onUpdatePhoneInfo calls. The connected flag, the
 * streams and retryCount are shared by the connector thread, the write path and subclasses, which
 * override getSocketName, onReceive and getBridgeType.
 */
package com.belmeno.mgpa.vendor.utils;

import android.net.LocalSocket;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Bridge that talks to a vendor service over a LocalSocket.
 */
public class LocalSocketBridge extends VendorBridgeBase {

    public Thread socketThread;
    /**
     * Gates every write; updateGameInfo drops data while it is false and sets it to false itself
     * after repeated write failures.
     */
    public boolean connected = false;
    public LocalSocket localSocket = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;
    /**
     * Counts consecutive failed writes; a successful write resets it to 0.
     */
    public int retryCount = 0;

    /**
     * Socket name used when connecting; subclasses override it to reach a different service.
     */
    public String getSocketName() {
        return "resmon";
    }

    public void onReceive(String content) {
        try {
            LogUtil.debug("local socket type: %s, receive content: %s", getBridgeType().getName(), content);
            JSONObject contentObj = new JSONObject(content);
            // A message carrying IsSupport is forwarded whole, as unparsed text, under
            // STRATEGY_SUPPORT rather than split into keys.
            if (contentObj.has("IsSupport")) {
                this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else if (contentObj.has(VendorKey.FREQUENCY_LEVEL.getKeyStr())) {
                // The frequency level value is reported under TEMPERATURE_LEVEL, not under its own
                // key.
                this.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, contentObj.getString(VendorKey.FREQUENCY_LEVEL.getKeyStr()));
            } else {
                Iterator<String> iterator = contentObj.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    VendorKey vendorKey = VendorKey.getVendorKey(key);
                    // Keys that VendorKey recognises are reported as enum values; any other key is
                    // passed on by its raw name, so no field is dropped.
                    if (vendorKey != VendorKey.UNKNOWN) {
                        this.callback.onUpdatePhoneInfo(vendorKey, contentObj.getString(key));
                    } else {
                        this.callback.onUpdatePhoneInfo(key, contentObj.getString(key));
                    }
                }
            }
        } catch (Exception e) {
            // Any parse or lookup error ends handling of this message, including keys the loop has
            // not reached yet.
            LogUtil.debug("local socket content parse json exception.");
        }
    }

    @Override
    public final String getSSPHardwareData() {
        return "ERROR";
    }

    @Override
    public final boolean isSSPAvailable() {
        return true;
    }

    @Override
    public final void updateGameInfoToSSP(int sspType, String content) {
        updateGameInfo(sspType, content);
    }

    @Override
    public final void updateGameInfoToSSP(HashMap<Integer, String> values) {
        updateGameInfo(values);
    }

    @Override
    public final void updateGameInfo(int key, String value) {
        if (connected) {
            // The single pair is wrapped into JSON by buildJsonData and sent through the String
            // overload, which repeats the connected check.
            updateGameInfo(buildJsonData(key, value, getBridgeType()));
        } else {
            LogUtil.debug("local socket type: %s , connect is broken!", getBridgeType().getName());
        }
    }

    @Override
    public final void updateGameInfo(HashMap<Integer, String> values) {
        if (connected) {
            updateGameInfo(buildGameInfoJson(values, getBridgeType()));
        } else {
            LogUtil.debug("local socket type: %s , connect is broken!", getBridgeType().getName());
        }
    }

    @Override
    public final void updateGameInfo(String json) {
        // A null JSON string, a missing stream or a dropped connection makes this a silent no-op.
        if (connected && outputStream != null && json != null) {
            LogUtil.debug("local socket type: %s , update game json: %s", getBridgeType().getName(), json);

            try {
                outputStream.write(json.getBytes());
                retryCount = 0;
            } catch (Exception e) {
                e.printStackTrace();

                // Failures one to five raise retryCount to 5. The sixth consecutive failure sees
                // 5, marks the socket disconnected and reports it through onConnectionBroken.
                if (retryCount < 5) {
                    retryCount++;
                } else {
                    LogUtil.debug("local socket connection may be broken. socket type: %s", getBridgeType().getName());
                    connected = false;
                    this.callback.onConnectionBroken(this);
                }
            }
        }
    }

    @Override
    public final void checkVendorServer() {
        // A live thread means a connection attempt already exists, so success is reported again
        // instead of starting a second thread.
        if (socketThread != null && socketThread.isAlive()) {
            LogUtil.debug("local socket thread has been created already!");
            connected = true;
            this.callback.onConnectSuccess(this);
            checkSuccessor();
            return;
        }

        // Without a live thread, a new LocalSocketConnector thread named VendorSocket is started;
        // this method does not set connected itself on this path.
        socketThread = new Thread(new LocalSocketConnector(this), "VendorSocket");
        socketThread.start();
    }

    @Override
    public final VendorErrCode isAvailable() {
        return VendorErrCode.SUCCESS;
    }

    @Override
    public final String getSystemData(VendorKey key, String param) {
        // Nothing is read back. The request is sent as game info under the key's number, and the
        // reply only echoes that number: a key whose getKey() is 7 yields {"code": 7}.
        // Locale.ENGLISH keeps the digits ASCII.
        updateGameInfo(key.getKey(), param);
        return String.format(Locale.ENGLISH, "{\"code\": %d}", key.getKey());
    }

    @Override
    public VendorBridgeType getBridgeType() {
        return VendorBridgeType.SOCKET;
    }

}
