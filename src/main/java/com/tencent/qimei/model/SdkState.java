package com.tencent.qimei.model;

import com.tencent.qimei.config.PreAuditKeys;

/**
 * What the SDK keeps for one app key: the config id its pre-audit flag is read from, and the
 * channel and user id the host set.
 */
public final class SdkState {
    public volatile String configId = PreAuditKeys.preAudit.id;
    public volatile String channelId = "";
    public volatile String userIdParam = "";
}
