/*
 * Unchecked exception that carries a numeric download error code next to its message.
 */
package com.tencent.tkd.downloader.core;

/**
 * 下载错误异常
 */
public final class DownloadErrorException extends RuntimeException {
  public final int code;

  public DownloadErrorException(int code, String msg) {
    super(msg);
    this.code = code;
  }
}
