package com.tencent.tkd.downloader.network;

import com.tencent.tkd.downloader.NotProguard;

import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Map;

/**
 * Basic network Connection, make sure all request and response method worked well.
 *
 */
@NotProguard
public interface IDownloadConnection {

  String METHOD_GET = "GET";

  String METHOD_HEAD = "HEAD";

  String METHOD_POST = "POST";

  void setRequestUrl(String url);

  void setConnectTimeout(int timeMills);

  /**
   * The value is a read timeout despite the parameter name.
   */
  void setReadTimeout(int connectTimeout);

  String getUrl();

  /**
   * Expected to be one of the METHOD_ constants.
   */
  void setRequestMethod(String method);

  void addHeader(String key, String value);

  void removeHeader(String key);

  void setReferer(String refer);

  void setCookie(String cookie);

  String getCookie();

  void setPostData(String post);

  /**
   * Cancels any request in flight; safe to call before execute.
   */
  void release();

  Map<String, String> getRequestHeaders();

  /**
   * Execute request, got it response.
   */
  ConnectionResponse execute() throws IOException;

  /**
   * Header lookups by name are case insensitive in the OkHttp implementation.
   */
  interface ConnectionResponse {

    int getStatusCode();

    InputStream getInputStream() throws IOException;

    String getHeader(String key);

    /**
     * Get all http Headers, the key should in lowerCase
     */
    Map<String, List<String>> getHeaders();

    /**
     * The Location header resolved against the request URL, so relative redirects become absolute.
     */
    String getRedirectUrl();
  }
}
