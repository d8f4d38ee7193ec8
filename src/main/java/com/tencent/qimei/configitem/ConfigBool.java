package com.tencent.qimei.configitem;

/**
 * A switch in the SDK's config, stored as "1"/"0" or "true"/"false".
 */
public final class ConfigBool {
    public final boolean defaultValue;
    public final String id;

    public ConfigBool(boolean defaultValue, String id) {
        this.defaultValue = defaultValue;
        this.id = id;
    }

    /**
     * Gives the default when nothing is stored.
     */
    public Boolean parse(String raw) {
        if (raw == null || raw.isEmpty()) {
            return defaultValue;
        }
        return "1".equals(raw) || Boolean.parseBoolean(raw);
    }
}
