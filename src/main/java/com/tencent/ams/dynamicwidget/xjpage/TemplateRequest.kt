/*
 * Builds the JSON body of a POST to the template preload endpoint and turns the reply into a
 * TemplateResponse. body() gathers app, user, device and version details from the SDK helpers and
 * writes each one under a dot-separated path through put(). put() nests objects so that several
 * calls share one parent, such as device_info.app_info. The ad list passed to the constructor
 * becomes the template_info.template_list array, and parseResponse() wraps the raw reply text.
 */
package com.tencent.ams.dynamicwidget.xjpage

import com.tencent.ams.dsdk.core.DKEngine
import com.tencent.ams.dsdk.utility.DKCoreSetting
import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dynamicwidget.DWConfig
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.http.HttpRequest

import org.json.JSONArray
import org.json.JSONObject

class TemplateRequest(
    private val adInfoList: List<AdInfo>?,
    private val jsBundleVersion: String? = null
) : HttpRequest<TemplateResponse>() {

    override val tag = "TemplateRequest"

    override val path = "/picasso/preload/template_list"

    override val method = "post"

    /**
     * A field is written only when its source returns non-null, so missing values are left out of
     * the JSON rather than sent as null; the object is serialized once at the end.
     */
    override fun body(): String? {
        val body = JSONObject()
        // flow_info
        put(body, FLOW_INFO + ".app", DynamicUtils.getApp())

        // user_info
        put(body, USER_INFO + ".wx_openid", DWConfig.getWxOpenId())
        put(body, USER_INFO + ".qq_openid", DWConfig.getQqOpenId())
        put(body, USER_INFO + ".qimei36", DKEngine.getDeviceInfoGetter()?.qimei36)

        // device_info
        put(
            body,
            DEVICE_INFO + ".app_info.app_name",
            DynamicUtils.getAppName()
        )
        put(
            body,
            DEVICE_INFO + ".app_info.app_pkg_name",
            DynamicUtils.getPackageName()
        )

        // version_info
        put(
            body,
            DEVICE_INFO + ".app_info.version_info.app_version",
            DynamicUtils.getAppVersion()
        )
        put(
            body,
            DEVICE_INFO + ".app_info.version_info.ad_sdk_version",
            getDKParam("ad_sdk_version")
        )
        put(
            body,
            DEVICE_INFO + ".app_info.version_info.dsdk_version",
            DKCoreSetting.getSdkVersion()
        )

        // js_bundle_version
        put(
            body,
            DEVICE_INFO + ".app_info.version_info.js_bundle_version",
            jsBundleVersion
        )

        // machine_model
        put(
            body,
            DEVICE_INFO + ".machine_model",
            getDKParam("deviceModel")
        )
        put(body, DEVICE_INFO + ".os_type", 2)
        put(
            body,
            DEVICE_INFO + ".os_version",
            getDKParam("osVersion")
        )

        // device_info
        put(body, DEVICE_INFO + ".imei", DWConfig.getImei())
        put(body, DEVICE_INFO + ".encrpted_oaid", DKEngine.getDeviceInfoGetter()?.oaid)
        put(body, DEVICE_INFO + ".taid_ticket", DKEngine.getDeviceInfoGetter()?.taid)

        // template_info
        put(body, TEMPLATE_INFO + ".template_list", buildTemplateListJson())
        return body.toString()
    }

    // Puts the value under a dot-separated key path, creating nested objects as needed.
    private fun put(body: JSONObject, key: String, value: Any?) {
        if (value == null) {
            return
        }
        // For example, device_info.app_info.version_info.app_version splits into four levels: the
        // first three are walked or created, and app_version is set on the innermost object, so
        // later calls with the same prefix add to the same version_info object.
        val keyLevels = key.split(".")
        if (keyLevels.isEmpty()) {
            return
        }
        val lastKey = keyLevels.last()
        var lastBody = body
        if (keyLevels.size > 1) {
            for (i in 0 until keyLevels.size - 1) {
                val itemKey = keyLevels[i]
                // An existing segment is reused through getJSONObject, which throws a
                // JSONException if that key already holds a non-object value.
                lastBody = if (lastBody.has(itemKey)) {
                    lastBody.getJSONObject(itemKey)
                } else {
                    val innerBody = JSONObject()
                    lastBody.put(itemKey, innerBody)
                    innerBody
                }
            }
        }
        lastBody.put(lastKey, value)
    }

    /**
     * Reads one entry from the SDK's global params and returns null when the map or the key is
     * absent, which makes put() skip the field.
     */
    private fun getDKParam(key: String): String? {
        return DynamicUtils.getCompleteGlobalParams()?.get(key)
    }

    /**
     * A null ad list yields null, so template_info is left out of the body entirely, while an
     * empty list yields an empty array that is still sent.
     */
    private fun buildTemplateListJson(): JSONArray? {
        if (adInfoList == null) {
            return null
        }

        val jsonArray = JSONArray()
        adInfoList.forEach {
            val itemBody = JSONObject()
            itemBody.put("template_id", it.templateId)
            itemBody.put("aid", it.aid)
            jsonArray.put(itemBody)
        }
        return jsonArray
    }

    /**
     * A null reply gives no response object; otherwise the text is handed to TemplateResponse.
     */
    override fun parseResponse(data: String?): TemplateResponse? {
        if (data != null) {
            return TemplateResponse(data)
        }
        return null
    }

    companion object {
        const val FLOW_INFO = "flow_info"
        const val USER_INFO = "user_info"
        const val DEVICE_INFO = "device_info"
        const val APP_INFO = "app_info"
        const val VERSION_INFO = "version_info"
        const val TEMPLATE_INFO = "template_info"
    }
}
