/*
 * Contract for borrowing a data buffer by int key and returning it by that key.
 */
package com.tencent.tkd.downloader.cache;

/**
 * 数据缓存接口类
 */
public interface BufferProvider {
  ChunkBuffer requireBuffer(int key);

  void releaseBuffer(int key);
}
