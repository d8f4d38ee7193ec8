/*
 * Holds shared ConfigString constants, each built from two strings, in the same way as the numeric
 * items.
 */
package com.tencent.qimei.config;

import com.tencent.qimei.configitem.ConfigString;

public @interface StringConfigs {
    ConfigString config1 = new ConfigString("1", "");
    ConfigString config12 = new ConfigString("12", "");
    // default value format: HH:mm-HH:mm-interval
    ConfigString config13 = new ConfigString("13", "23:50-00:10-60");
}
