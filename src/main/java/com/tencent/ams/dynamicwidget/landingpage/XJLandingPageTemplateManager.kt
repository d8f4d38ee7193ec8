/*
 * Singleton PicassoTemplateManager for "landing-page-mosaic", using the same module id as
 * XJLandingPageEngineHelper.
 */
package com.tencent.ams.dynamicwidget.landingpage

import com.tencent.ams.dynamicwidget.xjpage.PicassoTemplateManager

object XJLandingPageTemplateManager : PicassoTemplateManager(
    "landing-page-mosaic", "ad-dynamic-canvas") {
    override fun getTag(): String {
        return "XJLandingPageTemplateManager"
    }
}
