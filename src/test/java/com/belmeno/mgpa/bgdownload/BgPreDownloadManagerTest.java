package com.belmeno.mgpa.bgdownload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.bgdownload.core.MgpaFixture;
import com.belmeno.mgpa.bgdownload.core.PreDownloadPkg;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The pre-download control API as the game drives it in its own process. */
@RunWith(RobolectricTestRunner.class)
public class BgPreDownloadManagerTest {
    private MgpaFixture fx;
    private final BgPreDownloadManager manager = BgPreDownloadManager.getInstance();
    private File dir;

    /** Records job statuses, file statuses and what reaches the game's callback. */
    static class Recorder implements IPreDownloadJobListener, IBgPreDownloadCallback {
        final List<PreDownloadJobStatus> jobs = new CopyOnWriteArrayList<>();
        final List<String> files = new CopyOnWriteArrayList<>();
        final List<Integer> progress = new CopyOnWriteArrayList<>();
        volatile PreDownloadJobInfo last;

        @Override
        public void onPreDownloadJobStatusChange(PreDownloadJobStatus status, PreDownloadJobInfo info) {
            last = info;
            jobs.add(status);
        }

        @Override
        public void onPreDownloadFileStatusChange(PreDownloadPkg.DownloadStatus status,
                                                  PreDownloadJobInfo.PreDownloadPkgInfo info) {
            files.add(info.fileName + ":" + status);
        }

        @Override
        public void notifyCurrentBgDownloadInfo(String json) {
        }

        @Override
        public void onTotalProgressChange(int p) {
            progress.add(p);
        }

        @Override
        public void reportInGamePreDownload(HashMap<String, String> map) {
        }
    }

    @Before
    public void setUp() throws Exception {
        fx = new MgpaFixture();
        dir = new File(fx.app.getFilesDir(), "predownload");
    }

    @After
    public void tearDown() throws Exception {
        fx.shutdown();
    }

    private PreDownloadConfig config(CtrlRole role, String path) {
        return new PreDownloadConfig(false, path, 0, "t0k", role, true);
    }

    @Test
    public void initKeepsTheConfigOfTheHighestRole() {
        assertTrue(manager.init(config(CtrlRole.ROM, dir.getPath())));
        assertTrue(dir.isDirectory());
        assertTrue(manager.init(config(CtrlRole.GAME, dir.getPath() + "/game")));
        assertFalse("rom ranks below game", manager.init(config(CtrlRole.ROM, dir.getPath())));
        assertFalse("tgpa ranks below game", manager.init(config(CtrlRole.MYSELF, dir.getPath())));
        assertFalse("no download folder", manager.init(config(CtrlRole.GAME, "")));
        assertEquals(dir.getPath() + "/game", BgPreDownloadManager.mConfig.getDownloadPath());
        assertEquals(CtrlRole.GAME, BgPreDownloadManager.mConfig.getCtrlRole());
    }

    @Test
    public void cleanAllBeforeInitResetsTheJobWithoutADownloader() {
        // clearing everything before init, when no downloader can exist yet, only resets the job
        manager.cleanPreDownloadFile(null);
        assertEquals(PreDownloadJobStatus.JOB_CREATE, manager.getTasks().status);
    }

    @Test
    public void fetchStartStopAndCleanReportWhatTheDownloadsDid() throws Exception {
        byte[] small = new byte[30_000];
        byte[] big = new byte[300_000];
        fx.job("sdk_download", true, 0, fx.file("a.pak", small, null, null), fx.file("b.pak", big, null, null));
        fx.routes.get("/files/b.pak").throttleBody(10_000, 100, TimeUnit.MILLISECONDS);
        Recorder rec = new Recorder();
        manager.registerDownloadStatusListener(rec);
        manager.setBgPreDownloadCallback(rec);
        assertTrue(manager.init(config(CtrlRole.GAME, dir.getPath())));

        manager.updateTask();
        MgpaFixture.eventually(() -> rec.jobs.contains(PreDownloadJobStatus.INFO_FETCH_END));
        assertEquals(PreDownloadJobStatus.INFO_FETCH_START, rec.jobs.get(0));
        JSONObject summary = new JSONObject(manager.queryTask(false));
        assertEquals(330_000, summary.getLong("totalSize"));
        assertEquals(1, summary.getInt("needBgPreDownload"));
        assertTrue("the token goes to the task server",
                fx.request("/predownload/sdk_download").getBody().readUtf8().contains("token=t0k"));

        manager.start();
        MgpaFixture.eventually(() -> rec.jobs.contains(PreDownloadJobStatus.DOWNLOAD_START)
                && rec.files.contains("b.pak:PROGRESS"));
        manager.stop();
        MgpaFixture.eventually(() -> rec.jobs.contains(PreDownloadJobStatus.DOWNLOAD_PAUSE));
        assertEquals(PreDownloadJobStatus.DOWNLOAD_PAUSE, manager.getTasks().status);
        assertTrue(rec.files.contains("b.pak:PAUSE"));
        assertTrue(rec.progress.contains(-1));

        manager.start();
        MgpaFixture.eventually(() -> rec.jobs.contains(PreDownloadJobStatus.FOLLOW_END));
        assertEquals(EndReason.DOWNLOAD_COMPLETE, rec.last.endReason);
        assertEquals(EndReason.DOWNLOAD_COMPLETE, manager.getTasks().endReason);
        assertEquals(330_000, manager.getDownloadedSize());
        assertEquals(Integer.valueOf(100), rec.progress.get(rec.progress.size() - 1));
        assertTrue(new File(dir, "a.pak").isFile() && new File(dir, "b.pak").isFile());

        manager.cleanPreDownloadFile(new String[]{"a.pak"});
        MgpaFixture.eventually(() -> !new File(dir, "a.pak").exists());
        JSONObject left = new JSONObject(manager.queryTask(false));
        assertEquals(1, left.getJSONArray("fileList").length());
        assertEquals("b.pak", left.getJSONArray("fileList").getJSONObject(0).getString("fileName"));
        manager.unregisterDownloadStatusListener(rec);
    }
}
