// Stand-in for the ad SDK (outside code): the SDK's product info; no script bundle is installed here, so there is no version.
package com.qq.e.comm.plugin.base.ad.model;

public final class ProductInfoHolder {
    private static final ProductInfoHolder INSTANCE = new ProductInfoHolder();

    private ProductInfoHolder() {
    }

    public static ProductInfoHolder getInstance() {
        return INSTANCE;
    }

    public String getJsVersion() {
        return null;
    }
}
