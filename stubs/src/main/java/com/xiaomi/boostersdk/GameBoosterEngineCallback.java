// Stand-in for Xiaomi's booster SDK (com.xiaomi.boostersdk, outside code): the callback for thermal control levels.
package com.xiaomi.boostersdk;

public interface GameBoosterEngineCallback {
    void onThermalControlChanged(int level);
}
