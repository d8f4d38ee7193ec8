package com.tencent.tkd.downloader;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tencent.tkd.downloader.db.DownloadDatabase;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

/**
 * Shared set-up for the downloader tests: a local HTTP server on 127.0.0.1 that honours Range
 * requests, the device's network through Robolectric's connectivity shadow, a fresh downloader per
 * test (the SDK keeps process singletons), and a listener that records status changes.
 */
public abstract class TkdTestSupport {
    static final Pattern RANGE = Pattern.compile("bytes=(\\d+)-(\\d+)");

    protected Application app;
    protected MockWebServer server;
    protected Served files;
    protected Recorder recorder;
    protected ITkdDownloader downloader;

    @Before
    public void setUpServerAndNetwork() throws Exception {
        app = RuntimeEnvironment.getApplication();
        files = new Served();
        server = new MockWebServer();
        server.setDispatcher(files);
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        recorder = new Recorder();
    }

    @After
    public void tearDownServer() throws Exception {
        if (downloader != null) {
            downloader.removeDownloadListener(recorder);
        }
        server.shutdown();
    }

    /** A new downloader over a new database handle, as after a process start. */
    protected ITkdDownloader newDownloader(TkdDownloaderConfig config) throws Exception {
        if (downloader != null) {
            downloader.removeDownloadListener(recorder);
        }
        TkdDownload.resetForTest();
        Field instance = DownloadDatabase.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        downloader = TkdDownload.downloader(app, config);
        downloader.addDownloadListener(recorder);
        return downloader;
    }

    protected ITkdDownloader newDownloader() throws Exception {
        return newDownloader(new TkdDownloaderConfig.Builder().build());
    }

    /** Makes the given network type the active one; with broadcast, tells the app as the system would. */
    protected void setNetwork(int type, boolean broadcast) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(ConnectivityManager.class);
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(cm).setActiveNetworkInfo(info);
        if (broadcast) {
            app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    protected String url(String path) {
        return server.url(path).toString();
    }

    protected File downloadDir() {
        return new File(app.getFilesDir(), DownloadConst.DEFAULT_DOWNLOAD_FOLDER);
    }

    /** Bounded wait for work the scheduler does after the callback it sent. */
    static void eventually(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
        }
    }

    static byte[] randomBytes(int size) {
        byte[] data = new byte[size];
        new Random(size).nextBytes(data);
        return data;
    }

    /** Serves registered bodies; answers a Range request with 206 and the asked bytes. */
    static class Served extends Dispatcher {
        final Map<String, byte[]> bodies = new HashMap<>();
        final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();
        volatile boolean acceptRanges = true;
        volatile boolean honourRange = true;

        void put(String path, byte[] body) {
            bodies.put(path, body);
        }

        @Override
        public MockResponse dispatch(RecordedRequest request) {
            requests.add(request);
            byte[] body = bodies.get(request.getPath());
            if (body == null) {
                return new MockResponse().setResponseCode(404);
            }
            MockResponse response = new MockResponse();
            if (acceptRanges) {
                response.setHeader("Accept-Ranges", "bytes");
            }
            String range = request.getHeader("Range");
            Matcher m = range == null ? null : RANGE.matcher(range);
            if (m != null && m.matches() && honourRange) {
                int start = Integer.parseInt(m.group(1));
                int end = Math.min(Integer.parseInt(m.group(2)), body.length - 1);
                return shape(request, response.setResponseCode(206)
                        .setHeader("Content-Range", "bytes " + start + "-" + end + "/" + body.length)
                        .setBody(new Buffer().write(body, start, end - start + 1)));
            }
            return shape(request, response.setResponseCode(200).setBody(new Buffer().write(body)));
        }

        /** Lets a test slow down or break a response. */
        MockResponse shape(RecordedRequest request, MockResponse response) {
            return response;
        }

        List<String> ranges() {
            List<String> out = new ArrayList<>();
            for (RecordedRequest r : requests) {
                out.add(r.getHeader("Range"));
            }
            return out;
        }
    }

    /** Records every status change; await waits, bounded, for the next one of a status. */
    static class Recorder implements DownloadListener {
        final List<DownloadStatus> statuses = new CopyOnWriteArrayList<>();
        final Map<DownloadStatus, DownloadTaskInfo> last = new HashMap<>();
        private final Map<DownloadStatus, CountDownLatch> latches = new HashMap<>();

        @Override
        public void onDownloadStatusChanged(DownloadStatus status, DownloadTaskInfo taskInfo) {
            statuses.add(status);
            synchronized (this) {
                last.put(status, taskInfo);
                latch(status).countDown();
            }
        }

        private synchronized CountDownLatch latch(DownloadStatus status) {
            CountDownLatch latch = latches.get(status);
            if (latch == null) {
                latch = new CountDownLatch(1);
                latches.put(status, latch);
            }
            return latch;
        }

        /** Forgets earlier occurrences, so the next await waits for a new one. */
        synchronized void expect(DownloadStatus status) {
            latches.put(status, new CountDownLatch(1));
        }

        DownloadTaskInfo await(DownloadStatus status) throws InterruptedException {
            assertTrue("no " + status + " within 20 s; saw " + statuses, latch(status).await(20, TimeUnit.SECONDS));
            synchronized (this) {
                return last.get(status);
            }
        }
    }
}
