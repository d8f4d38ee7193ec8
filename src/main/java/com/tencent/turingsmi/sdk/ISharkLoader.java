/*
 * Sends a request struct for a gesture mode and submode, reporting completion through
 * ISharksCallBack.
 */
package com.tencent.turingsmi.sdk;

import com.tencent.turing.BaseStruct;

public interface ISharkLoader extends IUploadRetCallBack {
    void request(int gestureType, int gestureSubType, BaseStruct req, BaseStruct resp, ISharksCallBack sharksCallBack);
}
