package com.tencent.ams.dynamicwidget.landingpage

import com.tencent.ams.dynamicwidget.DynamicViewEvent
import org.json.JSONObject

/**
 * 落地页交互回调
 */
interface LandingPageViewEvent : DynamicViewEvent {

    /**
     * 落地页点击事件
     */
    fun onAdClick(downX: Float, downY: Float, params: JSONObject?)

    /**
     * 落地页准备打开
     */
    fun onLandingPageWillShow()

    /**
     * 落地页关闭
     */
    fun onAdClose(downX: Float, downY: Float, clickArea: Int)

    /**
     * 落地页降级处理
     */
    fun dispatchDowngrade(reason: String?): Boolean
}
