package com.tencent.ams.dynamicwidget.utils

import android.app.Activity
import android.content.Context
import android.view.WindowInsets
import com.tencent.ams.dsdk.utils.DynamicUtils

object Utils {

    fun runOnUiThread(task: Runnable) {
        DynamicUtils.runOnUiThread(task)
    }

    /**
     * The navigation bar's height in px as the activity's window insets give it; 0 without an activity or a bar.
     */
    fun getCurrentNavigationBarHeight(context: Context): Int {
        val insets = (context as? Activity)?.window?.decorView?.rootWindowInsets ?: return 0
        return insets.getInsets(WindowInsets.Type.navigationBars()).bottom
    }
}
