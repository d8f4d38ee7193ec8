package com.tencent.ams.dynamicwidget

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.KeyEvent
import android.view.View
import android.widget.FrameLayout
import com.tencent.ams.dsdk.core.DKCustomAbilityProvider
import com.tencent.ams.dsdk.core.DKEngine
import com.tencent.ams.dsdk.core.mosaic.DKMosaicEngine
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.ThreadUtil
import com.tencent.ams.mosaic.MosaicEvent
import com.tencent.ams.mosaic.MosaicEventHandler
import com.tencent.ams.mosaic.jsengine.JSEngine
import org.json.JSONObject

/**
 * A card rendered by a Mosaic engine: takes an engine from its helper, registers itself (its module), the
 * "AdCommon" bridge and the engine's events, and creates the template's view inside itself. Engine and view
 * events go to the view's hooks (DynamicViewEvent), DWEventCenter and the view's own event listener.
 */
abstract class BaseDynamicView(
    context: Context,
    private val adInfo: AdInfo,
    private val methodHandler: DKMethodHandler?,
    private val abilityProvider: DKCustomAbilityProvider?,
    private val eventListener: DWEventCenter.EventListener?,
    private val engineHelper: IEngineHelper,
    isAutoInit: Boolean = true,
    private val filePath: String?,
    private val contentViewInfoExtMap: Map<String, String>? = null,
    val tag: String,
) : FrameLayout(context), DKMethodHandler, DynamicViewEvent, MosaicEventHandler {

    protected val hashCode: Int
        get() = hashCode()

    /**
     * 1001: the previous engine was not destroyed in time, the render timed out; 1002: it was, create the view.
     */
    protected val mHandler = Handler(Looper.getMainLooper()) { msg ->
        when (msg.what) {
            MSG_RENDER_TIMEOUT -> onViewRenderTimeout(engineHelper.getModuleId(), adInfo)
            MSG_CREATE_VIEW -> createDynamicView()
        }
        true
    }

    @Volatile
    private var mosaicEngine: DKMosaicEngine? = null
    @Volatile
    private var isViewCreating = false
    private var backPressedInterceptor: SystemBackPressedInterceptor? = null

    init {
        if (isAutoInit) {
            initAndCreate()
        }
    }

    /**
     * Creates the card, first waiting for a previous engine's destroy where the view needs that.
     */
    fun initAndCreate() {
        if (isNeedWaitPreDestroy() && handlerWaitPreDestroy()) {
            Log.i(tag, "[$hashCode] wait for the previous engine's destroy")
            return
        }
        createDynamicView()
    }

    /**
     * True when a wait was started; its outcome arrives as message 1001 or 1002.
     */
    protected open fun handlerWaitPreDestroy(): Boolean = false

    /**
     * Deletes a template that failed to render, so it is fetched again next time.
     */
    protected open fun deleteTemplateSync(templateId: String): Boolean = false

    protected open fun createDynamicView() {
        isViewCreating = true
        val moduleId = engineHelper.getModuleId()
        val startTime = SystemClock.elapsedRealtime()
        onEngineLoadStart(moduleId, adInfo)
        engineHelper.preWarmMosaicEngine(context)
        engineHelper.getMosaicEngine(object : MosaicEngineGetter {
            override fun onEngineGet(engine: DKMosaicEngine?, errorCode: Int) {
                val cost = SystemClock.elapsedRealtime() - startTime
                if (engine == null) {
                    ThreadUtil.runOnUiThread { onEngineNotReady(moduleId, adInfo, cost, errorCode) }
                    return
                }
                onEngineLoadFinish(moduleId, adInfo, cost)
                createViewWithEngine(engine, moduleId, startTime)
            }
        }, ENGINE_TIMEOUT_MS)
    }

    private fun createViewWithEngine(engine: DKMosaicEngine, moduleId: String, startTime: Long) {
        if (!isViewCreating) {
            Log.i(tag, "[$hashCode] engine arrived after destroy, destroy it")
            engine.onDestroy()
            return
        }
        mosaicEngine = engine
        engine.setCustomAbilityProvider(abilityProvider)
        engine.registerMethodHandler(this)
        engine.registerMethodHandler(DWMethodHandler(moduleId, adInfo, this, {
            Log.i(tag, "[$hashCode] render finish")
        }, { area -> onOriginalExposure(area) }))
        engine.jsEngine?.eventCenter?.registerHandler(this)
        onViewCreateStart(moduleId, adInfo, SystemClock.elapsedRealtime() - startTime)
        val info = DKEngine.CreateViewInfo()
        info.context = context
        info.container = this
        info.params = getViewParams(moduleId)
        info.onViewCreateListener = object : DKEngine.OnViewCreateListener {
            override fun onViewCreateStart() {
                Log.i(tag, "[$hashCode] onViewCreateStart")
            }

            override fun onViewCreate(view: View?, code: Int) {
                if (view == null) {
                    onViewCreateFailed(moduleId, adInfo, code)
                } else {
                    onViewCreateSuccess(moduleId, adInfo)
                }
            }

            override fun onViewLoadComplete() {
                Log.i(tag, "[$hashCode] onViewLoadComplete")
            }

            override fun onViewInitializeError(code: Int) {
                ThreadUtil.runOnUiThread { onViewCreateFailed(moduleId, adInfo, code) }
            }

            override fun onViewInitialized() {
                Log.i(tag, "[$hashCode] onViewInitialized")
            }

            override fun onInterceptViewCreate(view: View?, code: Int, restart: Runnable?): Boolean = false
        }
        engine.createView(info)
    }

    /**
     * What the engine renders the card with: module, ad type, template, ad id and its path in the bundle.
     */
    protected open fun getViewParams(moduleId: String): MutableMap<String, String> {
        val params = HashMap<String, String>()
        params["PKAN"] = moduleId
        params["PKAT"] = engineHelper.getAdType()
        adInfo.templateId?.let { params["PKTID"] = it }
        adInfo.aid?.let { params["PKAI"] = it }
        filePath?.let { params["PKTAP"] = it }
        contentViewInfoExtMap?.let { params.putAll(it) }
        return params
    }

    /**
     * Calls a global function of the card's script; without an engine the call fails at once.
     */
    fun callGlobalJsFunction(name: String, args: Array<*>?, listener: JSEngine.JsFunctionCallListener?) {
        val jsEngine = mosaicEngine?.jsEngine
        if (jsEngine == null) {
            Log.w(tag, "[$hashCode] callGlobalJsFunction $name: no engine")
            listener?.onFail(null)
            return
        }
        jsEngine.callGlobalJsFunction(name, args, listener)
    }

    /**
     * Destroys the engine once after createDynamicView, also when no engine came.
     */
    fun destroyEngine() {
        if (isViewCreating) {
            isViewCreating = false
            handlerDestroyEngine()
        }
    }

    protected open fun handlerDestroyEngine() {
        Log.i(tag, "[$hashCode] destroy engine")
        mHandler.removeCallbacksAndMessages(null)
        val engine = mosaicEngine ?: return
        mosaicEngine = null
        engine.jsEngine?.eventCenter?.unregisterHandler(this)
        engine.unregisterMethodHandler(this)
        engine.onDestroy()
    }

    override fun getModuleId(): String = tag

    /**
     * Script calls to this view's module that a subclass does not answer go to the host's handler.
     */
    override fun invoke(
        dkEngine: DKEngine<*>?, method: String?, params: JSONObject?, callback: DKMethodHandler.Callback?
    ): Boolean {
        return methodHandler?.invoke(dkEngine, method, params, callback) ?: false
    }

    protected fun onSuccess(callback: DKMethodHandler.Callback?, result: Map<String, *>?) {
        callback?.onResult(result)
    }

    protected fun onFail(callback: DKMethodHandler.Callback?, code: Int, message: String) {
        Log.w(tag, "[$hashCode] js invoke failed, code: $code, message: $message")
        callback?.onFailure(code, message)
    }

    /**
     * Script errors after the view exists are runtime errors of the card.
     */
    override fun onEvent(event: MosaicEvent?) {
        when (event?.eventKey) {
            "onJsEngineInitFailed", "onJsEvaluateFailed", "onCallJsFunctionFailed", "onInjectPropFailed" ->
                ThreadUtil.runOnUiThread { onJsRuntimeError(engineHelper.getModuleId(), adInfo, event.eventKey) }
        }
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP
            && backPressedInterceptor?.onSystemBackPressed() == true
        ) {
            return true
        }
        return super.dispatchKeyEvent(event)
    }

    override fun interceptSystemBackPressed(backPressInterceptor: SystemBackPressedInterceptor) {
        backPressedInterceptor = backPressInterceptor
    }

    override fun isNeedWaitPreDestroy(): Boolean = true

    override fun onOriginalExposure(exposureArea: Int) {
        Log.i(tag, "[$hashCode] onOriginalExposure: $exposureArea")
    }

    override fun onEngineLoadStart(moduleId: String?, adInfo: AdInfo?) {
        Log.i(tag, "[$hashCode] onEngineLoadStart")
    }

    override fun onEngineLoadFinish(moduleId: String?, adInfo: AdInfo?, loadCost: Long) {
        Log.i(tag, "[$hashCode] onEngineLoadFinish, cost: $loadCost")
    }

    override fun onEngineNotReady(moduleId: String?, adInfo: AdInfo?, cost: Long, failReason: Int) {
        DWEventCenter.fireEngineNotReady(moduleId, adInfo, cost, failReason)
        eventListener?.onEngineNotReady(moduleId, adInfo, cost, failReason)
    }

    override fun onViewWillShow(moduleId: String?, adInfo: AdInfo?) {
        DWEventCenter.fireViewWillShow(moduleId, adInfo)
        eventListener?.onViewWillShow(moduleId, adInfo)
    }

    override fun onViewCreateStart(moduleId: String?, adInfo: AdInfo?, time: Long) {
        DWEventCenter.fireViewCreateStart(moduleId, adInfo, time)
        eventListener?.onViewCreateStart(moduleId, adInfo, time)
    }

    override fun onViewCreateFailed(moduleId: String?, adInfo: AdInfo?, failReason: Int) {
        adInfo?.templateId?.let { deleteTemplateSync(it) }
        DWEventCenter.fireViewCreateFailed(moduleId, adInfo, failReason)
        eventListener?.onViewCreateFailed(moduleId, adInfo, failReason)
    }

    override fun onViewCreateSuccess(moduleId: String?, adInfo: AdInfo?) {
        DWEventCenter.fireViewCreateSuccess(moduleId, adInfo)
        eventListener?.onViewCreateSuccess(moduleId, adInfo)
    }

    override fun onViewRenderFinish(moduleId: String?, adInfo: AdInfo?) {
        DWEventCenter.fireViewRenderFinish(moduleId, adInfo)
        eventListener?.onViewRenderFinish(moduleId, adInfo)
    }

    override fun onViewRenderTimeout(moduleId: String?, adInfo: AdInfo?) {
        DWEventCenter.fireViewRenderTimeout(moduleId, adInfo)
        eventListener?.onViewRenderTimeout(moduleId, adInfo)
    }

    override fun onJsRuntimeError(moduleId: String?, adInfo: AdInfo?, msg: String?) {
        DWEventCenter.fireJsRuntimeError(moduleId, adInfo, msg)
        eventListener?.onJsRuntimeError(moduleId, adInfo, msg)
    }

    override fun onVideoSwitchToSmallScreen() {
        Log.i(tag, "[$hashCode] onVideoSwitchToSmallScreen")
    }

    override fun onVideoSwitchToFullScreen() {
        Log.i(tag, "[$hashCode] onVideoSwitchToFullScreen")
    }

    companion object {
        private const val MSG_RENDER_TIMEOUT = 1001
        private const val MSG_CREATE_VIEW = 1002

        /**
         * How long a view waits for an engine that is being created.
         */
        private const val ENGINE_TIMEOUT_MS = 3000
    }
}
