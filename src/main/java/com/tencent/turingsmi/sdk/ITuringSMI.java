/*
 * Public entry for sampling: start and stop with builder configs, upload samples, and clear the
 * cache.
 */
package com.tencent.turingsmi.sdk;

public interface ITuringSMI {
    boolean start(StartConfig.Builder startCfgBuilder, IDataCallBack callBack);
    boolean stop(StopConfig.Builder stopCfgBuilder);
    boolean upload(UploadConfig.Builder uploadCfgBuilder);
    void clearCache();
}
