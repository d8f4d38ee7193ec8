// Stand-in for the ad SDK's dynamic (dsdk) engine, outside code: only the template update callbacks are used here.
package com.tencent.ams.dsdk.fodder;

import com.tencent.ams.dsdk.data.TemplateInfo;

public final class TemplateManager {
    private TemplateManager() {
    }

    /** Progress of one template update: start, then per template start and an outcome, then finish. */
    public interface UpdateTemplateListener {
        void onStart();

        void onItemStart(TemplateInfo item);

        void onItemCancelled(TemplateInfo item);

        void onItemSuccess(TemplateInfo item);

        void onItemFailed(TemplateInfo item);

        void onFinish();
    }
}
