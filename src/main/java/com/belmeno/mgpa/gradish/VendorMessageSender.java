package com.belmeno.mgpa.gradish;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorKey;

import org.json.JSONObject;

/**
 * Messages to the vendor service, sent on a background thread. 11 and 12 (VendorKey
 * FrameInterpolation and SuperResolution) send their parameters as that key's game data, and the
 * service answers through the bridge's callback; 4 (Wi-Fi up) and 8 (Wi-Fi lost) ask the service
 * for the Wi-Fi station status and pass its answer to the game.
 */
public class VendorMessageSender {
    private static final VendorMessageSender INSTANCE = new VendorMessageSender();
    private final Handler handler;

    private VendorMessageSender() {
        HandlerThread thread = new HandlerThread("MGPA-VendorMessage");
        thread.start();
        handler = new Handler(thread.getLooper()) {
            @Override
            public void handleMessage(Message msg) {
                handle(msg.what, (String) msg.obj);
            }
        };
    }

    public static VendorMessageSender getInstance() {
        return INSTANCE;
    }

    public static VendorMessageSender get() {
        return INSTANCE;
    }

    public void send(int what, String data, long delay) {
        handler.sendMessageDelayed(handler.obtainMessage(what, data), delay);
    }

    private static void handle(int what, String data) {
        if (what == VendorKey.FrameInterpolation.getKey() || what == VendorKey.SuperResolution.getKey()) {
            VendorBridgeManager.updateGameInfo(what, data);
        } else if (what == 4 || what == 8) {
            ConnectionGuard.setLocked(true);
            try {
                String status = VendorBridgeHelper.querySystemData(VendorKey.STA_STATUS, "");
                if (status != null && !status.isEmpty()) {
                    JSONObject json = new JSONObject();
                    json.put(VendorKey.STA_STATUS.getKeyStr(), status);
                    TelemetryReporter.getInstance().postEvent(new TelemetryEvent(ReportTarget.VENDOR, json.toString()));
                }
            } catch (Exception e) {
                LogUtil.error("wifi station status exception: " + e.getMessage());
            } finally {
                ConnectionGuard.setLocked(false);
            }
        } else {
            LogUtil.debug("unknown vendor message: %d", what);
        }
    }
}
