package com.tencent.gcloud.gpm.apm;

/**
 * Callback for app lifecycle transitions. The backgroud spelling is part of the method name, so
 * implementers must match it exactly.
 */
public interface ActivityStatusChangedInterface {

    /**
     * 应用回到前台
     */
    void foreground();

    /**
     * 应用进到后台
     */
    void backgroud();

    /**
     * 调用 Application onDestroy，建议较少采集的数据 采集并释放listener
     */
    void onDestroy();

}
