/*
 * Reports a finished request's codes, command id and response struct.
 */
package com.tencent.turingsmi.sdk;

import com.tencent.turing.BaseStruct;

public interface ISharksCallBack {
    void onFinish(int retCode, int cmdId, int errCode, int dataRetCode, BaseStruct resp);
}
