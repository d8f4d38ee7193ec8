package com.tencent.qimei.configitem;

/**
 * A text value in the SDK's config.
 */
public final class ConfigString {
    public final String id;
    public final String defaultValue;

    public ConfigString(String id, String defaultValue) {
        this.id = id;
        this.defaultValue = defaultValue;
    }
}
