/*
 * Holds one downloadable template's id, version, download link, zip MD5 and status code, all
 * mutable and nullable.
 */
package com.tencent.ams.dynamicwidget.data

data class TemplateItem(
    /**
     * 模板id
     */
    var templateId: String? = null,

    /**
     * 模板版本号
     */
    var templateVersion: String? = null,

    /**
     * 模板下载链接
     */
    var url: String? = null,

    /**
     * 模板zip md5
     */
    var md5: String? = null,

    /**
     * 模板特殊状态：建议忽略
     */
    var code: Int? = 0,
) {
    /**
     * Lists all five fields in declaration order, e.g. TemplateItem(templateId=a,
     * templateVersion=1, url=null, md5=null, code=0).
     */
    override fun toString(): String {
        return buildString {
            append("TemplateItem(")
            append("templateId=$templateId")
            append(", templateVersion=$templateVersion")
            append(", url=$url")
            append(", md5=$md5")
            append(", code=$code")
            append(")")
        }
    }
}
