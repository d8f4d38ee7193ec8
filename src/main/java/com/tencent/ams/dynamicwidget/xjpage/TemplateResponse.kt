/*
 * Reads the template list out of the preload reply: parse() runs the base parse first, then maps
 * each object under template_info.template_list to a TemplateItem.
 */
package com.tencent.ams.dynamicwidget.xjpage

import com.tencent.ams.dynamicwidget.data.TemplateItem
import com.tencent.ams.dynamicwidget.http.HttpResponse

import org.json.JSONObject

class TemplateResponse(data: String) : HttpResponse(data) {
    var templateList: List<TemplateItem>? = null

    override fun getTag(): String {
        return "TemplateResponse"
    }

    override fun parse(json: JSONObject?) {
        super.parse(json)
        // templateList stays null when either key is missing, but becomes an empty list when the
        // array exists with no usable entries; elements that are not objects are skipped.
        val templateListArray = json?.optJSONObject("template_info")?.optJSONArray("template_list")
        templateListArray?.let {
            val list = mutableListOf<TemplateItem>()
            templateList = list
            for (i in 0 until it.length()) {
                val item = parseTemplateItem(it.optJSONObject(i))
                item?.also { t ->
                    list.add(t)
                }
            }
        }
    }

    /**
     * Missing string fields become empty strings and a missing code becomes 0, since optString and
     * optInt return those defaults.
     */
    private fun parseTemplateItem(json: JSONObject?): TemplateItem? {
        if (json == null) return null
        val item = TemplateItem()
        item.templateId = json.optString("template_id")
        item.templateVersion = json.optString("template_version")
        item.md5 = json.optString("mosaic_dsl_md5")
        item.url = json.optString("mosaic_dsl_url")
        item.code = json.optInt("code")
        return item
    }
}
