/*
 * Inclusive byte range for one slice of a task; equality and hash use task id, slice index, start
 * and end.
 */
package com.tencent.tkd.downloader.range;

/**
 * 表示一个字节范围
 */
public final class ByteRange {
  public int sliceIndex; // 用于标识当前分片
  public long start; // 起始：包括
  public long end; // 结束：包括
  private int taskId; // 所属任务ID

  public ByteRange(int taskId, int sliceIndex, long start, long end) {
    this.taskId = taskId;
    this.sliceIndex = sliceIndex;
    this.start = start;
    this.end = end;
  }

  /** 获取Range总长度 */
  public final long getLength() {
    // Both ends are inclusive, so start 0 and end 99 give 100 bytes.
    return end - start + 1;
  }

  @Override
  public boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }

    final ByteRange byteRange = (ByteRange) o;

    if (taskId != byteRange.taskId) {
      return false;
    }
    if (sliceIndex != byteRange.sliceIndex) {
      return false;
    }
    if (end != byteRange.end) {
      return false;
    }
    return start == byteRange.start;
  }

  @Override
  public int hashCode() {
    // start, end and sliceIndex are public and mutable, so changing one while the range is a hash
    // key breaks lookups.
    int ret = taskId;
    ret = 31 * ret + sliceIndex;
    ret = 31 * ret + (int) (end ^ (end >>> 32));
    ret = 31 * ret + (int) (start ^ (start >>> 32));
    return ret;
  }

  @Override
  public String toString() {
    return "[" + start + "-" + end + "," + getLength() +"]";
  }
}
