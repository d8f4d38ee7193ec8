package com.tencent.qimei.config;

import com.tencent.qimei.configitem.ConfigBool;

/**
 * The pre-audit switch; off unless the config turns it on.
 */
public @interface PreAuditKeys {
    ConfigBool preAudit = new ConfigBool(false, "preAudit");
}
