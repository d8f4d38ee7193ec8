/*
 * Outcome hooks for one ad request: reward earned, closed without reward, or error.
 */
package com.tencent.pocket;

public interface GDTCallback {
    void CallSuccess();
    void CallFail();
    void CallError();

}
