/*
 * Singleton BaseEngineHelper for landing pages, supplying a fixed tag, ad type and module id.
 */
package com.tencent.ams.dynamicwidget.landingpage

import com.tencent.ams.dynamicwidget.BaseEngineHelper
import com.tencent.ams.dynamicwidget.DWConfig

object XJLandingPageEngineHelper : BaseEngineHelper() {
    override fun getTag(): String {
        return "XJLandingPageEngineHelper"
    }

    override fun getAdType(): String {
        return "0"
    }

    override fun getModuleId(): String {
        return "ad-dynamic-canvas"
    }

    /**
     * Reads DWConfig on every call, so its current value decides the check.
     */
    override fun needCheckBundleVersion(): Boolean {
        return DWConfig.enableLandingPageCheckBundleVersion
    }
}
