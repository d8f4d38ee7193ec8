package com.minomex.tdm.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;

import com.minomex.tdm.ITDataMasterCallback;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class COSFileUploadObserverTest {
    private final List<String> results = new ArrayList<>();
    private final ITDataMasterCallback callback = new ITDataMasterCallback() {
        @Override
        public void OnFileNotify(int srcID, String eventName, String fileName, int result) {
            results.add(srcID + "/" + eventName + "/" + fileName + "=" + result);
        }
    };

    private static Thread observerThread() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if ("TDM_File_Observer".equals(t.getName()) && t.isAlive()) {
                return t;
            }
        }
        return null;
    }

    /** Cuts each one-second idle poll short, so the thread's idle countdown runs out at once. */
    private static void runOutIdlePolls(Thread t) throws InterruptedException {
        for (int i = 0; i < 5000 && t.isAlive(); i++) {
            t.interrupt();
            t.join(2);
        }
    }

    @Test
    public void resultReachesRegisteredCallbackAndThreadStopsWhenIdle() throws Exception {
        COSFileUploadObserver observer = COSFileUploadObserver.getInstance();
        observer.Add(20014, "log_upload", "logs.zip", callback);
        Thread first = observerThread();
        assertNotNull(first);

        assertEquals(0, observer.NotifyUploadResult(20014, "log_upload", "logs.zip", 0));
        assertEquals(List.of("20014/log_upload/logs.zip=0"), results);

        runOutIdlePolls(first);
        assertNull(observerThread());

        // Once stopped, the next registration starts polling again.
        observer.Add(20014, "log_upload", "second.zip", callback);
        Thread second = observerThread();
        assertNotNull(second);
        assertNotSame(first, second);
        observer.NotifyUploadResult(20014, "log_upload", "second.zip", 1);
        runOutIdlePolls(second);
        assertNull(observerThread());
    }

    @Test
    public void onlyAMatchingRegistrationIsHandedOnAndOnlyOnce() throws Exception {
        COSFileUploadObserver observer = COSFileUploadObserver.getInstance();
        observer.Add(7, "evt", "a.bin", callback);

        assertEquals(-1, observer.NotifyUploadResult(0, "evt", "a.bin", 0));
        assertEquals(-1, observer.NotifyUploadResult(7, "", "a.bin", 0));
        assertEquals(-1, observer.NotifyUploadResult(7, "evt", null, 0));
        assertEquals(-1, observer.NotifyUploadResult(8, "evt", "a.bin", 0));
        assertEquals(-1, observer.NotifyUploadResult(7, "other", "a.bin", 0));
        assertEquals(-1, observer.NotifyUploadResult(7, "evt", "b.bin", 0));
        assertEquals(List.of(), results);

        assertEquals(0, observer.NotifyUploadResult(7, "evt", "a.bin", -3));
        assertEquals(-1, observer.NotifyUploadResult(7, "evt", "a.bin", -3));
        assertEquals(List.of("7/evt/a.bin=-3"), results);

        runOutIdlePolls(observerThread());
        assertNull(observerThread());
    }
}
