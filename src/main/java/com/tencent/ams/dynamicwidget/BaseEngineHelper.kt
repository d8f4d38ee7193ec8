package com.tencent.ams.dynamicwidget

import android.content.Context
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine
import com.tencent.ams.dsdk.core.mosaic.OnCreateMosaicEngineListener
import com.tencent.ams.dynamicwidget.utils.BlockingItem
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.ThreadUtil

/**
 * Pre-warms one Mosaic engine for a module and hands it to the next view that asks; each engine serves one view,
 * so the next pre-warm creates a new one. Engine events go to DWEventCenter.
 */
abstract class BaseEngineHelper : IEngineHelper {

    private val engineCache = BlockingItem<DKMosaicEngine>()

    @Volatile
    @EngineStatue
    private var initStatue = EngineStatue.NOT_INIT

    @Volatile
    private var initError = 0

    abstract fun getTag(): String

    override fun getEngineStackSize(): Int? = null

    override fun needCheckBundleVersion(): Boolean = false

    override fun getInitStatue(): Int = initStatue

    override fun getInitError(): Int = initError

    override fun isPreWarmFailed(): Boolean = initStatue == EngineStatue.INIT_FAILED

    /**
     * Hands out the pre-warmed engine, waiting up to timeout ms while one is being created, on a worker thread.
     */
    override fun getMosaicEngine(getter: MosaicEngineGetter, timeout: Int) {
        ThreadUtil.runImmediateTask(Runnable {
            var engine: DKMosaicEngine? = null
            try {
                engine = engineCache.tryTake(if (initStatue == EngineStatue.INITIALIZING) timeout.toLong() else 0L)
            } catch (e: InterruptedException) {
                Log.w(getTag(), "getMosaicEngine interrupted")
            }
            if (engine != null) {
                initStatue = EngineStatue.NOT_INIT
                getter.onEngineGet(engine, 0)
            } else {
                val error = if (initStatue == EngineStatue.INIT_FAILED) initError else ERROR_ENGINE_NOT_READY
                Log.w(getTag(), "getMosaicEngine failed, statue: $initStatue, error: $error")
                getter.onEngineGet(null, error)
            }
        })
    }

    override fun clearCachedEngine() {
        engineCache.tryTake(0)?.onDestroy()
        initStatue = EngineStatue.NOT_INIT
    }

    /**
     * Creates an engine unless one is cached or being created.
     */
    @Synchronized
    override fun preWarmMosaicEngine(context: Context) {
        if (initStatue == EngineStatue.INITIALIZING || engineCache.peek() != null) {
            Log.i(getTag(), "preWarmMosaicEngine skipped, statue: $initStatue")
            return
        }
        initStatue = EngineStatue.INITIALIZING
        val moduleId = getModuleId()
        DWEventCenter.fireEngineInitStart(moduleId)
        val engineInfo = HashMap<String, String>()
        engineInfo["PKAN"] = moduleId
        engineInfo["PKAT"] = getAdType()
        getEngineStackSize()?.let { engineInfo["PKESS"] = it.toString() }
        if (needCheckBundleVersion()) {
            engineInfo["PKCBV"] = "1"
        }
        val engine = DKMosaicEngine()
        engine.createEngine(context, engineInfo, object : OnCreateMosaicEngineListener {
            override fun onSoLoadStart() {
                Log.i(getTag(), "onSoLoadStart")
            }

            override fun onSoLoadSuccess(threadType: Int) {
                DWEventCenter.fireEngineSoLoadSuccess(moduleId, threadType)
            }

            override fun onSoLoadFailed(threadType: Int) {
                initError = threadType
                initStatue = EngineStatue.INIT_FAILED
                DWEventCenter.fireEngineSoLoadFailed(moduleId, threadType)
            }

            override fun onWillCreateEngine() {
                Log.i(getTag(), "onWillCreateEngine")
            }

            override fun onEngineInitializeError(errorCode: Int) {
                initError = errorCode
                initStatue = EngineStatue.INIT_FAILED
                DWEventCenter.fireEngineInitFailed(moduleId, errorCode)
            }

            override fun onEngineInitialized() {
                engineCache.put(engine)
                initStatue = EngineStatue.INIT_SUCCESS
                DWEventCenter.fireEngineInitSuccess(moduleId)
            }
        })
    }

    override fun preWarmMosaicEngineAsync(context: Context) {
        ThreadUtil.runHighPriorityTask(Runnable { preWarmMosaicEngine(context) })
    }

    companion object {
        /**
         * No engine was cached or came up in time.
         */
        const val ERROR_ENGINE_NOT_READY = -1
    }
}
