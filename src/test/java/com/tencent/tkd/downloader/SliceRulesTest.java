package com.tencent.tkd.downloader;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.tencent.tkd.downloader.db.DownloadDao;
import com.tencent.tkd.downloader.db.DownloadDatabase;
import com.tencent.tkd.downloader.range.ByteRange;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a file is cut into slices, fetched by Range and saved for a resume. */
@RunWith(RobolectricTestRunner.class)
public class SliceRulesTest extends TkdTestSupport {

    @Test
    public void aSliceWithOneByteLeftAfterAChunkFetchesThatByte() throws Exception {
        // The read buffer takes 64 KiB at a time, so this single slice ends one byte after a chunk.
        byte[] body = randomBytes(64 * 1024 + 1);
        files.put("/edge.bin", body);
        newDownloader().startDownload(url("/edge.bin"));
        recorder.await(DownloadStatus.COMPLETE);
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "edge.bin").toPath()));
    }

    @Test
    public void aSavedSliceWithOneByteLeftIsStillResumed() throws Exception {
        newDownloader();
        DownloadDao dao = DownloadDatabase.getInstance(app, null, null);
        dao.replaceSlices(7, Arrays.asList(new ByteRange(7, 0, 100, 100), new ByteRange(7, 1, 201, 200)));
        assertEquals(Collections.singletonList(new ByteRange(7, 0, 100, 100)), dao.getSlices(7));
    }

    @Test
    public void aLargeFileIsFetchedInParallelSlicesThatJoinByteExact() throws Exception {
        byte[] body = randomBytes(21 * 1024 * 1024);
        files.put("/large.pak", body);
        newDownloader().startDownload(url("/large.pak"));
        recorder.await(DownloadStatus.COMPLETE);

        // The detect request keeps the first slice; the second is asked for by Range.
        long firstEnd = (long) ((body.length + 1) / 2 * 1.01f);
        assertEquals(new HashSet<>(Arrays.asList(null, "bytes=" + (firstEnd + 1) + "-" + (body.length - 1))),
                new HashSet<>(files.ranges()));
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "large.pak").toPath()));
    }

    @Test
    public void singleSliceConfigFetchesALargeFileInOneRequest() throws Exception {
        byte[] body = randomBytes(21 * 1024 * 1024);
        files.put("/large.pak", body);
        newDownloader(new TkdDownloaderConfig.Builder().isSingleSlice(true).maxDownloadCountSameTime(1).build())
                .startDownload(url("/large.pak"));
        recorder.await(DownloadStatus.COMPLETE);
        assertEquals(1, files.requests.size());
        assertEquals(body.length, new File(downloadDir(), "large.pak").length());
    }

    @Test
    public void aResumedSliceAnsweredWithoutItsRangeFailsInsteadOfAskingAgain() throws Exception {
        byte[] body = randomBytes(300_000);
        files.put("/r.bin", body);
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(32 * 1024, 50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader();
        DownloadListener pauser = (status, info) -> {
            if (status == DownloadStatus.PROGRESS) {
                d.pauseDownload(info.url);
            }
        };
        d.addDownloadListener(pauser);
        d.startDownload(url("/r.bin"));
        recorder.await(DownloadStatus.PAUSE);

        d.removeDownloadListener(pauser);
        files.honourRange = false;
        server.setDispatcher(files);
        d.startDownload(url("/r.bin"));
        DownloadTaskInfo failed = recorder.await(DownloadStatus.FAILED);
        assertEquals(DownloadErrorCode.ERR_NOT_SUPPORT_RANGE, failed.errorDetail.errCode);
        assertEquals(2, files.requests.size());
        assertEquals(DownloadStatus.FAILED, d.getDownload(url("/r.bin")).downloadStatus);
    }

    @Test
    public void savedSlicesWhoseTempFileIsGoneStartOverFromTheFirstByte() throws Exception {
        byte[] body = randomBytes(400_000);
        files.put("/gone.bin", body);
        server.setDispatcher(new Served() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                return files.dispatch(request).throttleBody(32 * 1024, 50, java.util.concurrent.TimeUnit.MILLISECONDS);
            }
        });
        ITkdDownloader d = newDownloader();
        d.startDownload(url("/gone.bin"));
        recorder.await(DownloadStatus.PROGRESS);
        d.pauseDownload(url("/gone.bin"));
        recorder.await(DownloadStatus.PAUSE);
        File[] temps = downloadDir().listFiles((dir, name) -> name.endsWith(".tkddtmp"));
        assertEquals(1, temps.length);
        assertTrue(temps[0].delete());

        server.setDispatcher(files);
        d.startDownload(url("/gone.bin"));
        recorder.await(DownloadStatus.COMPLETE);
        assertEquals(Arrays.asList(null, null), files.ranges());
        assertArrayEquals(body, Files.readAllBytes(new File(downloadDir(), "gone.bin").toPath()));
    }
}
