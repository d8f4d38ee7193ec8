/*
 * Forwards GET and POST requests for JSON text to the dsdk HttpUtils and fills in a default
 * timeout and retry count when the caller leaves them out. Each shorter overload chains into the
 * full one.
 */
package com.tencent.ams.dynamicwidget.utils

import com.tencent.ams.dsdk.utils.HttpUtils

/**
 * HTTP请求工具类
 */
object HttpUtil {
    /**
     * 30 * 1000 = 30000, passed unchanged as the timeout argument to HttpUtils.
     */
    private const val DEFAULT_TIMEOUT = 30 * 1000
    private const val DEFAULT_RETRY_TIMES = 1

    fun getHttpJson(urlStr: String): String? {
        return getHttpJson(urlStr, DEFAULT_TIMEOUT)
    }

    fun getHttpJson(urlStr: String, timeout: Int): String? {
        return getHttpJson(urlStr, timeout, DEFAULT_RETRY_TIMES)
    }

    fun getHttpJson(urlStr: String, timeout: Int, maxRetryTimes: Int): String? {
        return HttpUtils.getHttpJson(urlStr, timeout, maxRetryTimes)
    }

    fun postHttpJson(urlStr: String, body: ByteArray?): String? {
        return postHttpJson(urlStr, body, DEFAULT_TIMEOUT)
    }

    fun postHttpJson(urlStr: String, body: ByteArray?, timeout: Int): String? {
        return postHttpJson(urlStr, body, timeout, DEFAULT_RETRY_TIMES)
    }

    fun postHttpJson(urlStr: String, body: ByteArray?, timeout: Int, maxRetryTimes: Int): String? {
        return HttpUtils.postHttpJson(urlStr, body, timeout, maxRetryTimes)
    }
}
