/*
 * Receives an UploadResult once an upload attempt has finished.
 */
package com.tencent.turingsmi.sdk;

public interface IUploadRetCallBack {
    void onUploadResult(UploadResult uploadResult);
}
