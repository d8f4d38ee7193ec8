package com.tencent.ams.dynamicwidget.streamad

import com.tencent.ams.dynamicwidget.DynamicViewEvent
import org.json.JSONObject

/**
 * Callbacks that StreamAdView invokes when the script calls clickAd or onUIStepUpdated.
 */
interface StreamAdViewEvent : DynamicViewEvent {

    /**
     * 投递广告点击事件
     *
     * @param downX 按下时坐标x
     * @param downY 按下时坐标y
     * @param clickArea 点击区域
     * @param params 透传参数
     */
    fun onAdClick(downX: Float, downY: Float, clickArea: Int, params: JSONObject?)

    /**
     * 上报UI步骤更新事件
     *
     * @param step 当前步骤
     */
    fun onUIStepUpdated(step: Int)
}
