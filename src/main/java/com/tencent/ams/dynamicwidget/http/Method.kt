/*
 * Source-only marker for String properties holding the lowercase GET or POST values.
 */
package com.tencent.ams.dynamicwidget.http

@Retention(AnnotationRetention.SOURCE)
annotation class Method {
  companion object {
    const val GET = "get"
    const val POST = "post"
  }
}
