/*
 * Supplies the fixed tag, module id and ad type string that the BaseEngineHelper engine setup
 * reads for the stream ad module.
 */
package com.tencent.ams.dynamicwidget.streamad

import com.tencent.ams.dynamicwidget.BaseEngineHelper

/**
 * Stream广告引擎初始化帮助类
 */
object StreamAdEngineHelper : BaseEngineHelper() {

    override fun getTag(): String {
        return "StreamAdEngineHelper"
    }

    override fun getModuleId(): String {
        return "qqnews-stream-mosaic"
    }

    override fun getAdType(): String {
        return "2"
    }
}
