/*
 * Pairs a task id and its touch event with a ready flag that the task queue sets once the entry is
 * at the head and not yet ready.
 */
package com.tencent.turing;

public class QueueEntry {
    private TouchEventInfo request;
    private boolean ready;
    private int taskId;

    public QueueEntry(int taskId, boolean ready, TouchEventInfo request) {
        this.taskId = taskId;
        this.ready = ready;
        this.request = request;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
    }

    public int getTaskId() {
        return this.taskId;
    }

    public boolean isReady() {
        return this.ready;
    }
}
