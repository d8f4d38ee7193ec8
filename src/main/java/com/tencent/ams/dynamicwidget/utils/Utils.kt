package com.tencent.ams.dynamicwidget.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.view.WindowInsets
import com.tencent.ams.dsdk.utils.DynamicUtils

object Utils {

    fun runOnUiThread(task: Runnable) {
        DynamicUtils.runOnUiThread(task)
    }

    /**
     * The navigation bar's height in px as the activity's window insets give it; 0 without an activity or a bar,
     * and before Android 6, whose views hold no root insets. Before Android 11 the insets have no types, so the
     * bottom system window inset stands for the bar.
     */
    fun getCurrentNavigationBarHeight(context: Context): Int {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return 0
        }
        val insets = (context as? Activity)?.window?.decorView?.rootWindowInsets ?: return 0
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            @Suppress("DEPRECATION")
            return insets.systemWindowInsetBottom
        }
        return insets.getInsets(WindowInsets.Type.navigationBars()).bottom
    }
}
