package com.tencent.ams.dynamicwidget.data

/**
 * The ad a card shows: its id and the template it is rendered with.
 */
data class AdInfo(
    var aid: String? = null,
    var templateId: String? = null,
)
