package com.tencent.ams.dynamicwidget.xjpage

import com.tencent.ams.dsdk.data.TemplateInfo
import com.tencent.ams.dsdk.fodder.TemplateManager
import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.http.HttpRequest
import com.tencent.ams.dynamicwidget.http.RequestError
import com.tencent.ams.dynamicwidget.http.RequestHandler
import com.tencent.ams.dynamicwidget.utils.HttpUtil
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.fusion.utils.Md5Util
import java.io.File

/**
 * Templates of one bundle (moduleId) kept under filesDir/moduleId/filePath, one file per template id. A preload
 * asks the template server for the ads' templates and downloads each one, checking its md5 when one is given.
 */
open class PicassoTemplateManager(private val filePath: String, private val moduleId: String) {

    open fun getTag(): String = "PicassoTemplateManager"

    /**
     * Null until an engine has given the app's context.
     */
    fun getTemplatePath(templateId: String): String? {
        val context = DynamicUtils.getContext() ?: return null
        return File(context.filesDir, "$moduleId/$filePath/$templateId").absolutePath
    }

    fun isTemplateExist(templateId: String): Boolean {
        return getTemplatePath(templateId)?.let { File(it).isFile } ?: false
    }

    fun deleteTemplate(templateId: String): Boolean {
        return getTemplatePath(templateId)?.let { File(it).delete() } ?: false
    }

    /**
     * The listener hears onStart, each template's start and outcome, then onFinish, also when the request fails.
     */
    fun preloadTemplate(adInfoList: List<AdInfo>, listener: TemplateManager.UpdateTemplateListener?) {
        listener?.onStart()
        TemplateRequest(adInfoList).requestAsync(object : RequestHandler<TemplateResponse> {
            override fun onRequestStart(request: HttpRequest<TemplateResponse>) {
            }

            override fun onRequestFinish(request: HttpRequest<TemplateResponse>, response: TemplateResponse) {
                response.templateList?.forEach { item ->
                    val info = TemplateInfo(item.templateId)
                    listener?.onItemStart(info)
                    if (download(item.templateId, item.url, item.md5)) {
                        listener?.onItemSuccess(info)
                    } else {
                        listener?.onItemFailed(info)
                    }
                }
                listener?.onFinish()
            }

            override fun onRequestFailed(request: HttpRequest<TemplateResponse>, error: RequestError) {
                Log.w(getTag(), "preloadTemplate failed, code: ${error.code}, ret: ${error.ret}, msg: ${error.msg}")
                listener?.onFinish()
            }
        })
    }

    private fun download(templateId: String?, url: String?, md5: String?): Boolean {
        if (templateId.isNullOrEmpty() || url.isNullOrEmpty()) {
            return false
        }
        val content = HttpUtil.getHttpJson(url)
        if (content == null || (!md5.isNullOrEmpty() && !md5.equals(Md5Util.encode(content), ignoreCase = true))) {
            Log.w(getTag(), "download $templateId failed")
            return false
        }
        val file = File(getTemplatePath(templateId) ?: return false)
        file.parentFile?.mkdirs()
        file.writeText(content)
        return true
    }
}
