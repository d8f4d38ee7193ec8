/*
 * Implements CheckListener with a check that returns true on every call, whatever the stored
 * manager holds.
 */
package com.tencent.turing;

import com.tencent.turingfd.sdk.game.CheckListener;

/**
 * 始终返回 true 的实现
 */
class AlwaysTrueListener implements CheckListener {
    final TuringFdManager manager;

    AlwaysTrueListener(TuringFdManager manager) {
        this.manager = manager;
    }

    public boolean check() {
        return true;
    }

}
