package com.tencent.turing;

/**
 * Marks the SDK's top-level module.
 */
public interface TuringModule {
}
