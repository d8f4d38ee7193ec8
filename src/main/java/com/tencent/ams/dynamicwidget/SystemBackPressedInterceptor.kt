package com.tencent.ams.dynamicwidget

/**
 * Given to a card by the host: a back press the card receives goes here first, and true consumes it.
 */
interface SystemBackPressedInterceptor {
    fun onSystemBackPressed(): Boolean
}
