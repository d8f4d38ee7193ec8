/*
 * Fills a direct byte buffer with up to 65536 bytes from an InputStream, copying through a
 * 32768-byte array, and sums the milliseconds spent reading, copying and in each whole call;
 * BufferPool zeroes these sums when it hands the buffer out.
 */
package com.tencent.tkd.downloader.cache;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class ChunkBuffer {
  public final ByteBuffer buffer;
  private final int maxChunkSize = 65536;
  private final byte[] tmpArray = new byte[32768];
  public long totalTime = 0;
  long readTime = 0;
  long writeTime = 0;

  ChunkBuffer() {
    this.buffer = ByteBuffer.allocateDirect(maxChunkSize + tmpArray.length);
  }

  final public void clear() {
    ((Buffer) buffer).clear();
  }

  public final int read(InputStream stream, long remains) throws IOException {
    long tmpTime = SystemClock.elapsedRealtime();
    clear();
    // A negative remains asks for a full 65536; remains 40000 asks for 32768 and then 7232, and
    // remains 0 returns 0 without reading.
    long targetLen = remains < 0 ? maxChunkSize : Math.min(remains, maxChunkSize);
    int readLen = (int) Math.min(targetLen, tmpArray.length);
    int count = 0;
    int byteRead;
    while (readLen > 0) {
      long t1 = SystemClock.elapsedRealtime();
      byteRead = stream.read(tmpArray, 0, readLen);
      readTime += SystemClock.elapsedRealtime() - t1;
      if (byteRead == -1) {
        // -1 comes back only when the stream ends before any byte in this call; otherwise the
        // count read so far is returned.
        if (count <= 0) {
          count = byteRead;
        }
        break;
      }
      if (byteRead == 0) {
        continue;
      }
      count += byteRead;
      long t2 = SystemClock.elapsedRealtime();
      buffer.put(tmpArray, 0, byteRead);
      writeTime += SystemClock.elapsedRealtime() - t2;
      ((Buffer) buffer).position(count);
      if (count >= targetLen) {
        break;
      }
      readLen = (int) Math.min(targetLen - count, tmpArray.length);
    }

    totalTime += SystemClock.elapsedRealtime() - tmpTime;
    return count;
  }
}
