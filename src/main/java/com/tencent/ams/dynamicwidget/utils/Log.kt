/*
 * Routes log calls to the fusion widget Logger and prefixes each tag with a fixed marker, so this
 * module's messages share one tag prefix.
 */
package com.tencent.ams.dynamicwidget.utils

import com.tencent.ams.fusion.widget.utils.Logger

object Log {
    /**
     * A null tag appears as the text null after the marker, because Kotlin string concatenation
     * prints null.
     */
    private const val MARK = " [DynamicWidget] "

    fun v(tag: String?, message: String?) {
        Logger.v(MARK + tag, message)
    }

    fun d(tag: String?, message: String?) {
        Logger.d(MARK + tag, message)
    }

    fun i(tag: String?, message: String?) {
        Logger.i(MARK + tag, message)
    }

    fun w(tag: String?, message: String?) {
        Logger.w(MARK + tag, message)
    }

    fun e(tag: String?, message: String?) {
        Logger.e(MARK + tag, message)
    }

    fun e(tag: String?, message: String?, throwable: Throwable?) {
        Logger.e(MARK + tag, message, throwable)
    }
}
