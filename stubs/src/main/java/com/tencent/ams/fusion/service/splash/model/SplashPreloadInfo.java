// Stand-in for the fusion splash SDK's preload model, outside code: the preloaded preview order.
package com.tencent.ams.fusion.service.splash.model;

public class SplashPreloadInfo {
    private SplashOrder previewOrder;

    public SplashOrder getPreviewOrder() {
        return previewOrder;
    }

    public void setPreviewOrder(SplashOrder previewOrder) {
        this.previewOrder = previewOrder;
    }
}
