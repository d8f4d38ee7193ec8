package com.tencent.turing;

/**
 * Placeholder parameter type for the Request2 constructor.
 */
public class EmptyHolder {
}
