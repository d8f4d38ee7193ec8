/*
 * Adapts a shared OkHttpClient to IDownloadConnection. Setters collect the URL, method, headers
 * and post body into fields, and execute turns them into one OkHttp request and runs it
 * synchronously. The latest Call is kept so that release can cancel the request. Responses are
 * wrapped together with the request URL, and their headers are copied into a map keyed by
 * lowercase names, which getHeader and getRedirectUrl rely on.
 */
package com.tencent.tkd.downloader.network;

import android.text.TextUtils;

import com.tencent.tkd.downloader.utils.DownloadUtils;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Headers;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

final class OkHttpConnection implements IDownloadConnection {

  private final Map<String, String> headers = new HashMap<>();

  private final OkHttpClient client;

  private String url;

  private String postData;

  private String method = IDownloadConnection.METHOD_GET;

  private int connectTimeout = -1;

  private int readTimeout = -1;

  private Call call;

  OkHttpConnection(OkHttpClient client) {
    this.client = client;
  }

  @Override public void setRequestUrl(String url) {
    this.url = url;
  }

  @Override public void setConnectTimeout(int timeMills) {
    this.connectTimeout = timeMills;
  }

  @Override public void setReadTimeout(int connectTimeout) {
    this.readTimeout = connectTimeout;
  }

  @Override public String getUrl() {
    return url;
  }

  @Override public void setRequestMethod(String method) {
    // A null or empty method keeps the previous one, which starts as GET.
    if (!TextUtils.isEmpty(method)) {
      this.method = method;
    }
  }

  @Override public void addHeader(String key, String value) {
    // A null or empty key or value is dropped without error. A repeated key replaces its earlier
    // value, so each header carries at most one value.
    if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
      headers.put(key, value);
    }
  }

  @Override public void removeHeader(String key) {
    headers.remove(key);
  }

  @Override public void setReferer(String refer) {
    if (!TextUtils.isEmpty(refer)) {
      headers.put("Referer", refer);
    }
  }

  @Override public void setCookie(String cookie) {
    if (!TextUtils.isEmpty(cookie)) {
      headers.put("Cookie", cookie);
    }
  }

  @Override public String getCookie() {
    return headers.get("Cookie");
  }

  @Override public void setPostData(String post) {
    this.postData = post;
  }

  @Override public void release() {
    if (call != null) {
      call.cancel();
    }
  }

  @Override public Map<String, String> getRequestHeaders() {
    // Returns a copy, so callers cannot change the headers that execute will send.
    return new HashMap<>(headers);
  }

  @Override public ConnectionResponse execute() throws IOException {
    Request.Builder requestBuilder = new Request.Builder();
    // Calling execute before setRequestUrl fails here, because OkHttp's builder rejects a null
    // URL.
    requestBuilder.url(url).headers(Headers.of(headers));

    if (METHOD_GET.equals(method)) {
      requestBuilder.get();
    } else if (METHOD_POST.equals(method)) {
      // A POST without setPostData sends an empty body with no content type instead of failing.
      RequestBody body = RequestBody.create(null, postData == null ? "" : postData);
      requestBuilder.post(body);
    } else if (METHOD_HEAD.equals(method)) {
      requestBuilder.head();
    } else { // default get
      // The method comparison is case-sensitive, so "post" also falls through to GET.
      requestBuilder.get();
    }

    Request request = requestBuilder.build();
    // The call is stored before it runs, so release can cancel it while the blocking execute is
    // still waiting.
    call = client.newCall(request);
    return new OkHttpConnectionResponse(url, call.execute());
  }

  static final class OkHttpConnectionResponse implements ConnectionResponse {

    private final Map<String, List<String>> headers = new HashMap<>();

    private final Response response;

    private final String url; // request url

    OkHttpConnectionResponse(String url, Response response) {
      this.url = url;
      this.response = response;
      // OkHttp's toMultimap already lowercases header names, which is why getHeader lowercases the
      // key before looking it up.
      headers.putAll(response.headers().toMultimap());
    }

    @Override public int getStatusCode() {
      return response.code();
    }

    /**
     * case insensitive
     */
    @Override public String getHeader(String key) {
      // Only the first value of a repeated header is returned, and a null key throws.
      List<String> hs = headers.get(key.toLowerCase());
      if (hs == null || hs.isEmpty()) {
        return null;
      }
      return hs.get(0);
    }

    @Override public InputStream getInputStream() throws IOException {
      if (response.body() == null) {
        throw new IOException("body is empty");
      }
      return response.body().byteStream();
    }

    @Override public Map<String, List<String>> getHeaders() {
      return headers;
    }

    @Override public String getRedirectUrl() {
      String location = getHeader("Location");
      // The Location value is resolved against the URL that was passed into this request.
      return DownloadUtils.resolveUrl(url, location);
    }
  }
}
