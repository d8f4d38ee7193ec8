/*
 * Empty interface with no methods of its own, implemented by CounterStore.
 */
package com.tencent.turing;

public interface CounterSource {
}
