/*
 * Reads a raw string value from the shared ConfigValues.values map by id and hands it to the
 * item's parse method. That call yields the typed Boolean or Integer result.
 */
package com.tencent.qimei.config;

import com.tencent.qimei.configitem.ConfigBool;
import com.tencent.qimei.configitem.ConfigInt;
import com.tencent.qimei.runtime.ConfigValues;

public abstract class ConfigLookup {

    public static Boolean getBooleanConfig(ConfigBool item, String id) {
        return item.parse((String) ConfigValues.values.get(id));
    }

    public static Integer getIntConfig(ConfigInt item, String id) {
        return item.parse((String) ConfigValues.values.get(id));
    }
}
