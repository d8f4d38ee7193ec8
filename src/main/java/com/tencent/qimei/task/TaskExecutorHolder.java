/*
 * Holds one TaskExecutor instance, created when this class is first initialized.
 */
package com.tencent.qimei.task;

public abstract class TaskExecutorHolder {
    public static final TaskExecutor executor = new TaskExecutor();
}
