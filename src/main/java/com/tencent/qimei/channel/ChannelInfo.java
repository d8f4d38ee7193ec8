package com.tencent.qimei.channel;

import com.tencent.qimei.runtime.SdkStateRegistry;

/**
 * The channel and user id that the host set for an app key.
 */
public final class ChannelInfo {
    private final String appKey;

    public ChannelInfo(String appKey) {
        this.appKey = appKey;
    }

    public String getChannelId() {
        return SdkStateRegistry.getInstance(appKey).state.channelId;
    }

    public String getUserIdParam() {
        return SdkStateRegistry.getInstance(appKey).state.userIdParam;
    }
}
