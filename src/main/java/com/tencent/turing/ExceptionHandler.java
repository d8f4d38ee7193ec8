package com.tencent.turing;

/**
 * Receives the exceptions the SDK's tasks catch, with the name of the step that failed.
 */
public interface ExceptionHandler {
    boolean handleCatchException(Throwable ex, String strategy);
}
