package com.tencent.turing;

/**
 * A capture task of the engine, known by its id: execute starts it, stop ends it (true when it
 * has stopped).
 */
public abstract class TuringTask {
    private volatile boolean running;
    private Object[] args;

    public abstract int getTaskId();

    public abstract void execute();

    public abstract boolean stop();

    public boolean isRunning() {
        return this.running;
    }

    public void setRunning(boolean running) {
        this.running = running;
    }

    public void setArgs(Object[] args) {
        this.args = args;
    }

    public Object[] createArgs(Object... args) {
        return args;
    }
}
