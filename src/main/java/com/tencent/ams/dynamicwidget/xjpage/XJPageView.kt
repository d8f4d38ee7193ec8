/*
 * Shows a dynamic ad page on the base dynamic view and makes a new view wait until the previously
 * running engine is torn down. A companion counter tracks running engines across all instances,
 * and a shared blocking item carries the "destroyed" signal. createDynamicView counts up and puts
 * null; handlerDestroyEngine puts true and counts down. handlerWaitPreDestroy waits for that
 * signal off the calling thread and reports the outcome through handler messages.
 */
package com.tencent.ams.dynamicwidget.xjpage

import android.content.Context
import com.tencent.ams.dsdk.core.DKCustomAbilityProvider
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dynamicwidget.BaseDynamicView
import com.tencent.ams.dynamicwidget.DWConfig
import com.tencent.ams.dynamicwidget.DWEventCenter
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.utils.BlockingItem
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.ThreadUtil
import com.tencent.ams.mosaic.MosaicEventHandler

open class XJPageView : BaseDynamicView, MosaicEventHandler {

    val adInfo: AdInfo

    constructor(
        context: Context,
        adInfo: AdInfo,
        methodHandler: DKMethodHandler? = null,
        abilityProvider: DKCustomAbilityProvider? = null,
        eventListener: DWEventCenter.EventListener? = null
    ) : super(
        context = context,
        adInfo = adInfo,
        methodHandler = methodHandler,
        abilityProvider = abilityProvider,
        eventListener = eventListener,
        engineHelper = XJPageEngineHelper,
        filePath = "xijing-mosaic",
        tag = "XJPageView",
    ) {
        this.adInfo = adInfo
    }

    override fun createDynamicView() {
        // The count goes up before the base creation runs and is matched by the decrement in
        // handlerDestroyEngine.
        runningEngineCount++
        isPreEngineDestroyed.put(null)
        super.createDynamicView()
    }

    final override fun deleteTemplateSync(templateId: String): Boolean {
        return XJPageTemplateManager.deleteTemplate(templateId)
    }

    override fun handlerWaitPreDestroy(): Boolean {
        // False means there is nothing to wait for; with a count of 1 left by an earlier view, the
        // code below waits and returns true at once.
        if (runningEngineCount <= 0) {
            Log.i(tag, "[" + hashCode + "] no engine running")
            return false
        }
        val startTime = System.currentTimeMillis()
        ThreadUtil.runImmediateTask(Runnable {
            var isDestroyed: Boolean? = null
            try {
                // Blocks this background task for at most DWConfig.getDestroyDelay(); an exception
                // leaves isDestroyed null, which is handled like a timeout.
                isDestroyed = isPreEngineDestroyed.tryTake(DWConfig.getDestroyDelay())
            } catch (ignore: Exception) {
            }
            if (isDestroyed == true) {
                Log.i(
                    tag,
                    "[" + hashCode + "] pre engine is destroyed, recreate view, cost:" + (System.currentTimeMillis() - startTime) + "ms"
                )
                // 1002: previous engine gone, recreate the view
                mHandler.sendEmptyMessage(1002)
            } else {
                Log.w(
                    tag,
                    "[" + hashCode + "] pre engine is not destroyed, render timeout, cost:" + (System.currentTimeMillis() - startTime) + "ms"
                )
                // 1001: render timed out
                mHandler.sendEmptyMessage(1001)
            }
        })
        return true
    }

    override fun handlerDestroyEngine() {
        super.handlerDestroyEngine()
        // Signals any view waiting in handlerWaitPreDestroy, only after the base teardown has run.
        isPreEngineDestroyed.put(true)
        runningEngineCount--
    }

    override fun onDetachedFromWindow() {
        Log.i(tag, "onDetachedFromWindow")
        // Ties engine teardown to leaving the window, before the base class handles the detach.
        destroyEngine()
        super.onDetachedFromWindow()
    }

    companion object {
        /**
         * Shared by every instance, and changed only by createDynamicView and
         * handlerDestroyEngine.
         */
        private var runningEngineCount = 0
        val isPreEngineDestroyed = BlockingItem<Boolean?>()
    }
}
