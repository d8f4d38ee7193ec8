/*
 * Double-checked lazy holder: the first get calls create under the lock, and later gets read the
 * volatile field. A null result makes the next get call create again.
 */
package com.tencent.turing;

public abstract class LazyValue<T> {

  public volatile T value;

  public final T get() {
    Object v = value;
    if (v == null) {
      synchronized (this) {
        v = value;
        if (v == null) {
          v = create();
          value = (T) v;
        }
      }
    }
    return (T) v;
  }

  public abstract T create();
}
