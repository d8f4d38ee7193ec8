package com.belmeno.mgpa.bgdownload.core;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.bgdownload.PreDownloadConfig;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.tencent.tkd.downloader.DownloadListener;
import com.tencent.tkd.downloader.ITkdDownloader;
import com.tencent.tkd.downloader.TkdDownload;
import com.tencent.tkd.downloader.db.DownloadDatabase;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.security.MessageDigest;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okio.Buffer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

/**
 * A local cloud-config, task and file server on 127.0.0.1 (its URL stored as the "tgpa" domain),
 * the device's network and storage through Robolectric's shadows, and the pre-download singletons
 * brought back to their first state, since tests share one process.
 */
public final class MgpaFixture {
    public final Application app = RuntimeEnvironment.getApplication();
    public final MockWebServer server = new MockWebServer();
    public final Map<String, MockResponse> routes = new ConcurrentHashMap<>();
    public final List<RecordedRequest> requests = new CopyOnWriteArrayList<>();

    public MgpaFixture() throws Exception {
        reset();
        server.setDispatcher(new Dispatcher() {
            @Override
            public MockResponse dispatch(RecordedRequest request) {
                requests.add(request);
                MockResponse route = routes.get(request.getRequestUrl().encodedPath());
                return route == null ? new MockResponse().setResponseCode(404) : route;
            }
        });
        server.start(InetAddress.getByName("127.0.0.1"), 0);
        app.getSharedPreferences("tgpa", Context.MODE_PRIVATE).edit()
                .putString("domain", server.url("").toString().replaceAll("/$", "")).commit();
        network(ConnectivityManager.TYPE_WIFI);
        freeSpace(1L << 30);
    }

    /** The cloud config: the pre-download switch and the downloaders it names. */
    public void cloudConfig(boolean open, String... libs) {
        StringBuilder list = new StringBuilder();
        for (String lib : libs) {
            list.append(list.length() == 0 ? "" : ",").append('"').append(lib).append('"');
        }
        String data = "{\"switch\":{\"bgServicePreDownload\":" + open + "},\"config\":{\"bgServicePreDownloadConfig\":"
                + "{\"download_lib_list\":[" + list + "]}}}";
        routes.put("/cloudctrl/cloud_ctrl_v2", json("{\"ret\":0,\"data\":" + org.json.JSONObject.quote(data) + "}"));
    }

    /** The task server's job for this app (action sdk_download or task_download) with the given files. */
    public void job(String action, boolean isDownload, int retry, String... pkgs) {
        String body = "{\"ret\":0,\"data\":{\"" + app.getPackageName() + "\":{\"isDownload\":" + isDownload
                + ",\"maxSpeed\":0,\"retryIntervalTime\":" + retry + ",\"pkgList\":[" + String.join(",", pkgs) + "]}}}";
        routes.put("/predownload/" + action, json(body));
    }

    /** A file served at /files/NAME and its pkgList entry, with the given MD5 (null: the right one). */
    public String file(String name, byte[] content, String md5, String destDir) throws Exception {
        routes.put("/files/" + name, new MockResponse().setBody(new Buffer().write(content)));
        return "{\"name\":\"" + name + "\",\"url\":\"" + server.url("/files/" + name) + "\",\"fileName\":\"" + name
                + "\",\"size\":" + content.length + ",\"md5\":\"" + (md5 != null ? md5 : md5(content)) + "\""
                + (destDir == null ? "" : ",\"destDir\":\"" + destDir + "\"") + "}";
    }

    public static MockResponse json(String body) {
        return new MockResponse().setHeader("Content-Type", "application/json").setBody(body);
    }

    public static String md5(byte[] content) throws Exception {
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(content)));
    }

    /** The active network; a negative type means none. */
    public void network(int type) {
        NetworkInfo info = type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED);
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(info);
    }

    public void freeSpace(long bytes) {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), (int) (bytes / 4096), (int) (bytes / 4096),
                (int) (bytes / 4096));
    }

    public RecordedRequest request(String path) {
        for (RecordedRequest r : requests) {
            if (r.getRequestUrl().encodedPath().equals(path)) {
                return r;
            }
        }
        return null;
    }

    public void shutdown() throws Exception {
        server.shutdown();
    }

    /** Bounded wait for work on the background threads. */
    public static void eventually(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 15_000;
        while (!condition.getAsBoolean()) {
            assertTrue("condition not met within 15 s", System.currentTimeMillis() < deadline);
            Thread.sleep(20);
        }
    }

    /** First state of the process-wide pre-download objects, and a fresh downloader. */
    private void reset() throws Exception {
        AppUtil.init(app);
        BgPreDownloadManager.mConfig = PreDownloadConfig.createDefault();
        BgPreDownloadManager.getInstance().setDownloadCore(PreDownloadCoreImpl.getInstance());
        PdOutCallbackDispatcher.setCallback(null);
        for (Object core : new Object[]{PreDownloadCoreImpl.getInstance(), CommonDownloadFunction.getInstance()}) {
            for (Class<?> c = core.getClass(); c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    f.setAccessible(true);
                    if (f.getType() == ITkdDownloader.class) {
                        // the downloader's listeners outlive it: the last test's core would still hear
                        ITkdDownloader old = (ITkdDownloader) f.get(core);
                        if (old != null) {
                            old.removeDownloadListener((DownloadListener) core);
                        }
                        f.set(core, null);
                    } else if (f.getType() == PreDownloadJob.class) {
                        f.set(core, new PreDownloadJob());
                    }
                }
            }
        }
        PreDownloadCoreImpl.getInstance().jobListeners.clear();
        Field domain = DeviceEnv.class.getDeclaredField("domainCache");
        domain.setAccessible(true);
        domain.set(null, "");
        Method resetTkd = TkdDownload.class.getDeclaredMethod("resetForTest");
        resetTkd.setAccessible(true);
        resetTkd.invoke(null);
        Field db = DownloadDatabase.class.getDeclaredField("instance");
        db.setAccessible(true);
        db.set(null, null);
    }
}
