/*
 * Keeps reusable ChunkBuffers bound to int keys: requireBuffer returns the key's current buffer,
 * else one from the free list, else a new one, and releaseBuffer unbinds it and queues it for
 * reuse. Both methods lock the pool, so the two collections always change together.
 */
package com.tencent.tkd.downloader.cache;

import android.util.SparseArray;

import com.tencent.tkd.downloader.utils.DownloadLog;

import java.util.LinkedList;

public final class BufferPool implements BufferProvider {
  private LinkedList<ChunkBuffer> freeBuffers = new LinkedList<>();
  private SparseArray<ChunkBuffer> inUseBuffers = new SparseArray<>();

  @Override
  synchronized public ChunkBuffer requireBuffer(int key) {
    ChunkBuffer buf2 = inUseBuffers.get(key);
    if (buf2 == null) {
      buf2 = freeBuffers.pollFirst();
      if (buf2 == null) {
        DownloadLog.debug("TKD_DOWN::DownloadCache", "[CREATE] newBuffer");
        buf2 = new ChunkBuffer();
      }
      inUseBuffers.put(key, buf2);
    }
    // The reset runs even when the key already held a buffer, so a repeated request for one key
    // discards its contents and timing sums.
    buf2.clear();
    buf2.writeTime = 0;
    buf2.readTime = 0;
    buf2.totalTime = 0;
    DownloadLog.debug("TKD_DOWN::DownloadCache", "requireBuffer ... ");
    return buf2;
  }

  @Override
  synchronized public void releaseBuffer(int key) {
    ChunkBuffer buf = inUseBuffers.get(key);
    // A key with no bound buffer is ignored.
    if (buf != null) {
      inUseBuffers.remove(key);
      buf.clear();
      freeBuffers.addLast(buf);
    }
  }
}
