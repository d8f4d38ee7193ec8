/*
 * Wraps one native report event: the constructor creates it, the add methods attach key/value
 * fields, report sends it and destory frees it.
 */
package com.tencent.gcloud.gpm.reporter;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

public class TDMReportHelper {
    /**
     * Native handle that every call passes through; it is only valid until destory.
     */
    private long mEventPtr;

    public TDMReportHelper(String name) {
        mEventPtr = GPMNativeHelper.createReportEvent(name);

    }

    public void addSS(String key, String value) {
        GPMNativeHelper.addSS(mEventPtr, key, value);
    }

    public void addIS(int key, String value) {
        GPMNativeHelper.addIS(mEventPtr, key, value);
    }

    public void addIL(int key, long value) {
        GPMNativeHelper.addIL(mEventPtr, key, value);
    }

    public void report() {
        GPMNativeHelper.report(mEventPtr);
    }

    public void destory(){
        GPMNativeHelper.destroyReportEvent(mEventPtr);
    }
}
