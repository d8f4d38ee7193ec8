/*
 * Keeps one user-info map per app key and turns it into an array indexed by UserInfoType codes.
 * getInstance creates each cache once and stores it in a static map. buildUserInfoArray refreshes
 * the stored identifiers and the pre-audit flag on every call, but fills the rarely changing
 * values (SDK version, app key, network, app version, channel, OS, model) only on its first pass.
 * It then copies the map into an array whose slots match the parsed keys. updateNetworkType
 * replaces the network entry between builds.
 */
package com.tencent.qimei.info;

import com.tencent.qimei.channel.ChannelInfo;
import com.tencent.qimei.config.ConfigLookup;
import com.tencent.qimei.config.PreAuditKeys;
import com.tencent.qimei.env.AppInfoHolder;
import com.tencent.qimei.env.AppVersionCache;
import com.tencent.qimei.hardware.ModelInfo;
import com.tencent.qimei.model.SdkState;
import com.tencent.qimei.runtime.SdkStateRegistry;
import com.tencent.qimei.sdk.Qimei;
import com.tencent.qimei.shell.sdkinfo.UserInfoType;
import com.tencent.qimei.storage.QimeiStore;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public final class UserInfoCache {
    public static final ConcurrentHashMap INSTANCES = new ConcurrentHashMap<>();

    public final ConcurrentHashMap userInfo;

    public final AtomicBoolean initialized;
    public final String appKey;

    public UserInfoCache(String appKey) {
        this.userInfo = new ConcurrentHashMap<>();
        this.initialized = new AtomicBoolean(false);
        this.appKey = appKey;
    }

    /**
     * Being synchronized makes the get-then-put atomic, so concurrent callers with the same key
     * receive the same instance.
     */
    public static synchronized UserInfoCache getInstance(String appKey) {
        UserInfoCache cache = (UserInfoCache) INSTANCES.get(appKey);
        if (cache == null) {
            cache = new UserInfoCache(appKey);
            INSTANCES.put(appKey, cache);
        }
        return cache;
    }

    public String[] buildUserInfoArray() {
        Qimei buffer = QimeiStore.getQimei(this.appKey);
        // Identifiers are stored only when present and non-empty. An empty identifier leaves any
        // earlier value in the map.
        if (null != buffer && !buffer.isEmpty()) {
            if (!buffer.getQimei16().isEmpty()) {
                this.userInfo.put(UserInfoType.TYPE_Q16.toString(), buffer.getQimei16());
            }
            if (!buffer.getQimei36().isEmpty()) {
                this.userInfo.put(UserInfoType.TYPE_Q36.toString(), buffer.getQimei36());
            }
        }
        SdkState sdkState = SdkStateRegistry.getInstance(this.appKey).state;
        // Looked up on every call, so a change in the config for sdkState.configId shows up in the
        // next array as "1" or "0".
        String preAuditState = ConfigLookup.getBooleanConfig(PreAuditKeys.preAudit, sdkState.configId) ? "1" : "0";
        this.userInfo.put(UserInfoType.TYPE_PRE_AUDIT_STATE.toString(), preAuditState);

        // These entries are filled once per cache and reused on later calls. Only the network type
        // can be replaced afterwards, through updateNetworkType.
        if (!this.initialized.get()) {
            AppInfoHolder appInfo;
            // Reads the shared AppInfoHolder instance under its class lock.
            synchronized (AppInfoHolder.class) {
                appInfo = AppInfoHolder.instance;
            }
            ChannelInfo channelInfo = new ChannelInfo(this.appKey);
            ModelInfo modelInfo = ModelInfo.getInstance(this.appKey);

            this.userInfo.put(UserInfoType.TYPE_SDK_VERSION.toString(), "2.1.3.157");
            this.userInfo.put(UserInfoType.TYPE_APP_KEY.toString(), this.appKey);
            this.userInfo.put(UserInfoType.TYPE_NET_WORK_TYPE.toString(), appInfo.getNetworkType());
            // The app version is loaded once for the whole process and cached in AppVersionCache
            // for every cache instance.
            if (AppVersionCache.appVersion == null) {
                AppVersionCache.appVersion = AppVersionCache.loadAppVersion();
            }
            this.userInfo.put(UserInfoType.TYPE_APP_VERSION.toString(), AppVersionCache.appVersion);
            this.userInfo.put(UserInfoType.TYPE_CHANNEL_ID.toString(), channelInfo.getChannelId());
            this.userInfo.put(UserInfoType.TYPE_USER_ID_PARAM.toString(), channelInfo.getUserIdParam());
            this.userInfo.put(UserInfoType.TYPE_OS_VERSION.toString(), appInfo.getOsVersion());
            this.userInfo.put(UserInfoType.TYPE_MODEL.toString(), modelInfo.getModel());

            this.initialized.set(true);
        }
        int maxTypeSize = UserInfoType.MAX_TYPE_SIZE.getValue();
        String[] buildUserInfoArraybuffer = new String[maxTypeSize];
        for (Map.Entry entry : (Set<Map.Entry>) this.userInfo.entrySet()) {
            // Each key is the string form of a UserInfoType and must parse as an integer, which
            // becomes the array index. For example, the key "3" fills slot 3.
            int index = Integer.parseInt((String) entry.getKey());
            // discard userinfo if need
            if (index >= maxTypeSize) {
                // Keys at or past MAX_TYPE_SIZE are dropped, and slots that no key fills stay
                // null.
                continue;
            }
            buildUserInfoArraybuffer[index] = (String) entry.getValue();
        }
        return buildUserInfoArraybuffer;
    }

    /**
     * Replaces only the network entry and leaves the initialized flag unchanged.
     */
    public void updateNetworkType() {
        AppInfoHolder appInfo;
        synchronized (AppInfoHolder.class) {
            appInfo = AppInfoHolder.instance;
        }
        this.userInfo.put(UserInfoType.TYPE_NET_WORK_TYPE.toString(), appInfo.getNetworkType());
    }
}
