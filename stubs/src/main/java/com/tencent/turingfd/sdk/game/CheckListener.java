// Stand-in for the device-fingerprint SDK (com.tencent.turingfd.sdk.game): the init callback the host passes.
package com.tencent.turingfd.sdk.game;

public interface CheckListener {
}
