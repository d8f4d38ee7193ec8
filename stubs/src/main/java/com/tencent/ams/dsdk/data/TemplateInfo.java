// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: a template that a template update is working on.
package com.tencent.ams.dsdk.data;

public class TemplateInfo {
    private final String mTemplateId;

    public TemplateInfo(String templateId) {
        mTemplateId = templateId;
    }

    public String getTemplateId() {
        return mTemplateId;
    }
}
