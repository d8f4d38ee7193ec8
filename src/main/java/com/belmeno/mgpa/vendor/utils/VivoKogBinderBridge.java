/*
 * Adapts the vivo binder bridge to the KOG binder. checkVendorServer registers a callback listener
 * with the GameWatchBridge singleton and reports support data. onReceive turns pushed JSON into
 * onUpdatePhoneInfo calls on the shared callback. Availability comes from the inherited
 * isAvailable, and checkSuccessor always runs at the end of the check.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.Iterator;

import org.json.JSONObject;

/**
 * vivo kog binder bridge implement!
 */

public final class VivoKogBinderBridge extends VivoBinderBridge {

    /**
     * Known keys are reported as VendorKey values, with FREQUENCY_LEVEL renamed to
     * TEMPERATURE_LEVEL. Unknown keys, including UNKNOWN, fall through to the raw-name overload.
     */
    private void dispatchVivoKey(String vivoKey, String value) {
        VendorKey key = VendorKey.getVendorKey(vivoKey);
        switch (key) {
            case DEVICE_TEMP:
                this.callback.onUpdatePhoneInfo(VendorKey.DEVICE_TEMP, value);
                break;
            case FREQUENCY_LEVEL:
                this.callback.onUpdatePhoneInfo(VendorKey.TEMPERATURE_LEVEL, value);
                break;
            case UNIQUE_ID:
                this.callback.onUpdatePhoneInfo(VendorKey.UNIQUE_ID, value);
                break;
            case FrameInterpolation:
                this.callback.onUpdatePhoneInfo(VendorKey.FrameInterpolation, value);
                break;
            case SuperResolution:
                this.callback.onUpdatePhoneInfo(VendorKey.SuperResolution, value);
                break;
            default:
                this.callback.onUpdatePhoneInfo(vivoKey, value);
                break;
        }
    }

    @Override
    public final void onReceive(String content) {
        try {
            LogUtil.debug("vivo kog binder type: %s, receive content: %s", VendorBridgeType.VIVO_KOG_BINDER.getName(), content);
            JSONObject receiveJson = new JSONObject(content);
            // Any of the three support markers sends the whole message unparsed as
            // STRATEGY_SUPPORT.
            if (receiveJson.has("IsSupport")
                    || receiveJson.has("SupportFunc")
                    || receiveJson.has(VendorKey.STRATEGY_SUPPORT.getKeyStr())) {
                this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, content);
            } else {
                Iterator<String> iterator = receiveJson.keys();
                while (iterator.hasNext()) {
                    String key = iterator.next();
                    dispatchVivoKey(key, receiveJson.getString(key));
                }
            }
        } catch (Exception e) {
            // A parse error drops the message and any remaining keys.
            LogUtil.debug("vivo binder content parse json exception.");
        }
    }

    @Override
    public final void checkVendorServer() {
        VendorErrCode errCode = isAvailable();
        if (errCode == VendorErrCode.SUCCESS) {
            // Default registration flags, used when the configured value is missing or is not an
            // integer.
            int flags = 2;
            LogUtil.debug("vivo kog binder is available.");
            this.callback.onConnectSuccess(this);
            try {
                // A configured "3" gives flags 3, while null or "abc" throws and leaves 2.
                flags = Integer.parseInt(ConfigUtil.getVivoGameFlags());
            } catch (Exception e) {
                // keep the default flags
            }
            CallbackServiceListener listener = new CallbackServiceListener(this);
            // The listener, built around this bridge, is stored on the singleton before the
            // callback_register command runs with the flags and a new CallbackBinder.
            GameWatchBridge.InstanceHolder.instance.listener = listener;
            GameWatchBridge.GameWatchInvoker.getInstance().execute("callback_register", Integer.valueOf(flags), GameWatchBridge.InstanceHolder.instance.new CallbackBinder());
            // Support data is fetched through getSystemData with an empty parameter and reported
            // right after registration.
            this.callback.onUpdatePhoneInfo(VendorKey.STRATEGY_SUPPORT, getSystemData(VendorKey.STRATEGY_SUPPORT, ""));
        } else {
            LogUtil.debug("vivo kog binder is not available. err: " + errCode.getStringCode());
        }

        // Runs for both outcomes, so the check continues past this bridge.
        checkSuccessor();
    }

    @Override
    public final VendorBridgeType getBridgeType() {
        return VendorBridgeType.VIVO_KOG_BINDER;
    }
}
