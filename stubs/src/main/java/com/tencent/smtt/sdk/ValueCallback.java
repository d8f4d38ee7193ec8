// Stand-in for the X5 web view's value callback (com.tencent.smtt.sdk, outside code).
package com.tencent.smtt.sdk;

public interface ValueCallback<T> {
    void onReceiveValue(T value);
}
