/*
 * Base for SDK-internal callbacks that carries an invocation sequence id fixed at construction,
 * while subclasses receive a typed result through onNotify.
 */
package com.syrotro.gcloud.msdk.core;

import com.syrotro.gcloud.msdk.api.MSDKResultCallback;
import com.syrotro.gcloud.msdk.api.MSDKRet;

/**
 * sdk 内部接口方法调用的处理类
 */
public abstract class MSDKInnerCallback<T> implements MSDKResultCallback<MSDKRet> {

    /**
     * Stays empty when the no-argument constructor is used.
     */
    protected String mInvokeSeqId = "";

    public MSDKInnerCallback() {
    }

    public MSDKInnerCallback(String requestId) {
        mInvokeSeqId = requestId;
    }

    public String getInvokeSeqId() {
        return mInvokeSeqId;
    }

    /**
     * 业务接口返回逻辑
     *
     * @param result 调用结果
     */
    public abstract void onNotify(T result);
}
