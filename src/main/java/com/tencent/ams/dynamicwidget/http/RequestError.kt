package com.tencent.ams.dynamicwidget.http

/**
 * Why a request failed: code 1 no answer, 2 an answer with an error ret (kept with its msg).
 */
class RequestError(val code: Int) {
  var ret: Int = 0
  var msg: String? = null
}
