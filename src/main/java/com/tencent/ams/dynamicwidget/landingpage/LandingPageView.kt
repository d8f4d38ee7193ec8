package com.tencent.ams.dynamicwidget.landingpage

import android.content.Context
import android.text.TextUtils
import com.tencent.ams.dsdk.core.DKCustomAbilityProvider
import com.tencent.ams.dsdk.core.DKEngine
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dynamicwidget.BaseDynamicView
import com.tencent.ams.dynamicwidget.DWEventCenter
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.utils.Log
import org.json.JSONObject

/**
 * The landing page card, rendered by the landing-page engine from the "landing-page-mosaic" templates. The page's
 * script reports clicks, close, will-show and downgrade through the "LandingPage" module; its templates come from
 * the XJ bundle ("ad-dynamic-canvas") or the landing-page bundle, as the bundleId view parameter tells it.
 */
open class LandingPageView(
    context: Context,
    adInfo: AdInfo,
    methodHandler: DKMethodHandler? = null,
    abilityProvider: DKCustomAbilityProvider? = null,
    eventListener: DWEventCenter.EventListener? = null,
    isAutoInit: Boolean = true,
    private val isLandingPageUseXJBundle: Boolean = false
) : BaseDynamicView(
    context = context,
    adInfo = adInfo,
    methodHandler = methodHandler,
    abilityProvider = abilityProvider,
    eventListener = eventListener,
    engineHelper = XJLandingPageEngineHelper,
    isAutoInit = isAutoInit,
    filePath = "landing-page-mosaic",
    tag = "LandingPageView",
), LandingPageViewEvent {

    /**
     * Goes to the page as a view parameter, and to its script when it changes later.
     */
    var isDarkMode: Boolean = false
        set(value) {
            field = value
            callGlobalJsFunction("onDarkModeChanged", arrayOf(value), null)
        }

    override fun getModuleId(): String = "LandingPage"

    override fun getViewParams(moduleId: String): MutableMap<String, String> {
        val params = super.getViewParams(moduleId)
        params["isDarkMode"] = if (isDarkMode) "1" else "0"
        params["bundleId"] = if (isLandingPageUseXJBundle) "ad-dynamic-canvas" else "landing-page-mosaic"
        return params
    }

    override fun invoke(
        dkEngine: DKEngine<*>?, method: String?, params: JSONObject?, callback: DKMethodHandler.Callback?
    ): Boolean {
        if (TextUtils.isEmpty(method)) {
            return false
        }
        val downX = params?.optDouble("downX", 0.0)?.toFloat() ?: 0f
        val downY = params?.optDouble("downY", 0.0)?.toFloat() ?: 0f
        when (method) {
            "clickAd" -> onAdClick(downX, downY, params)
            "closeAd" -> onAdClose(downX, downY, params?.optInt("clickArea", 0) ?: 0)
            "onLandingPageWillShow" -> onLandingPageWillShow()
            "downgrade" -> {
                onSuccess(callback, mapOf("handled" to dispatchDowngrade(params?.optString("reason"))))
                return true
            }
            else -> return super.invoke(dkEngine, method, params, callback)
        }
        onSuccess(callback, null)
        return true
    }

    open fun destroy() {
        Log.i(tag, "destroy")
        destroyEngine()
        removeAllViews()
    }

    override fun onAdClick(downX: Float, downY: Float, params: JSONObject?) {
        Log.i(tag, "onAdClick downX:$downX, downY:$downY")
    }

    override fun onLandingPageWillShow() {
        Log.i(tag, "onLandingPageWillShow")
    }

    override fun onAdClose(downX: Float, downY: Float, clickArea: Int) {
        Log.i(tag, "onAdClose clickArea:$clickArea")
    }

    override fun dispatchDowngrade(reason: String?): Boolean {
        Log.i(tag, "dispatchDowngrade reason:$reason")
        return false
    }
}
