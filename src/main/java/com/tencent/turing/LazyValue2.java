/*
 * Builds a value on the first get and caches it. Double-checked locking on the instance means
 * concurrent first callers share one create call, while a null result is not cached and create
 * runs again.
 */
package com.tencent.turing;

/**
 * 懒加载，等到真正需要的时才会初始化
 */
public abstract class LazyValue2<T> {
    private volatile T mInstance;

    protected abstract T create();

    public final T get() {
        T v = mInstance;
        if (v == null) {
            synchronized (this) {
                v = mInstance;
                if (v == null) {
                    v = create();
                    mInstance = v;
                }
            }
        }
        return v;
    }
}
