/*
 * Strategy that reports the module and every feature name as enabled and reads no stored
 * configuration.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

public class GPMCCStrategy extends CCStrategyTemplate {

    public GPMCCStrategy() {
        super();
    }

    @Override
    public boolean checkModuleEnabled() {
        return true;
    }

    @Override
    public boolean isFeatureEnabled(String feature) {
        return true;
    }
}
