/*
 * Callbacks for an HttpRequest's lifecycle; failure carries a RequestError instead of a response.
 */
package com.tencent.ams.dynamicwidget.http

interface RequestHandler<R : HttpResponse> {
  fun onRequestStart(request: HttpRequest<R>)

  fun onRequestFinish(
    request: HttpRequest<R>,
    response: R
  )

  fun onRequestFailed(
    request: HttpRequest<R>,
    error: RequestError
  )
}
