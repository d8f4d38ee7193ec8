// Stand-in for the fusion splash SDK's thread service, outside code: runs work off the main thread.
package com.tencent.ams.fusion.service.thread;

public interface ThreadService {
    void runOnBackgroundThread(Runnable runnable);

    void runOnCachedThread(Runnable runnable);
}
