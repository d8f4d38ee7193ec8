package com.tencent.ams.fusion.service.splash.select.task;

import com.tencent.ams.fusion.service.splash.model.SplashPreloadInfo;

/**
 * What a select-order task works on: the caller's select request and the preloaded orders.
 */
public interface SelectOrderTaskRequest {
    Object getSelectOrderRequest();

    SplashPreloadInfo getPreloadInfo();
}
