package com.tencent.tkd.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.net.ConnectivityManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The downloader's jobs, entered as its caller (mgpa's pre-download) enters them. */
@RunWith(RobolectricTestRunner.class)
public class TkdDownloadJobsTest extends TkdTestSupport {

    @Test
    public void startDownloadStreamsToTempFileThenRenamesAndRecordsTheTask() throws Exception {
        byte[] body = randomBytes(150_000);
        files.put("/pkg/game.obb", body);
        final boolean[] tempSeen = new boolean[1];
        ITkdDownloader d = newDownloader();
        d.addDownloadListener((status, info) -> {
            if (status == DownloadStatus.PROGRESS) {
                String[] names = downloadDir().list();
                tempSeen[0] |= names != null && Arrays.stream(names).anyMatch(n -> n.endsWith(".tkddtmp"));
            }
        });

        assertEquals(0, d.startDownload(url("/pkg/game.obb")));
        DownloadTaskInfo done = recorder.await(DownloadStatus.COMPLETE);

        assertEquals(Arrays.asList(DownloadStatus.CREATE, DownloadStatus.START),
                recorder.statuses.subList(0, 2));
        assertTrue(recorder.statuses.contains(DownloadStatus.PROGRESS));
        assertEquals(DownloadStatus.COMPLETE, recorder.statuses.get(recorder.statuses.size() - 1));
        assertTrue("bytes were streamed into the temporary file", tempSeen[0]);
        assertEquals("game.obb", done.fileName);
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "game.obb").toPath()));
        assertEquals(Arrays.asList("game.obb"), Arrays.asList(downloadDir().list()));

        DownloadTaskInfo row = d.getDownload(url("/pkg/game.obb"));
        assertEquals(DownloadStatus.COMPLETE, row.downloadStatus);
        assertEquals(body.length, row.downloadedSize);
        assertEquals(body.length, row.fileSize);
        assertEquals(100, row.progress);
        assertEquals(downloadDir().getAbsolutePath(), row.folderPath);
    }

    @Test
    public void notFoundAndBrokenConnectionEndInFailedWithTheirCodes() throws Exception {
        ITkdDownloader d = newDownloader();
        assertEquals(0, d.startDownload(url("/missing.bin")));
        assertEquals(404, recorder.await(DownloadStatus.FAILED).errorDetail.errCode);
        assertEquals(404, d.getDownload(url("/missing.bin")).errorDetail.errCode);

        // A server that cannot resume breaks the body half way: retrying cannot continue it.
        files.put("/broken.bin", randomBytes(200_000));
        files.acceptRanges = false;
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).setSocketPolicy(SocketPolicy.DISCONNECT_DURING_RESPONSE_BODY);
            }
        });
        recorder.expect(DownloadStatus.FAILED);
        assertEquals(0, d.startDownload(url("/broken.bin")));
        DownloadTaskInfo failed = recorder.await(DownloadStatus.FAILED);
        assertEquals(DownloadErrorCode.ERR_NON_RESUME_SKIP, failed.errorDetail.errCode);
        assertEquals(DownloadStatus.FAILED, d.getDownload(url("/broken.bin")).downloadStatus);
    }

    @Test
    public void badArgumentsGetTheStartCallsErrorReturn() throws Exception {
        ITkdDownloader d = newDownloader();
        assertEquals(DownloadErrorCode.ERR_ARGUMENT_IS_ILLEGAL, d.startDownload((DownloadInfo) null));
        assertEquals(DownloadErrorCode.ERR_URL_IS_EMPTY, d.startDownload(""));
        assertEquals(DownloadErrorCode.ERR_URL_IS_ILLEGAL, d.startDownload("ftp://127.0.0.1/a.bin"));
        assertEquals(DownloadErrorCode.ERR_URL_IS_ILLEGAL,
                d.startDownload(new DownloadInfo.Builder("file:///sdcard/a.bin").build()));
        setNetwork(-1, false);
        assertEquals(DownloadErrorCode.ERR_NO_NETWORK, d.startDownload(url("/a.bin")));
        assertTrue(d.getAllDownloadList().isEmpty());
    }

    @Test
    public void pauseThenStartContinuesWithARangeForTheRest() throws Exception {
        byte[] body = randomBytes(1_000_000);
        files.put("/big.bin", body);
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(64 * 1024, 50, TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader();
        DownloadListener pauser = (status, info) -> {
            if (status == DownloadStatus.PROGRESS && info.downloadedSize > 0) {
                d.pauseDownload(info.url);
            }
        };
        d.addDownloadListener(pauser);
        assertEquals(0, d.startDownload(url("/big.bin")));
        DownloadTaskInfo paused = recorder.await(DownloadStatus.PAUSE);
        assertEquals(PauseReason.MANUAL, paused.pauseReason);
        long written = d.getDownload(url("/big.bin")).downloadedSize;
        assertTrue("paused part way, at " + written, written > 0 && written < body.length);

        d.removeDownloadListener(pauser);
        server.setDispatcher(files);
        assertEquals(0, d.startDownload(url("/big.bin")));
        recorder.await(DownloadStatus.COMPLETE);

        assertEquals(Arrays.asList(null, "bytes=" + written + "-" + (body.length - 1)), files.ranges());
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "big.bin").toPath()));
    }

    @Test
    public void deleteRemovesTheTaskAndItsFile() throws Exception {
        files.put("/slow.bin", randomBytes(500_000));
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(32 * 1024, 100, TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader();
        String folder = new File(app.getCacheDir(), "pre").getAbsolutePath();
        assertEquals(0, d.startDownload(new DownloadInfo.Builder(url("/slow.bin"))
                .fileName("slow.bin").folderPath(folder).build()));
        recorder.await(DownloadStatus.PROGRESS);
        File temp = new File(folder, ".slow.bin.tkddtmp");
        assertTrue(temp.exists());

        d.deleteDownload(url("/slow.bin"));
        recorder.await(DownloadStatus.DELETE);

        // The scheduler removes the row and the file right after it announces DELETE.
        eventually(() -> d.getDownload(url("/slow.bin")) == null && !temp.exists());
        assertFalse(new File(folder, "slow.bin").exists());
    }

    @Test
    public void onMobileWithMobileOffATaskPausesForNoNetworkAndWifiResumesIt() throws Exception {
        byte[] body = randomBytes(80_000);
        files.put("/patch.zip", body);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        ITkdDownloader d = newDownloader();

        assertEquals(0, d.startDownload(new DownloadInfo.Builder(url("/patch.zip")).mobileCanDownload(false).build()));
        DownloadTaskInfo paused = recorder.await(DownloadStatus.PAUSE);
        assertEquals(PauseReason.NO_NETWORK, paused.pauseReason);
        assertEquals(0, server.getRequestCount());

        setNetwork(ConnectivityManager.TYPE_WIFI, true);
        recorder.await(DownloadStatus.COMPLETE);
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "patch.zip").toPath()));
    }

    @Test
    public void unfinishedTasksInTheDatabaseAreRecoveredByANewDownloader() throws Exception {
        byte[] body = randomBytes(70_000);
        files.put("/later.bin", body);
        setNetwork(ConnectivityManager.TYPE_MOBILE, false);
        newDownloader().startDownload(url("/later.bin"));
        assertEquals(PauseReason.NO_NETWORK, recorder.await(DownloadStatus.PAUSE).pauseReason);

        // The process comes back on Wi-Fi: nobody calls start again.
        setNetwork(ConnectivityManager.TYPE_WIFI, false);
        ITkdDownloader d = newDownloader();
        recorder.await(DownloadStatus.COMPLETE);

        assertEquals(DownloadStatus.COMPLETE, d.getDownload(url("/later.bin")).downloadStatus);
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "later.bin").toPath()));
    }
}
