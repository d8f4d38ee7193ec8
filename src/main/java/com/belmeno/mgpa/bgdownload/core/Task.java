package com.belmeno.mgpa.bgdownload.core;

/** A step on a TaskScheduler that may hand on to a next step when it succeeds. */
public abstract class Task implements Runnable {
    Task nextTask;

    public void setNextTask(Task nextTask) {
        this.nextTask = nextTask;
    }

    /** A step run again with the URL (or key) it fetches from. */
    public abstract static class RepeatableTask extends Task {
        String fetchUrl;
    }
}
