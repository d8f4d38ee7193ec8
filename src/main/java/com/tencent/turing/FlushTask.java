/*
 * Flushes the engine's flusher when one is set, and otherwise does nothing.
 */
package com.tencent.turing;

class FlushTask extends BaseTask {
    final MasterEngine engine;

    FlushTask(MasterEngine engine) {
        this.engine = engine;
    }

    @Override
    public void doRun() {
        if (this.engine.getFlusher() != null) {
            this.engine.getFlusher().flush();
        }
    }
}
