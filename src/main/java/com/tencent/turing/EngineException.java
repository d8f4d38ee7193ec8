/*
 * Unchecked exception that carries only a message string, so callers need not declare it.
 */
package com.tencent.turing;

public class EngineException extends RuntimeException {
    public EngineException(String str) {
        super(str);
    }
}
