package com.tencent.ams.dynamicwidget.http

import com.tencent.ams.dynamicwidget.utils.Log
import org.json.JSONException
import org.json.JSONObject

/**
 * A JSON answer with "ret" (0 is success) and "msg"; subclasses read their fields in parse. A body that is not
 * JSON leaves retCode -1.
 */
open class HttpResponse(data: String) {
  var retCode: Int = -1
  var msg: String? = null

  init {
    try {
      parse(JSONObject(data))
    } catch (e: JSONException) {
      Log.e(getTag(), "parse failed", e)
    }
  }

  open fun getTag(): String {
    return "HttpResponse"
  }

  open fun parse(json: JSONObject?) {
    retCode = json?.optInt("ret", -1) ?: -1
    msg = json?.optString("msg")
  }
}
