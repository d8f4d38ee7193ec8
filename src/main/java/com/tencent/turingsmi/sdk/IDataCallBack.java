/*
 * Told whether a sample arrived; its boolean return decides whether TuringSMIImpl sends data.
 */
package com.tencent.turingsmi.sdk;

public interface IDataCallBack extends IUploadRetCallBack {
    boolean onDataCallBack(boolean isNeedUpload);
}
