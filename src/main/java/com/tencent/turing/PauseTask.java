/*
 * Task wrapper that pauses a TouchHandler, which posts it with a delay.
 */
package com.tencent.turing;

class PauseTask extends BaseTask {
    final TouchHandler touchHandler;

    PauseTask(TouchHandler touchHandler) {
        this.touchHandler = touchHandler;
    }

    @Override
    public void doRun() {
        this.touchHandler.pause();
    }
}
