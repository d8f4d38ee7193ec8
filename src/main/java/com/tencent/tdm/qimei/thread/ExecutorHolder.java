/*
 * Holds one ThreadPool, created when this class is first initialised.
 */
package com.tencent.tdm.qimei.thread;

public abstract class ExecutorHolder {
    public static final ThreadPool executor = new ThreadPool();
}
