/*
 * Supplies the fixed tag, module id and ad type, plus the configurable and possibly null engine
 * stack size, that the base engine helper asks for.
 */
package com.tencent.ams.dynamicwidget.xjpage

import com.tencent.ams.dynamicwidget.BaseEngineHelper
import com.tencent.ams.dynamicwidget.DWConfig

internal object XJPageEngineHelper : BaseEngineHelper() {

    override fun getTag(): String = TAG

    override fun getModuleId(): String = "ad-dynamic-canvas"

    override fun getEngineStackSize(): Int? {
        return DWConfig.xjPageEngineStackSize
    }

    override fun getAdType(): String {
        return "0"
    }

    private const val TAG = "XJPageEngineHelper"
}
