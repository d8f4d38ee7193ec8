// Stand-in for Xiaomi's booster SDK (com.xiaomi.boostersdk, outside code): the callback for the booster's system data.
package com.xiaomi.boostersdk;

public interface SystemCallback {
    void systemCallback(String key, String value);
}
