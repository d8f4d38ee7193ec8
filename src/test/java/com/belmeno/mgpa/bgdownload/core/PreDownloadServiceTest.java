package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.strategy.DownloaderLibType;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.tgpa.bgdownload.IBgPreDownloadServer;
import com.belmeno.tgpa.bgdownload.IPreDownloadCallback;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.List;
import java.util.Random;

import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

/** The pre-download service as an outside app uses it: bind, register a callback, call the binder. */
@RunWith(RobolectricTestRunner.class)
public class PreDownloadServiceTest {
    private MgpaFixture fx;
    private ServiceController<PreDownloadService> service;
    private IBgPreDownloadServer server;
    private final Events events = new Events();

    /** Records the service's events as "key value". */
    static class Events extends IPreDownloadCallback.Stub {
        final List<String> list = new java.util.concurrent.CopyOnWriteArrayList<>();

        @Override
        public void onEvent(String key, String value) {
            list.add(key + " " + value);
        }

        String last(String key) {
            String found = null;
            for (String e : list) {
                if (e.startsWith(key + " ")) {
                    found = e.substring(key.length() + 1);
                }
            }
            return found;
        }
    }

    @Before
    public void setUp() throws Exception {
        fx = new MgpaFixture();
    }

    @After
    public void tearDown() throws Exception {
        fx.shutdown();
    }

    private void bind() throws Exception {
        service = Robolectric.buildService(PreDownloadService.class).create();
        IBinder binder = service.get().onBind(new Intent().putExtra("init_param", "rom"));
        // as another app sees it: no local object, so every call is parcelled through the Proxy
        server = IBgPreDownloadServer.Stub.asInterface(new Binder() {
            @Override
            public IInterface queryLocalInterface(String descriptor) {
                return null;
            }

            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return binder.transact(code, data, reply, flags);
            }
        });
        server.registerPreDownloadEventCallback(events);
        // the cloud config is fetched on the service's queue; the core follows it
        MgpaFixture.eventually(() -> fx.request("/cloudctrl/cloud_ctrl_v2") != null);
    }

    private String awaitEvent(String key) throws Exception {
        MgpaFixture.eventually(() -> {
            shadowOf(Looper.getMainLooper()).idle();
            return events.last(key) != null;
        });
        return events.last(key);
    }

    @Test
    public void startDownloadsTheTaskListThenCompletesAfterItsDelay() throws Exception {
        byte[] body = new byte[70_000];
        new Random(7).nextBytes(body);
        fx.cloudConfig(true, "own");
        fx.job("sdk_download", true, 0, fx.file("res1.pak", body, null, null));
        bind();
        assertEquals(1, server.getVersion());
        server.getPreDownloadFilesInfo();
        assertEquals("before any start the list is fetched for it", body.length,
                new JSONObject(awaitEvent("onFileInfo")).getLong("totalSize"));

        server.startPreDownload("{\"canDownloadMobile\":true}");
        JSONObject started = new JSONObject(awaitEvent("onStart"));
        assertEquals(1, started.getInt("needBgPreDownload"));
        assertEquals(body.length, started.getLong("totalSize"));

        File dir = new File(DeviceEnv.getPreDownloadDir());
        MgpaFixture.eventually(() -> new File(dir, "res1.pak").isFile()
                && PreDownloadCoreImpl.getInstance().getJobInfo().status.ordinal() == 6);
        assertTrue(java.util.Arrays.equals(body, Files.readAllBytes(new File(dir, "res1.pak").toPath())));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(19));
        assertEquals("the complete event waits 20 s", null, events.last("onComplete"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("1", new JSONObject(events.last("onComplete")).getString("state"));

        // the cloud request carries the device fields AES-encrypted under the process key
        RecordedRequest cloud = fx.request("/cloudctrl/cloud_ctrl_v2");
        String form = cloud.getBody().readUtf8();
        String data = java.net.URLDecoder.decode(form.replaceAll(".*encrypted_data=([^&]*).*", "$1"), "UTF-8");
        assertTrue(AESUtil.decryptFromBase64(data, DownloadReporter.aesKey).contains("pkg_name=" + fx.app.getPackageName()));
        assertTrue(fx.request("/predownload/sdk_download").getBody().readUtf8().contains(fx.app.getPackageName()));

        events.list.clear();
        server.getPreDownloadFilesInfo();
        JSONObject info = new JSONObject(awaitEvent("onFileInfo"));
        assertEquals(0, info.getInt("needBgPreDownload"));
        assertEquals("COMPLETE", info.getJSONArray("fileList").getJSONObject(0).getString("downloadStatus"));

        server.deletePreDownloadFiles(new String[]{"res1.pak"});
        MgpaFixture.eventually(() -> !new File(dir, "res1.pak").exists());
    }

    @Test
    public void pauseFromTheCallerAndTheCloseBroadcastStopTheDownload() throws Exception {
        byte[] body = new byte[400_000];
        fx.cloudConfig(true, "own");
        fx.job("sdk_download", true, 0, fx.file("slow.obb", body, null, null));
        fx.routes.get("/files/slow.obb").throttleBody(20_000, 100, java.util.concurrent.TimeUnit.MILLISECONDS);
        bind();

        server.startPreDownload("");
        awaitEvent("onStart");
        server.pausePreDownload();
        assertEquals("1", new JSONObject(awaitEvent("onPause")).getString("state"));

        events.list.clear();
        server.startPreDownload("");
        awaitEvent("onStart");
        fx.app.sendBroadcast(new Intent("intent.ACTION_CLOSE_PRE_DOWNLOAD").setPackage(fx.app.getPackageName()));
        assertEquals("a pause the caller did not ask for", "2", new JSONObject(awaitEvent("onPause")).getString("state"));
        assertEquals("clients are told to unbind a second later", null, events.last("onUnbind"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("", events.last("onUnbind"));
    }

    @Test
    public void emptyListBadFileAndNoNetworkEndWithTheirCodes() throws Exception {
        fx.cloudConfig(true, "own");
        fx.job("sdk_download", true, 0);
        bind();
        server.startPreDownload("{\"canDownloadMobile\":true}");
        assertEquals("2", new JSONObject(awaitEvent("onComplete")).getString("state"));

        fx.job("sdk_download", true, 0, fx.file("bad.pak", new byte[1000], "0123456789abcdef0123456789abcdef", null));
        server.startPreDownload("{\"canDownloadMobile\":true}");
        assertEquals("6", new JSONObject(awaitEvent("onFail")).getString("errorCode"));
        assertFalse("a file that fails its MD5 is deleted", new File(DeviceEnv.getPreDownloadDir(), "bad.pak").exists());

        events.list.clear();
        fx.network(-1);
        fx.job("sdk_download", true, 0, fx.file("late.pak", new byte[1000], null, null));
        server.startPreDownload("{\"canDownloadMobile\":false}");
        MgpaFixture.eventually(() -> PreDownloadCoreImpl.getInstance().getJobInfo().endReason
                == com.belmeno.mgpa.bgdownload.EndReason.INCORRECT_NETWORK);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(20));
        assertEquals("4", new JSONObject(events.last("onFail")).getString("errorCode"));
    }

    @Test
    public void engineCoresTheCloudConfigNamesEndWithoutTheirEngines() throws Exception {
        // a ciphered reply (AES under the process key) names the Dolphin engine
        fx.cloudConfig(true, "kog");
        String plain = fx.routes.get("/cloudctrl/cloud_ctrl_v2").getBody().readUtf8();
        fx.routes.put("/cloudctrl/cloud_ctrl_v2", new okhttp3.mockwebserver.MockResponse()
                .setBody(AESUtil.encryptToBase64(plain, DownloadReporter.aesKey)));
        bind();
        MgpaFixture.eventually(() -> BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.KOG);
        server.startPreDownload("");
        assertEquals("6", new JSONObject(awaitEvent("onFail")).getString("errorCode"));

        events.list.clear();
        fx.cloudConfig(false, "peace");
        bind();
        MgpaFixture.eventually(() -> BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.PEACE);
        server.startPreDownload("");
        assertEquals("switched off in the cloud", "5", new JSONObject(awaitEvent("onFail")).getString("errorCode"));

        events.list.clear();
        fx.cloudConfig(true, "gcloud");
        bind();
        MgpaFixture.eventually(() -> BgPreDownloadManager.getInstance().getChooseDownloader() == DownloaderLibType.GCLOUD);
        server.startPreDownload("");
        assertEquals("the engine does not load", "6", new JSONObject(awaitEvent("onFail")).getString("errorCode"));
    }

    @Test
    public void speedLimitKeepsTheLowestNonZeroOfCallerAndServer() throws Exception {
        fx.cloudConfig(true, "own");
        fx.job("sdk_download", true, 0);
        bind();
        server.startPreDownload("{\"limitedSpeed\":40}");
        awaitEvent("onComplete");
        assertEquals("a limit under 100 KB/s is raised to 100", 100, BgPreDownloadManager.mConfig.getLimitedSpeed());

        events.list.clear();
        server.startPreDownload("{\"limitedSpeed\":300}");
        awaitEvent("onComplete");
        assertEquals("two limits: the lower one", 100, BgPreDownloadManager.mConfig.getLimitedSpeed());

        events.list.clear();
        fx.routes.put("/predownload/sdk_download", MgpaFixture.json("{\"ret\":0,\"data\":{\"" + fx.app.getPackageName()
                + "\":{\"isDownload\":true,\"maxSpeed\":60,\"pkgList\":[]}}}"));
        server.startPreDownload("");
        awaitEvent("onComplete");
        assertEquals("the server's limit counts too", 60, BgPreDownloadManager.mConfig.getLimitedSpeed());
    }
}
