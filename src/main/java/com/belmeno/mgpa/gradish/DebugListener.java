package com.belmeno.mgpa.gradish;

/** Receives the helpers' debug lines (see LogBridge). */
public interface DebugListener {
    void debug(String debugInfo);
}
