/*
 * Base for one JSON HTTP call: subclasses supply the tag, method, path, body and parser, and this
 * class builds the URL, sends the request and reports to a RequestHandler. requestAsync runs
 * requestSync and parseResponse inside a StatusTask on the high-priority pool. Its onPostExecute
 * then clears the running flag and picks the success or failure callback. A second requestAsync
 * while one is running is dropped with a warning.
 */
package com.tencent.ams.dynamicwidget.http

import com.tencent.ams.dynamicwidget.DWConfig
import com.tencent.ams.dynamicwidget.utils.HttpUtil
import com.tencent.ams.dynamicwidget.utils.Log
import com.tencent.ams.dynamicwidget.utils.ThreadUtil
import java.util.concurrent.Executor
import java.util.concurrent.atomic.AtomicBoolean

abstract class HttpRequest<Resp : HttpResponse> {

  companion object {
    private const val URL_HOST = "https://xs.gdt.qq.com"
    private const val TEST_URL_HOST = "https://ttc.gdt.qq.com"
  }

  private val mIsTaskRunning = AtomicBoolean(false)

  private var mTask: Task? = null

  abstract val tag: String

  @Method
  abstract val method: String

  abstract val path: String

  abstract fun body(): String?

  protected fun taskExecutor(): Executor {
    return ThreadUtil.getHighPriorityThreadPool()
  }

  abstract fun parseResponse(data: String?): Resp?

  fun url(): String {
    return if (DWConfig.isReqTestEnv) {
      TEST_URL_HOST + path
    } else {
      val customHost = DWConfig.getReqHost()
      if (customHost.isNullOrEmpty()) {
        URL_HOST + path
      } else {
        customHost + path
      }
    }
  }

  fun requestSync(): String? {
    // Any other method sends nothing and returns null, which parseResponse then receives as the
    // data.
    return when (method) {
      Method.GET -> {
        HttpUtil.getHttpJson(url())
      }

      Method.POST -> {
        HttpUtil.postHttpJson(url(), body()?.toByteArray())
      }

      else -> {
        null
      }
    }
  }

  @Synchronized
  fun requestAsync(requestHandler: RequestHandler<Resp>) {
    if (mIsTaskRunning.get()) {
      Log.w(tag, "request is running, cannot exec duplicate request")
    } else {
      mIsTaskRunning.set(true)
      val task = Task(requestHandler)
      task.executeOnExecutor(taskExecutor())
      mTask = task
    }
  }

  fun abort(mayInterruptIfRunning: Boolean) {
    mTask?.cancel(mayInterruptIfRunning)
    mIsTaskRunning.set(false)
  }

  inner class Task(private val handler: RequestHandler<Resp>?) : StatusTask<Resp>() {

    override fun doInBackground(): Resp? {
      return parseResponse(requestSync())
    }

    override fun onPreExecute() {
      Log.d(tag, "Task - onPreExecute, url: ${url()}")
    }

    override fun onCancelled() {
      Log.w(tag, "Task - onCancelled, url: ${url()}")
    }

    override fun onPostExecute(result: Resp?) {
      Log.i(tag, "Task - onPostExecute, url: ${url()}")
      mIsTaskRunning.set(false)
      // Only a parsed response with retCode 0 counts as success. For example, retCode 5 gives
      // RequestError(2) with ret 5 and the server msg, and a null result gives RequestError(1).
      if (result != null && result.retCode == 0) {
        handler?.onRequestFinish(this@HttpRequest, result)
      } else {
        // 2: response returned an error code, 1: no response
        val requestError = result?.let {
          RequestError(2).apply {
            ret = it.retCode
            msg = it.msg
          }
        } ?: RequestError(1)
        handler?.onRequestFailed(this@HttpRequest, requestError)
      }
    }
  }
}
