package com.tencent.turing;

/**
 * Placeholder parameter type for the Request constructor.
 */
public class EmptyHolder {
}
