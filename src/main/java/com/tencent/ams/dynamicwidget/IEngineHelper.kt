/*
 * Contract for getting, pre-warming and inspecting a cached engine for one module and ad type;
 * getMosaicEngine delivers the engine through the getter within a timeout.
 */
package com.tencent.ams.dynamicwidget

import android.content.Context

interface IEngineHelper {

    fun getMosaicEngine(getter: MosaicEngineGetter, timeout: Int)

    fun getModuleId(): String

    fun getAdType(): String

    @EngineStatue
    fun getInitStatue(): Int

    fun getInitError(): Int

    fun getEngineStackSize(): Int?

    fun clearCachedEngine()

    fun needCheckBundleVersion(): Boolean

    fun preWarmMosaicEngine(context: Context)

    fun preWarmMosaicEngineAsync(context: Context)

    // 预热引擎是否失败
    fun isPreWarmFailed(): Boolean
}
