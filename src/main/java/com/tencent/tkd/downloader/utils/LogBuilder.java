/*
 * Accumulates a log line in a public StringBuffer and can tag entries with the milliseconds
 * elapsed since startTime. Callers must set startTime first, because it starts at 0.
 */
package com.tencent.tkd.downloader.utils;

public final class LogBuilder {
    public final StringBuffer buffer = new StringBuffer();

    public long startTime;

    private LogBuilder appendElapsed() {
        buffer.append("(").append(elapsedMillis()).append(")");
        return this;
    }

    private long elapsedMillis() {
        return System.currentTimeMillis() - startTime;
    }

    /**
     * 追加文本，可选地在其后以括号追加距 startTime 的耗时
     */
    public LogBuilder append2(String lineBegin, boolean elapsed) {
        buffer.append(lineBegin);
        if (elapsed) {
            appendElapsed();
        }
        return this;
    }

    /**
     * Writes a call-like entry: appendCall("open", true, "a", 3) made 25 ms after startTime gives
     * "open(25,a,3)". Arguments go through StringBuffer.append, so a null argument prints as
     * "null".
     */
    public LogBuilder appendCall(String methodName, boolean elapsed,
                                 Object... args) {
        buffer.append(methodName);
        buffer.append("(");
        if (elapsed) {
            buffer.append(elapsedMillis()).append(",");
        }
        int length = args.length;
        for (int i = 0; i < length; i++) {
            Object arg = args[i];
            buffer.append(arg);
            if (i != length - 1) {
                buffer.append(",");
            }
        }
        buffer.append(")");
        return this;
    }
}
