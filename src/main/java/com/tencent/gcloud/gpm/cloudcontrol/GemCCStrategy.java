/*
 * Strategy whose answers come from getBool lookups on named switches, each passing true as the
 * second argument. The module switch is "gem". Each listed feature maps to its own key, and the
 * level-marking and SAVE_FPS features share "gem_start". Three features are always on, and any
 * other name is off.
 */
package com.tencent.gcloud.gpm.cloudcontrol;

import com.tencent.gcloud.gpm.template.CCStrategyTemplate;

public class GemCCStrategy extends CCStrategyTemplate {

    public GemCCStrategy() {
        super();
    }

    @Override
    public boolean checkModuleEnabled() {

        return getBool("gem", true);
    }

    @Override
    public boolean isFeatureEnabled(String feature) {
        switch (feature) {
            // init
            case "INIT": {
                return getBool("gem_init", true);
            }
            // dyeing event report
            case "POST_EVENT": {
                return getBool("gem_report_event", true);
            }
            // step event report
            case "POST_STEP_EVENT": {
                return getBool("gem_set_event", true);
            }
            // save real fps
            case "SAVE_FPS":
            case "MARK_LEVEL_LOAD":
            case "MARK_LEVEL_FIN":
            case "MARK_LEVEL_LOAD_COMPLETED": {
                return getBool("gem_start", true);
            }
            case "ENABLED_DEBUG_MODE":
            // dynamic server
            case "SET_SERVERINFO":
            // token
            case "SET_OPENID": {
                return true;
            }
            case "DETECH_IN_TIMEOUT": {
                return getBool("gem_detect_in_timeout", true);
            }
            // Names that only the APM strategy handles, such as LIFECYCLE, fall here and are
            // reported as disabled.
            default: {
                return false;
            }
        }
    }
}
