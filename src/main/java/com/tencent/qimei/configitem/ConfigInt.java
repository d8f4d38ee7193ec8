package com.tencent.qimei.configitem;

/**
 * A number in the SDK's config.
 */
public final class ConfigInt {
    public final int defaultValue;
    public final String id;

    public ConfigInt(int defaultValue, String id) {
        this.defaultValue = defaultValue;
        this.id = id;
    }

    /**
     * Gives the default when nothing, or no number, is stored.
     */
    public Integer parse(String raw) {
        try {
            return raw == null ? defaultValue : Integer.parseInt(raw.trim());
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }
}
