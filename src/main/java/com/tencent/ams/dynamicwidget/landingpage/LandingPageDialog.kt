/*
 * Shows an ad landing page as a full-screen overlay on the host screen and takes it down again.
 * show() first tries to attach the view to the Activity's decor view, and falls back to adding it
 * as its own window through WindowManager; isAddToDecorView records which path was used so
 * dismiss() detaches the view the same way. The nested view forwards its ad, engine, render and
 * video callbacks back to the dialog after its own handling. Most of the dialog's handlers only
 * log, but onAdClose closes the overlay. The isShowing flag guards both show and dismiss, so
 * repeated calls do nothing.
 */
package com.tencent.ams.dynamicwidget.landingpage

import android.app.Activity
import android.content.Context
import android.graphics.PixelFormat
import android.os.Build
import android.view.MotionEvent
import android.view.ViewGroup
import android.view.WindowManager

import com.tencent.ams.dsdk.core.DKCustomAbilityProvider
import com.tencent.ams.dsdk.event.DKMethodHandler
import com.tencent.ams.dsdk.utils.DynamicUtils
import com.tencent.ams.dynamicwidget.DWConfig
import com.tencent.ams.dynamicwidget.DWEventCenter
import com.tencent.ams.dynamicwidget.SystemBackPressedInterceptor
import com.tencent.ams.dynamicwidget.data.AdInfo
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.Utils

import org.json.JSONObject

/**
 * The decor-view path is only possible when context is an Activity. bottomPadding is space kept
 * clear at the bottom of the page, and isLandingPageUseXJBundle takes its default from DWConfig
 * when the dialog is built.
 */
open class LandingPageDialog(
    val context: Context,
    adInfo: AdInfo,
    private val bottomPadding: Int = 0,
    methodHandler: DKMethodHandler? = null,
    abilityProvider: DKCustomAbilityProvider? = null,
    eventListener: DWEventCenter.EventListener? = null,
    isLandingPageUseXJBundle: Boolean = DWConfig.isLandingPageUseXJBundle()
) : LandingPageViewEvent {

    /**
     * The view is built on first access, and building it runs initAndCreate in its init block.
     * Passing this as the event target routes the view's callbacks back into the dialog. Setting
     * isDarkMode or calling interceptSystemBackPressed before show() also triggers this creation.
     */
    private val landingPageView: LandingPageView by lazy {
        TransmitLandingPageView(
            context, adInfo, this,
            methodHandler, abilityProvider, eventListener, isLandingPageUseXJBundle
        ).apply {
            // 跟随Dialog当前的夜间模式设置
            isDarkMode = this@LandingPageDialog.isDarkMode
        }
    }

    /**
     * Resolved lazily from the context, so the window service is looked up only when the window
     * path or dismiss actually needs it.
     */
    private val windowManager: WindowManager by lazy {
        context.getSystemService(Context.WINDOW_SERVICE) as WindowManager
    }

    /**
     * Set true only after attaching finished without throwing, so a failed show() leaves it false
     * and can be retried.
     */
    private var isShowing: Boolean = false
    /**
     * Written by show() when the decor-view path succeeds and read by dismiss() to pick the
     * matching removal.
     */
    private var isAddToDecorView: Boolean = false

    /**
     * The setter pushes the value into the view. Reading landingPageView here creates the view if
     * it does not exist yet.
     */
    var isDarkMode: Boolean = DWConfig.isDarkMode()
        set(value) {
            field = value
            landingPageView.isDarkMode = value
        }

    /**
     * A second call while showing returns at once. Any exception while attaching is logged and
     * swallowed, and the dialog stays not showing.
     */
    open fun show() {
        if (isShowing) {
            return
        }
        Log.i(TAG, "show")
        try {
            if (addToDecorView()) {
                isAddToDecorView = true
                Log.i(TAG, "addToDecorView success")
            } else {
                windowManager?.let {
                    // The window path uses bottomPadding alone and adds no navigation bar height,
                    // unlike the decor-view path.
                    landingPageView.setPadding(0, 0, 0, bottomPadding)
                    it.addView(landingPageView, getWindowParams())
                    Log.i(TAG, "addToWindow success")
                } ?: run {
                    Log.w(TAG, "show failed: null window manager")
                }
            }
            isShowing = true
        } catch (t: Throwable) {
            Log.e(TAG, "show failed", t)
        }
    }

    /**
     * Returns false without touching the view when the context is not an Activity, has no window,
     * or its decor view is not a ViewGroup. Otherwise the view fills the decor view, with the
     * navigation bar height added to its bottom padding.
     */
    private fun addToDecorView(): Boolean {
        var result = false
        val activity = (context as? Activity)
        val rootView = activity?.window?.decorView
        if (rootView is ViewGroup) {
            landingPageView.setPadding(0, 0, 0, getDecorBottomPadding())
            rootView.addView(landingPageView, ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT
            ))
            result = true
        }
        return result
    }

    /**
     * Detaches from whatever parent currently holds the view. Returns false if the view is already
     * detached.
     */
    private fun removeFromDecorView(): Boolean {
        var result = false
        val parent = landingPageView.parent
        if (parent is ViewGroup) {
            parent.removeView(landingPageView)
            result = true
        }
        return result
    }

    /**
     * Builds a full-screen, non-focusable, transparent window of type LAST_APPLICATION_WINDOW.
     * Because it is not focusable, key input stays with the window underneath.
     */
    private fun getWindowParams(): WindowManager.LayoutParams {
        val params = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.LAST_APPLICATION_WINDOW,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            PixelFormat.TRANSPARENT
        )
        // From Android P on, the window may extend into short-edge display cutouts.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            params.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
        }
        return params
    }

    /**
     * Has no separate behaviour and goes through dismiss.
     */
    open fun cancel() {
        dismiss()
    }

    /**
     * isShowing is cleared before teardown, so a re-entrant call (for example onAdClose arriving
     * during dismissal) does nothing. destroy() runs on the calling thread, while removal and
     * onDismiss are posted to the UI thread, so onDismiss fires only after the view is removed. If
     * destroy() throws, removal is skipped and onDismiss never fires.
     */
    open fun dismiss() {
        if (isShowing) {
            Log.i(TAG, "dismiss")
            isShowing = false
            if (isAddToDecorView) {
                try {
                    landingPageView.destroy()
                    DynamicUtils.runOnUiThread {
                        removeFromDecorView()
                        Log.i(TAG, "dismiss removeFromDecorView")
                        onDismiss()
                    }
                } catch (t: Throwable) {
                    Log.e(TAG, "dismiss failed", t)
                }
            } else {
                // The window branch does the same steps as the decor branch but removes the view
                // through WindowManager.
                windowManager?.let {
                    try {
                        landingPageView.destroy()
                        DynamicUtils.runOnUiThread {
                            it.removeView(landingPageView)
                            Log.i(TAG, "dismiss removeFromWindow")
                            onDismiss()
                        }
                    } catch (t: Throwable) {
                        Log.e(TAG, "dismiss failed", t)
                    }
                }
            }
        }
    }

    open fun isShowing(): Boolean {
        return isShowing
    }

    /**
     * Example: with bottomPadding 20 and a 48px navigation bar on Lollipop or later, the padding
     * is 68. On older versions it stays at 20.
     */
    private fun getDecorBottomPadding(): Int {
        var padding = bottomPadding
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            padding += Utils.getCurrentNavigationBarHeight(context)
        }
        return padding
    }

    /**
     * Only logs. Subclasses can override this to react to clicks forwarded from the view.
     */
    override fun onAdClick(downX: Float, downY: Float, params: JSONObject?) {
        Log.i(TAG, "onAdClick downX:$downX, downY:$downY, params:${params?.toString()}")
    }

    /**
     * A close from inside the page dismisses the dialog. This arrives after the view's own
     * onAdClose has run.
     */
    override fun onAdClose(downX: Float, downY: Float, clickArea: Int) {
        Log.i(TAG, "onAdClose downX:$downX, downY:$downY, clickArea:$clickArea")
        dismiss()
    }

    /**
     * Subclass hook. It runs on the UI thread after the view has been removed, and only when
     * dismissal did not throw.
     */
    open fun onDismiss() {
        Log.i(TAG, "onDismiss")
    }

    override fun onLandingPageWillShow() {
        Log.i(TAG, "onLandingPageWillShow")
    }

    /**
     * Delegates to the view, creating it if it has not been built yet.
     */
    override fun interceptSystemBackPressed(interceptor: SystemBackPressedInterceptor) {
        landingPageView.interceptSystemBackPressed(interceptor)
    }

    override fun isNeedWaitPreDestroy(): Boolean {
        return false
    }

    /**
     * Only logs the reason and returns false, so this dialog does not take over the downgrade.
     */
    override fun dispatchDowngrade(reason: String?): Boolean {
        Log.i(TAG, "dispatchDowngrade reason:$reason")
        return false
    }

    /**
     * This and the engine, creation, render, JS error and video callbacks below only log. Because
     * the class is open, subclasses may override them.
     */
    override fun onEngineLoadStart(moduleId: String?, ad: AdInfo?) {
        Log.i(TAG, "onEngineLoadStart")
    }

    override fun onEngineLoadFinish(moduleId: String?, ad: AdInfo?, cost: Long) {
        Log.i(TAG, "onEngineLoadFinish cost:$cost")
    }

    override fun onEngineNotReady(moduleId: String?, ad: AdInfo?, cost: Long, error: Int) {
        Log.w(TAG, "onEngineNotReady cost:$cost, error:$error")
    }

    override fun onViewCreateStart(moduleId: String?, ad: AdInfo?, cost: Long) {
        Log.i(TAG, "onViewCreateStart cost:$cost")
    }

    override fun onViewCreateFailed(moduleId: String?, ad: AdInfo?, code: Int) {
        Log.w(TAG, "onViewCreateFailed code:$code")
    }

    override fun onViewCreateSuccess(moduleId: String?, ad: AdInfo?) {
        Log.i(TAG, "onViewCreateSuccess")
    }

    override fun onViewWillShow(moduleId: String?, ad: AdInfo?) {
        Log.i(TAG, "onViewWillShow")
    }

    override fun onViewRenderFinish(moduleId: String?, ad: AdInfo?) {
        Log.i(TAG, "onViewRenderFinish")
    }

    override fun onViewRenderTimeout(moduleId: String?, ad: AdInfo?) {
        Log.w(TAG, "onViewRenderTimeout")
    }

    override fun onJsRuntimeError(moduleId: String?, ad: AdInfo?, errorMsg: String?) {
        Log.w(TAG, "onJsRuntimeError errorMsg:$errorMsg")
    }

    override fun onVideoSwitchToFullScreen() {
        Log.w(TAG, "onVideoSwitchToFullScreen")
    }

    override fun onVideoSwitchToSmallScreen() {
        Log.w(TAG, "onVideoSwitchToSmallScreen")
    }

    override fun onOriginalExposure(exposureArea: Int) {
        Log.w(TAG, "onOriginalExposure exposureArea:$exposureArea")
    }

    /**
     * Calls the LandingPageView handler first and then forwards the same arguments to
     * transmitEvent. A null target makes forwarding a no-op.
     */
    class TransmitLandingPageView(
        context: Context,
        adInfo: AdInfo,
        private val transmitEvent: LandingPageViewEvent?,
        methodHandler: DKMethodHandler? = null,
        abilityProvider: DKCustomAbilityProvider? = null,
        eventListener: DWEventCenter.EventListener? = null,
        isLandingPageUseXJBundle: Boolean
    ) : LandingPageView(
        context, adInfo, methodHandler, abilityProvider, eventListener,
        false, isLandingPageUseXJBundle
    ) {

        /**
         * Starts creation as soon as the view is constructed, which happens on the dialog's first
         * access to landingPageView.
         */
        init {
            initAndCreate()
        }

        /**
         * The order matters: the view finishes its own handling before the dialog reacts. The
         * callbacks that follow use the same order.
         */
        override fun onAdClick(downX: Float, downY: Float, params: JSONObject?) {
            super.onAdClick(downX, downY, params)
            transmitEvent?.onAdClick(downX, downY, params)
        }

        override fun onAdClose(downX: Float, downY: Float, clickArea: Int) {
            super.onAdClose(downX, downY, clickArea)
            transmitEvent?.onAdClose(downX, downY, clickArea)
        }

        override fun onLandingPageWillShow() {
            super.onLandingPageWillShow()
            transmitEvent?.onLandingPageWillShow()
        }

        override fun onEngineLoadStart(moduleId: String?, ad: AdInfo?) {
            super.onEngineLoadStart(moduleId, ad)
            transmitEvent?.onEngineLoadStart(moduleId, ad)
        }

        override fun onEngineLoadFinish(moduleId: String?, ad: AdInfo?, cost: Long) {
            super.onEngineLoadFinish(moduleId, ad, cost)
            transmitEvent?.onEngineLoadFinish(moduleId, ad, cost)
        }

        override fun onEngineNotReady(moduleId: String?, ad: AdInfo?, cost: Long, error: Int) {
            super.onEngineNotReady(moduleId, ad, cost, error)
            transmitEvent?.onEngineNotReady(moduleId, ad, cost, error)
        }

        override fun onViewCreateStart(moduleId: String?, ad: AdInfo?, cost: Long) {
            super.onViewCreateStart(moduleId, ad, cost)
            transmitEvent?.onViewCreateStart(moduleId, ad, cost)
        }

        override fun onViewCreateFailed(moduleId: String?, ad: AdInfo?, code: Int) {
            super.onViewCreateFailed(moduleId, ad, code)
            transmitEvent?.onViewCreateFailed(moduleId, ad, code)
        }

        override fun onViewCreateSuccess(moduleId: String?, ad: AdInfo?) {
            super.onViewCreateSuccess(moduleId, ad)
            transmitEvent?.onViewCreateSuccess(moduleId, ad)
        }

        override fun onViewWillShow(moduleId: String?, ad: AdInfo?) {
            super.onViewWillShow(moduleId, ad)
            transmitEvent?.onViewWillShow(moduleId, ad)
        }

        override fun onViewRenderFinish(moduleId: String?, ad: AdInfo?) {
            super.onViewRenderFinish(moduleId, ad)
            transmitEvent?.onViewRenderFinish(moduleId, ad)
        }

        override fun onViewRenderTimeout(moduleId: String?, ad: AdInfo?) {
            super.onViewRenderTimeout(moduleId, ad)
            transmitEvent?.onViewRenderTimeout(moduleId, ad)
        }

        override fun onJsRuntimeError(moduleId: String?, ad: AdInfo?, errorMsg: String?) {
            super.onJsRuntimeError(moduleId, ad, errorMsg)
            transmitEvent?.onJsRuntimeError(moduleId, ad, errorMsg)
        }

        override fun onVideoSwitchToFullScreen() {
            super.onVideoSwitchToFullScreen()
            transmitEvent?.onVideoSwitchToFullScreen()
        }

        override fun onVideoSwitchToSmallScreen() {
            super.onVideoSwitchToSmallScreen()
            transmitEvent?.onVideoSwitchToSmallScreen()
        }

        override fun onOriginalExposure(exposureArea: Int) {
            super.onOriginalExposure(exposureArea)
            transmitEvent?.onOriginalExposure(exposureArea)
        }

        /**
         * Example: with height 2000 and paddingBottom 68, a touch at y 1950 returns false and is
         * not consumed here, while a touch at y 1900 goes to the normal handling.
         */
        override fun onTouchEvent(event: MotionEvent?): Boolean {
            // Dialog模式, 落在底部padding区域内的触摸不处理
            if (event != null && event.y > height - paddingBottom) {
                return false
            }
            return super.onTouchEvent(event)
        }
    }

    companion object {

        private const val TAG = "LandingPageDialog"
    }
}
