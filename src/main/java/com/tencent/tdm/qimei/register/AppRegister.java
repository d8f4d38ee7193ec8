/*
 * Resolves a per-appKey identifier string: getQimei serves the in-memory copy, otherwise
 * fetchQimei reads the stored value and either returns it or packs a new register request,
 * depending on the gate, emptiness and age checks. requestRegister returns its packed string at
 * once while CacheWriteTask stores it in the background. storeLock guards the storage accesses
 * here, and cacheLock guards only cachedQimei.
 */
package com.tencent.tdm.qimei.register;

import android.text.TextUtils;

import com.tencent.tdm.qimei.config.RegisterGate;
import com.tencent.tdm.qimei.event.ReportRequestBuilder;
import com.tencent.tdm.qimei.executor.TaskExecutor;
import com.tencent.tdm.qimei.foundation.net.protocol.CMD;
import com.tencent.tdm.qimei.io.RemoteStorage;
import com.tencent.tdm.qimei.report.ReportManager;
import com.tencent.tdm.qimei.report.ReportRequest;
import com.tencent.tdm.qimei.storage.AppStorage;
import com.tencent.tdm.qimei.storage.StorageClearCallback;
import com.tencent.tdm.qimei.uin.QimeiPacker;
import com.tencent.tdm.qimei.util.ExpiryChecker;

import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Registers a qimei for a given {@code appKey} and caches it locally.
 */
public final class AppRegister {

    public static final ConcurrentHashMap instances = new ConcurrentHashMap<>();
    public final String appKey;
    public final Object cacheLock = new Object();
    public final Object storeLock = new Object();
    /**
     * Null until getQimei stores its first fetch result; an empty result is stored too, but it is
     * replaced on the next call.
     */
    public String cachedQimei;
    public String status = "0";

    public AppRegister(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Synchronized so two threads asking for the same new key cannot each create and return a
     * different instance.
     */
    public static synchronized AppRegister getInstance(String appKey) {
        AppRegister appRegister;
        ConcurrentHashMap map = instances;
        appRegister = (AppRegister) map.get(appKey);
        if (appRegister == null) {
            appRegister = new AppRegister(appKey);
            map.put(appKey, appRegister);
        }
        return appRegister;
    }

    public final String fetchQimei() {
        String qimei;
        synchronized (this.storeLock) {
            qimei = AppStorage.getInstance(this.appKey).getString("tn");
        }
        // A stored value over 8192 characters is wiped and treated as empty, so unless a refresh
        // is due it falls into the empty-value branch.
        if (qimei.length() > 8192) {
            clearCachedPayload();
            qimei = "";
        }
        // Reason code sent with the failure report: 4 for a gated refresh, 3 for an empty store, 5
        // for an expired timestamp, 2 when the stored value is reused.
        String reason = "2";
        if (RegisterGate.getInstance(this.appKey).shouldRefresh()) {
            // The refresh path schedules a fresh value for storage, but returns a second one
            // packed from the stored value merged into the payload.
            requestRegister();
            String deviceId = DeviceIdProvider.getDeviceId(this.appKey);
            String buildPayload = buildPayload(qimei);
            String key = this.appKey;
            CMD cmd = CMD.REGISTER;
            qimei = QimeiPacker.pack(key, cmd.getCommand(), deviceId, cmd.getCommandId(), buildPayload);
            reason = "4";
        } else if (qimei.isEmpty()) {
            qimei = requestRegister();
            reason = "3";
        } else if (ExpiryChecker.isExpired(AppStorage.getInstance(this.appKey).getLong("t_s_t"), 24L)) {
            qimei = requestRegister();
            reason = "5";
        }
        // A report goes out only when no value could be produced, tagged with the branch taken.
        if (TextUtils.isEmpty(qimei)) {
            String key = this.appKey;
            ReportManager manager = ReportManager.getInstance();
            ReportRequest request = ReportRequestBuilder.create(manager);
            request.params.put("6", "1010");
            request.params.put("7", reason);
            manager.report(request, "v2", key);
        }
        return qimei;
    }

    public final String requestRegister() {
        String deviceId = DeviceIdProvider.getDeviceId(this.appKey);
        String buildPayload = buildPayload((String) null);
        String key = this.appKey;
        CMD cmd = CMD.REGISTER;
        String packed = QimeiPacker.pack(key, cmd.getCommand(), deviceId, cmd.getCommandId(), buildPayload);
        TaskExecutor.getInstance().execute(new CacheWriteTask(this, packed));
        return packed;
    }

    /**
     * Starts from json parsed as an object, or an empty object for null or empty input, then sets
     * appKey and crypt; input that is not a JSON object yields an empty string.
     */
    public final String buildPayload(String json) {
        try {
            JSONObject object = !TextUtils.isEmpty(json) ? new JSONObject(json) : new JSONObject();
            object.put("appKey", this.appKey);
            object.put("crypt", "1");
            return object.toString();
        } catch (JSONException e) {
            e.printStackTrace();
            return "";
        }
    }

    public final String getQimei() {
        synchronized (this.cacheLock) {
            if (!TextUtils.isEmpty(this.cachedQimei)) {
                return this.cachedQimei;
            }
        }
        // Fetched outside cacheLock, so concurrent first callers may each fetch; the first value
        // written stays unless it is empty.
        String qimei = fetchQimei();
        synchronized (this.cacheLock) {
            if (TextUtils.isEmpty(this.cachedQimei)) {
                this.cachedQimei = qimei;
            }
        }
        return qimei;
    }

    /**
     * Drops the cached qimei payload from local storage.
     */
    public final void clearCachedPayload() {
        synchronized (this.storeLock) {
            AppStorage storage = AppStorage.getInstance(this.appKey);
            // Clearing is skipped when the storage has no backing store.
            if (storage.getStore() != null) {
                RemoteStorage.submit(storage.storeName, storage.storeHandle, new StorageClearCallback(storage, "tn"));
            }
        }
    }
}
