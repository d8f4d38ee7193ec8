/*
 * Configures the shared template manager with this page's fixed path and module id.
 */
package com.tencent.ams.dynamicwidget.xjpage

internal object XJPageTemplateManager : PicassoTemplateManager("xijing-mosaic", "ad-dynamic-canvas") {

    override fun getTag(): String = TAG

    private const val TAG = "XJPageTemplateManager"
}
