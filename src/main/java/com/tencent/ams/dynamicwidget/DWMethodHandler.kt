/*
 * Handles calls that JS running in the engine makes to native code, dispatched by method name in
 * invoke. Render and show events go to the DynamicViewEvent listener on the UI thread, and config
 * is read through the DWConfig getters. Template files are served as text. Each handled call
 * answers through the JS callback via onSuccess or onFail, and both also log. For
 * getTemplateWithInfo a template manager is picked by bundle id. A cached template is read on a
 * background thread; otherwise it is downloaded, and a separate task waits on a latch with a
 * timeout before reading it.
 */
package com.tencent.ams.dynamicwidget

import android.text.TextUtils

import com.tencent.ams.dsdk.core.DKEngine
import com.tencent.ams.dsdk.data.TemplateInfo
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dsdk.fodder.TemplateManager
import com.tencent.ams.dsdk.utils.FileUtils
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.landingpage.XJLandingPageTemplateManager
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.ThreadUtil
import com.tencent.ams.dynamicwidget.utils.Utils
import com.tencent.ams.dynamicwidget.xjpage.PicassoTemplateManager
import com.tencent.ams.dynamicwidget.xjpage.XJPageTemplateManager

import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit

import org.json.JSONObject

class DWMethodHandler(
    private val moduleId: String?,
    private val adInfo: AdInfo?,
    private val dynamicViewListener: DynamicViewEvent?,
    private val onRenderFinish: () -> Unit,
    private val onOriginalExposure: (Int) -> Unit,
) : DKMethodHandler {

    /**
     * The fixed module name this handler is registered under; it does not depend on the moduleId
     * passed to the constructor.
     */
    override fun getModuleId(): String {
        return "AdCommon"
    }

    override fun invoke(
        dkEngine: DKEngine<DKEngine.OnCreateEngineListener>,
        method: String?,
        jsonParams: JSONObject?,
        callback: DKMethodHandler.Callback?
    ): Boolean {
        // Null or empty method names return false without touching the callback.
        if (TextUtils.isEmpty(method)) {
            return false
        }
        Log.i(TAG, "js invoke: $method, params:$jsonParams")
        when (method) {
            "onRenderFinish" -> {
                // The lambda runs on the calling thread, but the listener call is posted to the UI
                // thread, so the JS callback may be answered before the listener sees the event.
                onRenderFinish()
                Utils.runOnUiThread {
                    fireViewRenderFinish(moduleId, adInfo)
                }
                onSuccess(callback, null)
                return true
            }
            "onViewWillShow" -> {
                Utils.runOnUiThread {
                    fireViewWillShow(moduleId, adInfo)
                }
                onSuccess(callback, null)
                return true
            }
            "onOriginalExposure" -> {
                // optInt gives 0 for a missing or non-numeric key, and null params also give 0.
                val exposureArea = jsonParams?.optInt("exposureArea") ?: 0
                onOriginalExposure(exposureArea)
                onSuccess(callback, null)
                return true
            }
            "getConfig" -> {
                if (jsonParams != null) {
                    val path = jsonParams.optString("path")
                    val returnType = jsonParams.optInt("returnType")
                    // opt returns null when the key is absent, so a missing defaultValue stays
                    // null.
                    val defaultValue = jsonParams.opt("defaultValue")

                    var value: Any? = null
                    // With no outside getter, or a getter that returns null, JS gets defaultValue
                    // back; for example, no getter and defaultValue 5 gives {value: 5}.
                    DWConfig.getOutConfigGetter()?.let {
                        value = it.getConfig(path, returnType, defaultValue)
                    }

                    val resultMap = HashMap<String, Any>()
                    resultMap["value"] = value ?: defaultValue
                    onSuccess(callback, resultMap)
                } else {
                    onFail(callback, -1, "params error method: $method")
                }

                // Returns true even on a parameter error, because the failure was already reported
                // through the callback.
                return true
            }
            "getTemplateWithInfo" -> {
                return invokeGetTemplateWithInfo(method, jsonParams, callback)
            }
            "getAppConfig" -> {
                if (jsonParams != null) {
                    val keysValue = jsonParams.optJSONArray("keys")
                    // A missing or empty keys array fails with -1 before any getter is asked.
                    if (keysValue == null || keysValue.length() == 0) {
                        onFail(callback, -1, "keys is empty method: $method")
                    } else {
                        val keys = ArrayList<String>()
                        val length = keysValue.length()
                        for (i in 0 until length) {
                            val key = keysValue[i]
                            // Entries that are not strings are dropped without notice, so ["a", 1,
                            // "b"] asks only for a and b.
                            if (key is String) {
                                keys.add(key)
                            }
                        }
                        val configGetter = DWConfig.getAppConfigGetter()
                        // A null here covers both a missing app config getter and a getter that
                        // returns null; both fail with -1.
                        val value: Map<String, Any?>? = configGetter?.getConfig(keys.toTypedArray())
                        if (value != null) {
                            val resultMap = HashMap(value)
                            onSuccess(callback, resultMap)
                        } else {
                            onFail(callback, -1, "value is null, method: $method")
                        }
                    }
                } else {
                    onFail(callback, -1, "params error method: $method")
                }
                return true
            }
        }
        // Method names not listed above return false so that other handling can take them.
        return false
    }

    private fun invokeGetTemplateWithInfo(
        method: String?,
        jsonParams: JSONObject?,
        callback: DKMethodHandler.Callback?
    ): Boolean {
        val templateId = jsonParams?.optString("templateId")
        val aid = jsonParams?.optString("aid")
        val bundleId = jsonParams?.optString("bundleId")
        // 是否开启实时获取兜底
        val enableRealtimeDownload = jsonParams?.optBoolean("enableRealtimeDownloadWhenNotCache") ?: false
        // Timeout in milliseconds, 3000 when the key is absent or params is null.
        val timeout = jsonParams?.optLong("timeout", 3000) ?: 3000L
        // Missing ids report -1 through the callback and also return false.
        if (templateId.isNullOrEmpty() || aid.isNullOrEmpty()) {
            onFail(callback, -1, "params error method: $method")
            return false
        }
        if (bundleId == null) {
            return false
        }
        // Only these two bundle ids are served here; any other returns false without a callback,
        // leaving loading to the default path.
        if (bundleId != "ad-dynamic-canvas" && bundleId != "landing-page-mosaic") {
            // 其他bundle不处理，走默认模板加载
            Log.w(TAG, "js invoke: $method, use default template load for bundle:$bundleId")
            return false
        }
        val templateManager: PicassoTemplateManager = if (bundleId == "ad-dynamic-canvas") {
            XJPageTemplateManager
        } else {
            XJLandingPageTemplateManager
        }
        // The preload is given one AdInfo that carries only aid and templateId.
        val adInfoList = ArrayList<AdInfo>()
        adInfoList.add(
            AdInfo(
                aid = aid,
                templateId = templateId
            )
        )
        // Used by both the cached path and the download path: it reads the template file and
        // returns its text as the result, or fails with LOAD_TEMPLATE_FAILED when the read gives
        // null. Nothing is sent when callback is null. String(bytes) decodes with the platform
        // default charset.
        val getTemplateContentTask = Runnable {
            val filePath = templateManager.getTemplatePath(templateId)
            if (callback != null) {
                val bytes = FileUtils.readBytesFromFile(filePath)
                if (bytes != null) {
                    val content = String(bytes)
                    callback.onResult(content)
                } else {
                    onFail(callback, GetTemplateErrorCode.LOAD_TEMPLATE_FAILED, "content is empty.")
                }
            }
        }

        // A cached template is read on an async thread. When it is not cached, a download happens
        // only if JS enabled it; otherwise the call fails with -3.
        if (templateManager.isTemplateExist(templateId)) {
            // 模板存在，直接获取模板
            ThreadUtil.runOnAsyncThread(getTemplateContentTask)
        } else {
            // 模板不存在，判断是否开启实时获取兜底：
            if (enableRealtimeDownload) {
                realtimeGetTemplateWithInfo(templateManager,adInfoList, timeout, callback, getTemplateContentTask)
            } else {
                onFail(callback, -3, "not find local template and disable realtime load")
            }
        }
        // True means the request was accepted; the result arrives later through the callback.
        return true
    }

    /**
     * Starts a preload for the template and hands the wait to a separate task, so the thread that
     * called invoke is not blocked.
     */
    private fun realtimeGetTemplateWithInfo(
        templateManager: PicassoTemplateManager,
        adInfoList: List<AdInfo>,
        timeoutValue: Long,
        callback: DKMethodHandler.Callback?,
        getTemplateContentTask: Runnable
    ) {
        // Released only by onFinish; the waiting task blocks on it for at most timeoutValue ms.
        val mainCountDownLatch = CountDownLatch(1)
        // Set by the preload listener and read by the waiting task to choose the failure code.
        var itemLoadStart = false
        var itemLoadSuccess = false
        templateManager.preloadTemplate(
            adInfoList,
            object : TemplateManager.UpdateTemplateListener {

                override fun onStart() {
                    Log.i(TAG, "realtimeGetTemplateWithInfo - onStart")
                }

                override fun onItemStart(item: TemplateInfo?) {
                    Log.d(TAG, "realtimeGetTemplateWithInfo - onItemStart:${item?.templateId}")
                    itemLoadStart = true
                }

                override fun onItemCancelled(item: TemplateInfo?) {
                }

                override fun onItemSuccess(item: TemplateInfo?) {
                    Log.i(TAG, "realtimeGetTemplateWithInfo - onItemSuccess:${item?.templateId}")
                    itemLoadSuccess = true
                }

                override fun onItemFailed(item: TemplateInfo?) {
                    Log.e(TAG, "realtimeGetTemplateWithInfo - onItemFailed: ${item?.templateId}")
                }

                override fun onFinish() {
                    Log.i(TAG, "realtimeGetTemplateWithInfo - onFinish")
                    mainCountDownLatch.countDown()
                }
            })

        ThreadUtil.runImmediateTask(object : Runnable {
            override fun run() {
                try {
                    // True means onFinish arrived in time: the file is read if an item succeeded,
                    // otherwise the call fails with LOAD_TEMPLATE_FAILED. False means the wait
                    // timed out: if an item had started, the code is LOAD_TEMPLATE_TIMEOUT, and if
                    // none started, it is LOAD_CONFIG_FAILED. For example, with a 3000 ms timeout,
                    // onItemStart at 500 ms and no onFinish, the result is -33.
                    val waitCountDownRet = mainCountDownLatch.await(timeoutValue, TimeUnit.MILLISECONDS)
                    if (waitCountDownRet) {
                        // await正常返回
                        if (itemLoadSuccess) {
                            getTemplateContentTask.run()
                        } else {
                            onFail(callback, GetTemplateErrorCode.LOAD_TEMPLATE_FAILED, "load template failed")
                        }
                    } else {
                        // await返回超时
                        if (itemLoadStart) {
                            onFail(callback, GetTemplateErrorCode.LOAD_TEMPLATE_TIMEOUT, "load template timeout")
                        } else {
                            onFail(callback, GetTemplateErrorCode.LOAD_CONFIG_FAILED, "load config failed")
                        }
                    }
                } catch (e: InterruptedException) {
                    // Interruption is mapped like a timeout, except that a started item reports
                    // LOAD_TEMPLATE_FAILED instead of LOAD_TEMPLATE_TIMEOUT.
                    Log.e(TAG, "fillIntoBody wait error.", e)
                    if (itemLoadStart) {
                        onFail(callback, GetTemplateErrorCode.LOAD_TEMPLATE_FAILED, "load template interrupted")
                    }
                    else {
                        onFail(callback, GetTemplateErrorCode.LOAD_CONFIG_FAILED, "load config interrupted")
                    }
                }
            }
        })
    }

    /**
     * Called from the UI-thread posts in invoke; it does nothing when no listener was given.
     */
    private fun fireViewWillShow(moduleId: String?, adInfo: AdInfo?) {
        dynamicViewListener?.onViewWillShow(moduleId, adInfo)
    }

    private fun fireViewRenderFinish(moduleId: String?, adInfo: AdInfo?) {
        dynamicViewListener?.onViewRenderFinish(moduleId, adInfo)
    }

    /**
     * A null resultMap still calls onResult, with null, which is how the event methods answer with
     * no data.
     */
    private fun onSuccess(callback: DKMethodHandler.Callback?, resultMap: Map<String, *>?) {
        callback?.onResult(resultMap)
        Log.i(TAG, "js invoke success  resultMap:$resultMap")
    }

    private fun onFail(
        callback: DKMethodHandler.Callback?,
        errorCode: Int,
        message: String
    ) {
        callback?.onFailure(errorCode, message)
        Log.w(TAG, "js invoke failed  errorCode:$errorCode, message: $message")
    }

    @Retention(AnnotationRetention.RUNTIME)
    annotation class GetTemplateErrorCode {
        companion object {
            // 拉取模板配置失败
            const val LOAD_CONFIG_FAILED = -31
            // 下载模板失败
            const val LOAD_TEMPLATE_FAILED = -32
            // 下载模板超时
            const val LOAD_TEMPLATE_TIMEOUT = -33
        }
    }

    companion object {
        private const val TAG = "MWMethodHandler"
    }

}
