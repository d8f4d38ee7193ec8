/*
 * Hosts a stream ad rendered by a JS engine through BaseDynamicView and bridges calls in both
 * directions. The engine calls into native code through invoke. invoke handles click, UI step and
 * button text requests itself and hands every other method name to the base class. Native code
 * calls into the JS side through callGlobalJsFunction for view events, reset and download status,
 * and only logs the results. A download status that arrives before onViewRenderFinish is held in
 * one field and sent once rendering finishes, so only the latest early status is delivered.
 */
package com.tencent.ams.dynamicwidget.streamad

import android.content.Context
import android.text.TextUtils
import com.tencent.ams.dsdk.core.DKEngine
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dynamicwidget.BaseDynamicView
import com.tencent.ams.dynamicwidget.IEngineHelper
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.hippo.quickjs.android.JSFunction
import com.tencent.ams.hippo.quickjs.android.JSValue
import com.tencent.ams.mosaic.jsengine.JSEngine
import com.tencent.ams.mosaic.jsengine.common.download.IDownloadStatus
import org.json.JSONObject

/**
 * Stream广告视图
 */
open class StreamAdView @JvmOverloads constructor(
    context: Context,
    adInfo: AdInfo,
    engineHelper: IEngineHelper = StreamAdEngineHelper,
    contentViewInfoExtMap: Map<String, String>? = null,
    isAutoInit: Boolean = true
) : BaseDynamicView(
    context,
    adInfo,
    null,
    null,
    null,
    engineHelper,
    isAutoInit,
    null,
    contentViewInfoExtMap,
    "StreamAdView"
), StreamAdViewEvent {

    /**
     * 用于记录引擎内部的js view是否渲染完毕
     */
    private var mIsRenderFinished = false
    /**
     * Holds only the most recent status given before rendering finished. Each new early call
     * overwrites it, and onViewRenderFinish reads it.
     */
    private var mDownloadStatus: DownloadStatusInfo? = null

    override fun getModuleId(): String {
        return MODULE_ID
    }

    override fun invoke(
        dkEngine: DKEngine<*>?, methodName: String?, params: JSONObject?, callback: DKMethodHandler.Callback?
    ): Boolean {
        // Null or empty method names are refused here, without a callback and without reaching the
        // base class.
        if (TextUtils.isEmpty(methodName)) {
            return false
        }

        // Shared reply map. It stays empty for clickAd and onUIStepUpdated and gets a text entry
        // for getActionButtonText.
        val result = mutableMapOf<String, String>()
        when (methodName) {
            "clickAd" -> {
                if (params != null) {
                    // Missing or non-numeric keys fall back to 0, and JSON doubles are narrowed to
                    // Float, so downX 12.5 becomes 12.5f.
                    val downX = params.optDouble("downX", 0.0).toFloat()
                    val downY = params.optDouble("downY", 0.0).toFloat()
                    val x = params.optDouble("locationX", 0.0).toFloat()
                    val y = params.optDouble("locationY", 0.0).toFloat()
                    val width = params.optDouble("width", 0.0).toFloat()
                    val height = params.optDouble("height", 0.0).toFloat()
                    val clickArea = params.optInt("clickArea", 0)
                    // Only the view location and size go into this passthrough JSON. The down
                    // point and click area are passed as separate arguments.
                    val clickInfo = JSONObject()
                    clickInfo.put("locationX", x)
                    clickInfo.put("locationY", y)
                    clickInfo.put("width", width)
                    clickInfo.put("height", height)
                    // Subclasses receive the click before the JS callback is told of success.
                    onAdClick(downX, downY, clickArea, clickInfo)
                    onSuccess(callback, result)
                    return true
                } else {
                    onFail(callback, -1, "invalid params")
                }
            }
            "onUIStepUpdated" -> {
                if (params != null) {
                    // A missing step defaults to 1, not 0.
                    val step = params.optInt("step", 1)
                    onUIStepUpdated(step)
                    onSuccess(callback, result)
                    return true
                } else {
                    onFail(callback, -1, "invalid params")
                }
            }
            "getActionButtonText" -> {
                // This is an empty string unless a subclass overrides getActionButtonText.
                result["text"] = getActionButtonText()
                onSuccess(callback, result)
                return true
            }
        }
        // Every path that has not returned true above ends here, so the base class gets every
        // other method name.
        return super.invoke(dkEngine, methodName, params, callback)
    }

    /**
     * 获取行动按钮文本
     */
    open fun getActionButtonText(): String {
        return ""
    }

    /**
     * 向AdView投递事件
     *
     * @param eventTag 投递的事件Tag
     * @param eventParams 投递的事件Value
     */
    open fun postViewEvent(eventTag: String, vararg eventParams: Any?) {
        Log.i(tag, "postViewEvent: $eventTag")
        // The JS function receives two arguments: the tag, and the whole vararg array as one value
        // rather than spread out.
        callGlobalJsFunction("onViewEvent", arrayOf(eventTag, eventParams), object : JSEngine.JsFunctionCallListener {
            override fun onSuccess(function: JSFunction?, result: JSValue?) {
                Log.i(tag, "postViewEvent success")
            }

            override fun onFail(function: JSFunction?) {
                Log.w(tag, "postViewEvent failed")
            }
        })
    }

    /**
     * 重置StreamAdView
     */
    open fun reset() {
        Log.i(tag, "reset")
        // No arguments are passed. The render-finished flag and any cached download status are
        // left as they are.
        callGlobalJsFunction("onViewReset", null, object : JSEngine.JsFunctionCallListener {
            override fun onSuccess(function: JSFunction?, result: JSValue?) {
                Log.i(tag, "reset success")
            }

            override fun onFail(function: JSFunction?) {
                Log.w(tag, "reset failed")
            }
        })
    }

    /**
     * 销毁mosaic视图
     */
    open fun destroy() {
        Log.i(tag, "destroy")
        // The engine is torn down first, then the child views are removed.
        destroyEngine()
        removeAllViews()
    }

    /**
     * 外部传入的下载状态变化，传递给SDK展示对应的UI
     *
     * @param status 下载状态 {@link IDownloadStatus.DownloadStatus}
     * @param progress 下载进度
     * @param text 状态文本
     */
    open fun updateDownloadStatus(@IDownloadStatus.DownloadStatus status: Int, progress: Float, text: String) {
        Log.i(tag, "updateDownloadStatue, status: $status, progress: $progress, text: $text, isRenderFinished: $mIsRenderFinished")
        val downloadStatus = DownloadStatusInfo(status, progress, text)
        // Sends the status straight to JS only after onViewRenderFinish has run; otherwise it is
        // cached. For example, statuses A then B given before render leave only B to be sent.
        if (mIsRenderFinished) {
            // 如果js渲染完成则直接通知下载状态
            notifyDownloadStatus(downloadStatus)
        } else {
            // 如果js渲染未完成缓存下载状态待数据渲染完成后通知
            mDownloadStatus = downloadStatus
        }
    }

    /**
     * 通知引擎UI渲染完毕，修改状态
     */
    override fun onViewRenderFinish(moduleId: String?, ad: AdInfo?) {
        Log.i(tag, "onViewRenderFinish, moduleId: $moduleId")
        // Set before calling the base class, so any updateDownloadStatus made during that call
        // goes straight to JS instead of into the cache.
        mIsRenderFinished = true
        super.onViewRenderFinish(moduleId, ad)
        // The cached status is sent only after the base render handling has returned.
        mDownloadStatus?.let { downloadStatusInfo ->
            // 数据渲染完成后如果有额外的下载状态数据则通知
            notifyDownloadStatus(downloadStatusInfo)
        }
    }

    /**
     * These two are empty hooks from StreamAdViewEvent. Subclasses override them to act on the
     * clicks and UI steps that invoke forwards.
     */
    override fun onAdClick(downX: Float, downY: Float, clickArea: Int, params: JSONObject?) {
    }

    override fun onUIStepUpdated(step: Int) {
    }

    private fun notifyDownloadStatus(downloadStatusInfo: DownloadStatusInfo) {
        Log.i(tag, "notifyDownloadStatus, info: $downloadStatusInfo")
        // Arguments reach the JS function in this order: status, progress, text.
        callGlobalJsFunction("updateDownloadStatus", arrayOf(downloadStatusInfo.status, downloadStatusInfo.progress, downloadStatusInfo.text),
            object : JSEngine.JsFunctionCallListener {
                override fun onSuccess(function: JSFunction?, result: JSValue?) {
                    Log.i(tag, "updateDownloadStatus success")
                }

                override fun onFail(function: JSFunction?) {
                    Log.w(tag, "updateDownloadStatus failed")
                }
            })
    }

    companion object {
        private const val MODULE_ID = "StreamAd"
    }
}
