package com.tencent.ams.dynamicwidget

/**
 * The init state of a module's engine, as IEngineHelper.getInitStatue reports it.
 */
@Retention(AnnotationRetention.SOURCE)
annotation class EngineStatue {
    companion object {
        const val NOT_INIT = 0
        const val INITIALIZING = 1
        const val INIT_SUCCESS = 2
        const val INIT_FAILED = 3
    }
}
