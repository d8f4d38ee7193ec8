/*
 * Supplies the shared base for vendor bridges linked in a chain. checkVendorServer on each bridge
 * ends in checkSuccessor, which either reports the connection finished and sends a strategy-check
 * message, or passes the check to the next bridge. The static helpers turn integer game keys and
 * string values into the JSON text each vendor type expects, mapping keys through per-vendor enum
 * tables and choosing which values stay unquoted. The remaining IVendorBridge methods are defaults
 * that report failure or do nothing until a subclass overrides them.
 */
package com.belmeno.mgpa.vendor.utils;

import com.belmeno.mgpa.vendor.GameKey;
import com.belmeno.mgpa.vendor.IVendorBridge;
import com.belmeno.mgpa.vendor.VendorBridgeManager;
import com.belmeno.mgpa.vendor.VendorBridgeType;
import com.belmeno.mgpa.vendor.VendorErrCode;
import com.belmeno.mgpa.vendor.VendorKey;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONException;
import org.json.JSONObject;

public class VendorBridgeBase implements IVendorBridge {
    /**
     * Next bridge to check; null marks the end of the chain.
     */
    public IVendorBridge successor;
    /**
     * Must be set before the chain finishes, because checkSuccessor calls it without a null check
     * in both of its ending branches.
     */
    public BridgeCallback callback = null;

    /**
     * Set by the first checkSuccessor call. A bridge hands the check on once, though both its bind
     * callback and its bind timeout call checkSuccessor.
     */
    private final AtomicBoolean successorChecked = new AtomicBoolean();

    /**
     * Looks the key up in the table for the bridge type and falls back to the key's decimal
     * digits. For OPPO, the FPS key maps to "fps", while an unmapped key stays as its digits.
     */
    public static String getKeyName(int key, VendorBridgeType type) {
        String keyName;

        switch (type) {
            case XIAOMI:
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
                keyName = String.valueOf(key);

                // The first match wins, and entries whose gameKey is null are skipped.
                for (OppoGameKeyMap map : OppoGameKeyMap.values()) {
                    if ((map.gameKey != null) && (map.gameKey.getKey() == key)) {
                        keyName = map.keyStr;
                        break;
                    }
                }
                break;
            case VIVO_SOCKET:
            case VIVO_BINDER:
                keyName = String.valueOf(key);
                for (VivoKeyMap map : VivoKeyMap.values()) {
                    if ((map.gameKey != null) && (map.gameKey.getKey() == key)) {
                        keyName = map.keyStr;
                        break;
                    }
                }
                break;
            case HUAWEI:
                keyName = String.valueOf(key);
                for (HuaweiBridge.HuaweiGameInfoKey map : HuaweiBridge.HuaweiGameInfoKey.values()) {
                    if ((map.gameKey != null) && (map.gameKey.getKey() == key)) {
                        keyName = map.jsonKey;
                        break;
                    }
                }
                break;
            default:
                keyName = String.valueOf(key);
                break;
        }

        return keyName;
    }

    /**
     * Builds a one-entry JSON object; for OPPO with the FPS key and "60", it gives {"fps":60} with
     * an unquoted number.
     */
    public static String buildJsonData(int key, String value, VendorBridgeType type) {
        String keyName = getKeyName(key, type);
        String keyValue = formatValue(key, value, type);

        //Handle OppoCosa json data
        if (type == VendorBridgeType.OPPO_COSA) {
            // For OPPO_COSA, JSONObject quotes and escapes the raw value itself, so FPS "60"
            // becomes {"fps":"60"}.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put(keyName, value);
            } catch (JSONException e) {
                LogUtil.error("transform game data to json exception! ");
            }
            return jsonData.toString();
        } else {
            // The text is joined without escaping, so a value containing a quote or backslash
            // passes through as is.
            return "{"
                    + "\"" + keyName + "\":" + keyValue
                    + "}";
        }
    }

    /**
     * Joins every map entry as "name":value, using the same naming and quoting as buildJsonData;
     * the order follows HashMap iteration, not key order.
     */
    public static String buildGameInfoJson(HashMap<Integer, String> dataMap, VendorBridgeType type) {
        StringBuilder jsonBuilder = new StringBuilder();
        jsonBuilder.append("{");
        for (Map.Entry<Integer, String> data : dataMap.entrySet()) {
            int key = data.getKey();
            String value = data.getValue();
            String keyName = getKeyName(key, type);
            String keyValue = formatValue(key, value, type);
            jsonBuilder.append("\"")
                    .append(keyName)
                    .append("\":")
                    .append(keyValue)
                    .append(",");
        }
        int len = jsonBuilder.length();
        // Overwrites the comma after the last entry with the closing brace. For OPPO, entries FPS
        // "60" and SCENE "3" give {"fps":60,"sceneId":3}, in map order.
        jsonBuilder.replace(len - 1, len, "}");
        LogUtil.debug("updateGameInfo jsonBuilder: " + jsonBuilder.toString());
        return jsonBuilder.toString();
    }

    /**
     * For OPPO, OPPO_COSA, the two SAMSUNG types and XIAOMI, FPS, SCENE and THREAD_TID values are
     * emitted bare, so they must already be JSON numbers. Every other key, and every key under
     * other types, is wrapped in quotes, so "60" under VIVO_BINDER becomes "60" in quotes.
     */
    public static String formatValue(int key, String value, VendorBridgeType type) {
        switch (type) {
            case OPPO:
            case OPPO_COSA:
            case SAMSUNG_COMMON:
            case SAMSUNG_INTERNATIONAL:
            case XIAOMI:
                if (key == GameKey.FPS.getKey()
                        || key == GameKey.SCENE.getKey()
                        || key == GameKey.THREAD_TID.getKey()) {
                    return value;
                } else {
                    return "\"" + value + "\"";
                }
            default:
                return "\"" + value + "\"";
        }
    }

    @Override
    public void checkVendorServer() {
        // The base bridge has no server of its own, so it goes straight to handing the check on.
        LogUtil.debug("The base vendor bridge ignore, start to check!.");

        checkSuccessor();
    }

    /**
     * Ends the chain. Once any bridge is available, it notifies connection and sends a
     * strategy-check message, with a Huawei-specific shape for Huawei types. Otherwise it moves to
     * the successor or finishes with nothing found. Calls after the first do nothing.
     */
    @Override
    public final void checkSuccessor() {
        if (successorChecked.getAndSet(true)) {
            return;
        }
        // Any available bridge ends the chain, not only this one, yet the message still goes
        // through this bridge's updateGameInfo.
        if (VendorBridgeManager.getAvailableVendorBridgeAdapter() != null) {
            LogUtil.print("vendor bridge %s check success, no need to check others!", getBridgeType().getName());
            callback.onConnectFinished();

            VendorBridgeType type = getBridgeType();
            String data;
            switch (type) {
                case HUAWEI:
                case KOGHUAWEI:
                    // HUAWEI and KOGHUAWEI get {"MessageType":10001}; every other type gets the
                    // STRATEGY_CHECK key's number as the name and "0" as the value.
                    data = String.format(Locale.ENGLISH, "{\"%s\":%d}", "MessageType", 10001);
                    break;
                default:
                    data = String.format(Locale.ENGLISH, "{\"%d\":\"0\"}", GameKey.STRATEGY_CHECK.getKey());
                    break;
            }

            updateGameInfo(data);

        } else if (successor == null) {
            LogUtil.print("check vendor bridge finished. no vendor bridge is available!");
            callback.onConnectFinished();
        } else {
            LogUtil.debug("start to check next successor, vendor bridge type: %s", successor.getBridgeType().getName());
            // Passes control on; the successor's own checkSuccessor continues the walk, with each
            // bridge acting at most once.
            successor.checkVendorServer();
        }
    }

    @Override
    public final IVendorBridge getSuccessor() {
        return successor;
    }

    @Override
    public final void setSuccessor(IVendorBridge successor) {
        this.successor = successor;
    }

    @Override
    public VendorErrCode isAvailable() {
        // Defaults to FAILED; subclasses report their own availability.
        return VendorErrCode.FAILED;
    }

    @Override
    public VendorBridgeType getBridgeType() {
        //The default bridge type is base vendor bridge adapter
        return VendorBridgeType.NONE;
    }

    @Override
    public String getSystemData(VendorKey key, String param) {
        // Returns null unless overridden.
        return null;
    }

    /**
     * The three updateGameInfo overloads do nothing here, so the strategy-check message is dropped
     * unless a subclass overrides the string form.
     */
    @Override
    public void updateGameInfo(HashMap<Integer, String> dataList) {

    }

    @Override
    public void updateGameInfo(int key, String value) {

    }

    @Override
    public void updateGameInfo(String data) {

    }

    @Override
    public boolean isSSPAvailable() {
        // True only for OppoCosaBridge and its subclasses.
        return this instanceof OppoCosaBridge;
    }

    @Override
    public void updateGameInfoToSSP(HashMap<Integer, String> dataList) {

    }

    @Override
    public void updateGameInfoToSSP(int key, String value) {

    }

    @Override
    public String getSSPHardwareData() {
        // Returns the literal "ERROR" rather than null when not overridden.
        return "ERROR";
    }
}
