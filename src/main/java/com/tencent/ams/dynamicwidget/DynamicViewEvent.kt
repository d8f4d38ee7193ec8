/*
 * Callbacks a host implements to follow one dynamic card through engine loading, view creation,
 * rendering and teardown, with hooks for back-press interception and video screen switches.
 * DWMethodHandler calls onViewWillShow and onViewRenderFinish on the UI thread when JS reports
 * them.
 */
package com.tencent.ams.dynamicwidget

import com.tencent.ams.dynamicwidget.data.AdInfo

/**
 * 动态创意卡片展示过程中事件的回调
 */
interface DynamicViewEvent {

    /**
     * 模板曝光时触发，回传曝光区域
     */
    public fun onOriginalExposure(exposureArea: Int)

    /**
     * 卡片的子view创建前触发
     */
    fun onViewWillShow(moduleId: String?, adInfo: AdInfo?)

    /**
     * 卡片的子view渲染完成
     */
    fun onViewRenderFinish(moduleId: String?, adInfo: AdInfo?)

    /**
     * 开始加载dsdk引擎时触发
     */
    fun onEngineLoadStart(moduleId: String?, adInfo: AdInfo?)

    /**
     * 加载dsdk引擎结束时触发
     */
    fun onEngineLoadFinish(moduleId: String?, adInfo: AdInfo?, loadCost: Long)

    /**
     * 引擎不可用时回调
     */
    fun onEngineNotReady(moduleId: String?, adInfo: AdInfo?, cost: Long, failReason: Int)

    /**
     * 卡片子view创建开始时触发
     */
    fun onViewCreateStart(moduleId: String?, adInfo: AdInfo?, time: Long)

    /**
     * 子view创建失败时触发
     */
    fun onViewCreateFailed(moduleId: String?, adInfo: AdInfo?, failReason: Int)

    /**
     * 子view创建成功时触发
     */
    fun onViewCreateSuccess(moduleId: String?, adInfo: AdInfo?)

    /**
     * 卡片视图创建完成后，由下层提供拦截系统返回键的接口，
     * 当卡片需要消费掉系统返回时，调用该接口可优先回调卡片返回事件
     */
    fun interceptSystemBackPressed(backPressInterceptor: SystemBackPressedInterceptor)

    /**
     * 卡片预销毁时是否需要等待
     */
    fun isNeedWaitPreDestroy(): Boolean

    /**
     * 卡片视频playerView由全屏切换到小屏
     */
    fun onVideoSwitchToSmallScreen()

    /**
     * 卡片视频playerView由小屏切换到全屏
     */
    fun onVideoSwitchToFullScreen()

    /**
     * 渲染超时时回调
     */
    fun onViewRenderTimeout(moduleId: String?, adInfo: AdInfo?)

    /**
     * Receives a script error for this card; msg may be null.
     */
    fun onJsRuntimeError(moduleId: String?, adInfo: AdInfo?, msg: String?)
}
