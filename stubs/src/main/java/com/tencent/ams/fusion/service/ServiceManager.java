// Stand-in for the fusion splash SDK's service registry, outside code: the event service drops every event (sends
// nothing anywhere) unless a test's own call sets another; the thread service runs work on plain executors.
package com.tencent.ams.fusion.service;

import com.tencent.ams.fusion.service.event.EventService;
import com.tencent.ams.fusion.service.thread.ThreadService;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public final class ServiceManager {
    private static final EventService DROP_EVENTS = event -> { };

    private static final ServiceManager INSTANCE = new ServiceManager();

    private volatile EventService mEventService = DROP_EVENTS;
    private final ThreadService mThreadService = new ThreadService() {
        private final ThreadFactory daemons = r -> {
            Thread t = new Thread(r, "fusion-service");
            t.setDaemon(true);
            return t;
        };
        private final ExecutorService background = Executors.newSingleThreadExecutor(daemons);
        private final ExecutorService cached = Executors.newCachedThreadPool(daemons);

        @Override
        public void runOnBackgroundThread(Runnable runnable) {
            background.execute(runnable);
        }

        @Override
        public void runOnCachedThread(Runnable runnable) {
            cached.execute(runnable);
        }
    };

    private ServiceManager() {
    }

    public static ServiceManager getInstance() {
        return INSTANCE;
    }

    public EventService getEventService() {
        return mEventService;
    }

    /** null puts back the default, which drops events. */
    public void setEventService(EventService eventService) {
        mEventService = eventService != null ? eventService : DROP_EVENTS;
    }

    public ThreadService getThreadService() {
        return mThreadService;
    }
}
