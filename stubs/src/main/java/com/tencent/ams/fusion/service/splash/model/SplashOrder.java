// Stand-in for the fusion splash SDK's order model, outside code: the order fields the splash code reads.
package com.tencent.ams.fusion.service.splash.model;

public class SplashOrder {
    private String cl;
    private String traceId;
    private String uoid;
    private String templateId;
    private String moduleVersion;
    private String adInfo;
    private String templateContent;
    private int orderType;
    private boolean previewOrder;
    private boolean resourceReady;

    public String getCl() {
        return cl;
    }

    public void setCl(String cl) {
        this.cl = cl;
    }

    public String getTraceId() {
        return traceId;
    }

    public void setTraceId(String traceId) {
        this.traceId = traceId;
    }

    public String getUoid() {
        return uoid;
    }

    public String getTemplateId() {
        return templateId;
    }

    public String getModuleVersion() {
        return moduleVersion;
    }

    public void setModuleVersion(String moduleVersion) {
        this.moduleVersion = moduleVersion;
    }

    public String getAdInfo() {
        return adInfo;
    }

    public void setAdInfo(String adInfo) {
        this.adInfo = adInfo;
    }

    public String getTemplateContent() {
        return templateContent;
    }

    public void setTemplateContent(String templateContent) {
        this.templateContent = templateContent;
    }

    /** 0 for a brand order. */
    public int getOrderType() {
        return orderType;
    }

    public void setOrderType(int orderType) {
        this.orderType = orderType;
    }

    public boolean isPreviewOrder() {
        return previewOrder;
    }

    public void setPreviewOrder(boolean previewOrder) {
        this.previewOrder = previewOrder;
    }

    public boolean isResourceReady() {
        return resourceReady;
    }

    public void setResourceReady(boolean resourceReady) {
        this.resourceReady = resourceReady;
    }
}
