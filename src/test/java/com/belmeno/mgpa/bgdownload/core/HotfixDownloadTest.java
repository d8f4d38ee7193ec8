package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.CtrlRole;
import com.belmeno.mgpa.bgdownload.EndReason;
import com.belmeno.mgpa.bgdownload.IBgPreDownloadCallback;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;

import java.io.File;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Hotfix download: BgPreDownloadManager.startHotfix as the game calls it. */
@RunWith(RobolectricTestRunner.class)
public class HotfixDownloadTest {
    private MgpaFixture fx;
    private File downloads;
    private final List<Integer> progress = new CopyOnWriteArrayList<>();
    private final List<String> infos = new CopyOnWriteArrayList<>();

    @Before
    public void setUp() throws Exception {
        fx = new MgpaFixture();
        downloads = new File(fx.app.getFilesDir(), "hotfix");
        BgPreDownloadManager.getInstance().init(new PreDownloadConfig(false, downloads.getPath(), 0, "", CtrlRole.GAME, false));
        BgPreDownloadManager.getInstance().setBgPreDownloadCallback(new IBgPreDownloadCallback() {
            @Override
            public void notifyCurrentBgDownloadInfo(String json) {
                infos.add(json);
            }

            @Override
            public void onTotalProgressChange(int p) {
                progress.add(p);
            }

            @Override
            public void reportInGamePreDownload(HashMap<String, String> map) {
            }
        });
    }

    @After
    public void tearDown() throws Exception {
        fx.shutdown();
    }

    private PreDownloadJob job() {
        return CommonDownloadFunction.getInstance().job;
    }

    @Test
    public void hotfixIsFetchedCheckedAndMovedUnderTheFilesDir() throws Exception {
        byte[] patch = new byte[50_000];
        new Random(3).nextBytes(patch);
        fx.job("task_download", true, 0, fx.file("patch.bin", patch, null, "Hotfix/lua"));

        File moved = new File(fx.app.getExternalFilesDir(null), "Hotfix/lua/patch.bin");
        assertTrue("the game's hotfix folder", moved.getParentFile().mkdirs());
        BgPreDownloadManager.getInstance().startHotfix("SG");
        MgpaFixture.eventually(moved::isFile);
        assertArrayEquals(patch, Files.readAllBytes(moved.toPath()));
        assertFalse(new File(downloads, "patch.bin").exists());
        assertTrue("the country is the task id", fx.request("/predownload/task_download").getBody().readUtf8()
                .contains("task_id=SG"));
        MgpaFixture.eventually(() -> progress.contains(100) && !infos.isEmpty());
        assertEquals(PreDownloadPkg.DownloadStatus.COMPLETE, job().getPkgByFileName("patch.bin").getStatus());
    }

    @Test
    public void climbingPathBadMd5AndChecksStopTheHotfix() throws Exception {
        byte[] patch = new byte[20_000];
        fx.job("task_download", true, 0, fx.file("up.bin", patch, null, "../../up"),
                fx.file("bad.bin", patch, "00000000000000000000000000000000", "Hotfix"));
        BgPreDownloadManager.getInstance().startHotfix("SG");
        // bad.bin is COMPLETE for a moment after its download, until its MD5 is checked
        MgpaFixture.eventually(() -> !job().hasUnfinishedPkg() && job().getPkgByFileName("bad.bin") != null
                && job().getPkgByFileName("bad.bin").getStatus() == PreDownloadPkg.DownloadStatus.FAILED);
        assertTrue("a destination out of the files dir is refused; the file stays", new File(downloads, "up.bin").isFile());
        assertFalse(new File(fx.app.getExternalFilesDir(null), "../../up/up.bin").exists());
        assertEquals(PreDownloadPkg.DownloadStatus.FAILED, job().getPkgByFileName("bad.bin").getStatus());
        assertFalse(new File(downloads, "bad.bin").exists());

        fx.freeSpace(10_000);
        fx.job("task_download", true, 0, fx.file("big.bin", new byte[20_000], null, "Hotfix"));
        BgPreDownloadManager.getInstance().startHotfix("SG");
        MgpaFixture.eventually(() -> job().getEndReason() == EndReason.NO_SPACE);

        fx.freeSpace(1L << 30);
        fx.network(-1);
        BgPreDownloadManager.getInstance().startHotfix("SG");
        MgpaFixture.eventually(() -> job().getEndReason() == EndReason.INCORRECT_NETWORK);

        fx.network(android.net.ConnectivityManager.TYPE_WIFI);
        BgPreDownloadManager.mConfig.setCtrlRole(CtrlRole.NONE);
        BgPreDownloadManager.getInstance().startHotfix("SG");
        MgpaFixture.eventually(() -> job().getPkgByFileName("big.bin") != null);
        Thread.sleep(500);
        assertEquals("no downloader without a role", PreDownloadPkg.DownloadStatus.CREATED,
                job().getPkgByFileName("big.bin").getStatus());
    }
}
