package com.tencent.tkd.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** What starting a known URL, the network and the server's faults do to a task. */
@RunWith(RobolectricTestRunner.class)
public class TaskRulesTest extends TkdTestSupport {

    @Test
    public void startingAFinishedUrlAgainIsANoOpUntilItsFileIsGone() throws Exception {
        byte[] body = randomBytes(20_000);
        files.put("/done.bin", body);
        ITkdDownloader d = newDownloader();
        d.startDownload(url("/done.bin"));
        recorder.await(DownloadStatus.COMPLETE);

        // The scheduler takes calls in order, so once the other URL is done the repeat was seen.
        files.put("/other.bin", randomBytes(1_000));
        recorder.expect(DownloadStatus.COMPLETE);
        d.startDownload(url("/done.bin"));
        d.startDownload(url("/other.bin"));
        recorder.await(DownloadStatus.COMPLETE);
        assertEquals(2, files.requests.size());

        assertTrue(new File(downloadDir(), "done.bin").delete());
        recorder.expect(DownloadStatus.COMPLETE);
        d.startDownload(url("/done.bin"));
        recorder.await(DownloadStatus.RESTART);
        recorder.await(DownloadStatus.COMPLETE);

        assertEquals("/done.bin", files.requests.get(2).getPath());
        assertEquals(DownloadStatus.COMPLETE, d.getDownload(url("/done.bin")).downloadStatus);
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "done.bin").toPath()));
    }

    @Test
    public void aManuallyPausedTaskIsNotRecoveredAtStartup() throws Exception {
        files.put("/mine.bin", randomBytes(10_000));
        files.put("/auto.bin", randomBytes(10_000));
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        ITkdDownloader first = newDownloader();
        first.startDownload(url("/mine.bin"));
        recorder.await(DownloadStatus.PAUSE);
        recorder.expect(DownloadStatus.PAUSE);
        first.pauseDownload(url("/mine.bin"));
        assertEquals(PauseReason.MANUAL, recorder.await(DownloadStatus.PAUSE).pauseReason);
        recorder.expect(DownloadStatus.PAUSE);
        first.startDownload(url("/auto.bin"));
        assertEquals(PauseReason.NO_NETWORK, recorder.await(DownloadStatus.PAUSE).pauseReason);

        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        ITkdDownloader d = newDownloader();
        assertEquals("auto.bin", recorder.await(DownloadStatus.COMPLETE).fileName);
        assertEquals(1, files.requests.size());
        assertEquals("/auto.bin", files.requests.get(0).getPath());
        assertEquals(DownloadStatus.PAUSE, d.getDownload(url("/mine.bin")).downloadStatus);
    }

    @Test
    public void leavingWifiForMobilePausesAWifiTaskAndWifiResumesIt() throws Exception {
        byte[] body = randomBytes(600_000);
        files.put("/wifi.bin", body);
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(32 * 1024, 50, TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader();
        d.startDownload(url("/wifi.bin"));
        recorder.await(DownloadStatus.PROGRESS);

        setNetwork(ConnectivityManager.TYPE_MOBILE, true);
        assertEquals(PauseReason.AUTO_PAUSE, recorder.await(DownloadStatus.PAUSE).pauseReason);

        server.setDispatcher(files);
        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        recorder.await(DownloadStatus.COMPLETE);
        assertTrue(files.ranges().get(1).startsWith("bytes="));
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "wifi.bin").toPath()));
    }

    @Test
    public void aBrokenConnectionToAResumingServerIsRetriedFromTheBytesWritten() throws Exception {
        byte[] body = randomBytes(200_000);
        files.put("/flaky.bin", body);
        final AtomicInteger calls = new AtomicInteger();
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                MockResponse response = files.dispatch(request);
                return calls.getAndIncrement() == 0
                        ? response.setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY) : response;
            }
        });
        newDownloader().startDownload(url("/flaky.bin"));
        recorder.await(DownloadStatus.COMPLETE);

        assertEquals(2, files.requests.size());
        assertTrue(files.ranges().get(1).endsWith("-" + (body.length - 1)));
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "flaky.bin").toPath()));
    }

    @Test
    public void withOneDownloadAtATimeTheNextTaskWaitsForTheSlot() throws Exception {
        files.put("/one.bin", randomBytes(300_000));
        files.put("/two.bin", randomBytes(1_000));
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(64 * 1024, 50, TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader(new TkdDownloaderConfig.Builder().maxDownloadCountSameTime(1).build());
        d.startDownload(url("/one.bin"));
        d.startDownload(url("/two.bin"));
        assertEquals(url("/two.bin"), recorder.await(DownloadStatus.WAITING).url);

        eventually(() -> d.getDownload(url("/two.bin")).downloadStatus == DownloadStatus.COMPLETE);
        assertEquals(DownloadStatus.COMPLETE, d.getDownload(url("/one.bin")).downloadStatus);
        assertEquals(Arrays.asList("/one.bin", "/two.bin"),
                Arrays.asList(files.requests.get(0).getPath(), files.requests.get(1).getPath()));
    }
}
