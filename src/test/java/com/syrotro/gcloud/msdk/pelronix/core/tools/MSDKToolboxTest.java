package com.syrotro.gcloud.msdk.pelronix.core.tools;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.util.Base64;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.proxy.MSDKCallbackProxy;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKFunction;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKHandleObject;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKObjectFunction;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKRealObject;
import com.syrotro.gcloud.msdk.pelronix.core.tools.FuncUtils.MSDKStaticFunction;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * The Java helpers the MSDK scripts call.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MSDKToolboxTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private Activity activity;
    private final List<String> sent = new ArrayList<>();

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).create().get();
        MSDKPlatform.setActivityCur(activity);
        MSDKPIXMessageUtils.setJsMessageHandler(sent::add);
    }

    @Test
    public void funcUtilsChainsCallsOnTheUiThreadAndOnANewThread() throws Exception {
        ArrayList<MSDKFunction> onUi = new ArrayList<>();
        onUi.add(new MSDKStaticFunction(MSDKPlatform.class.getName(), "getActivityCur", new ArrayList<>(), "game"));
        onUi.add(new MSDKObjectFunction(new MSDKHandleObject("game"), "setTitle",
                new ArrayList<>(Arrays.asList(new MSDKRealObject("java.lang.CharSequence", "Lobby"))), null));
        FuncUtils.runOnUiThread(onUi);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Lobby", activity.getTitle().toString());

        StringBuilder text = new StringBuilder();
        ArrayList<MSDKFunction> onThread = new ArrayList<>();
        onThread.add(new MSDKObjectFunction(new MSDKRealObject("java.lang.StringBuilder", text), "append",
                new ArrayList<>(Arrays.asList(new MSDKRealObject("int", 42))), "sb"));
        onThread.add(new MSDKObjectFunction(new MSDKHandleObject("sb"), "noSuchMethod", new ArrayList<>(), null));
        // An argument handle that was never stored skips that call only.
        onThread.add(new MSDKObjectFunction(new MSDKHandleObject("sb"), "append",
                new ArrayList<>(Arrays.asList(new MSDKHandleObject("never"))), null));
        onThread.add(new MSDKObjectFunction(new MSDKHandleObject("sb"), "append",
                new ArrayList<>(Arrays.asList(new MSDKRealObject("java.lang.String", "!"))), null));
        FuncUtils.runOnNewThread(onThread);
        for (int i = 0; i < 200 && text.length() < 3; i++) {
            Thread.sleep(10);
        }
        assertEquals("a missing method or argument is logged and the chain goes on", "42!", text.toString());
    }

    @Test
    public void msdkFileWritesBase64AndReadsItBack() {
        File file = new File(activity.getFilesDir(), "avatar.bin");
        byte[] data = {0, 1, 2, (byte) 0xff, 'M'};
        assertTrue(MSDKFile.writeFile(file.getPath(), Base64.encodeToString(data, Base64.DEFAULT)));
        assertArrayEquals(data, Base64.decode(MSDKFile.readFile(file.getPath()), Base64.DEFAULT));
        assertArrayEquals(data, MSDKFile.readFileWithReturnByte(file.getPath()));

        assertTrue(MSDKFile.writeFile(file.getPath(), "plain", false));
        assertEquals("plain", MSDKFile.readFile(file.getPath(), false));
        assertFalse("not Base64", MSDKFile.writeFile(file.getPath(), "A", true));
        assertEquals("", MSDKFile.readFile(new File(activity.getFilesDir(), "missing").getPath()));
    }

    @Test
    public void imageToolsSavesTheBitmapInTheFormatOfTheSuffix() throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(4, 3, Bitmap.Config.ARGB_8888);
        File png = new File(activity.getFilesDir(), "shot.png");
        File jpg = new File(activity.getFilesDir(), "shot.jpg");
        ImageTools.saveBitmap(bitmap, png.getPath());
        ImageTools.saveBitmap(bitmap, jpg.getPath());

        byte[] pngBytes = MSDKFile.readFileWithReturnByte(png.getPath());
        byte[] jpgBytes = MSDKFile.readFileWithReturnByte(jpg.getPath());
        assertEquals("PNG", new String(pngBytes, 1, 3, "US-ASCII"));
        assertEquals(0xd8ff, (jpgBytes[0] & 0xff) | (jpgBytes[1] & 0xff) << 8);
    }

    @Test
    public void iniReadsKeysCommentsAndDefaults() throws Exception {
        assertEquals("12", MSDKPIXINI.getValue("MSDK_GAME_ID", "0"));
        assertEquals(12, MSDKPIXINI.getGameID());
        assertTrue(MSDKPIXINI.isDebug());
        assertFalse("MSDK_PIX_FAAS_UPDATE = 0", MSDKPIXINI.isPixFaasUpdate());
        assertEquals("empty value", "none", MSDKPIXINI.getValue("MSDK_PIX_FAAS_HOST", "none"));
        assertEquals("comment line", "none", MSDKPIXINI.getValue("# MSDK configuration, read by MSDKPIXINI (key", "none"));
        assertEquals("missing key", "d", MSDKPIXINI.getValue("MSDK_NO_SUCH_KEY", "d"));
        MSDKPlatform.setActivityCur(null);
        Field cached = MSDKPlatform.class.getDeclaredField("mActivityCached");
        cached.setAccessible(true);
        cached.set(null, null);
        assertEquals("no activity", "0", MSDKPIXINI.getValue("MSDK_GAME_ID", "0"));
    }

    @Test
    public void logLevelsFollowTheDebugAndCloseSwitches() {
        ShadowLog.clear();
        MSDKLog.setIsDebug(false);
        MSDKLog.d("s1", "hidden debug");
        MSDKLog.i("s1", "hidden info");
        MSDKLog.w("s1", "shown warning");
        MSDKLog.setIsDebug(true);
        MSDKLog.d("s1", "shown debug");
        MSDKLog.setIsCloseLog(true);
        MSDKLog.e("s1", "closed error");

        List<String> logged = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("MSDKPIX")) {
            logged.add(item.msg.substring(item.msg.indexOf("] ") + 2));
        }
        assertEquals(Arrays.asList("shown warning", "shown debug"), logged);
    }

    public interface ShareListener {
        void onShareResult(int code, String channel);

        boolean isReady();
    }

    @Test
    public void callbackProxyHandsCallsToTheScriptsAndKeepsTheArguments() throws Exception {
        ShareListener listener = (ShareListener) MSDKCallbackProxy.newProxyInstance(ShareListener.class.getName(), "share-cb", "seq-7");

        listener.onShareResult(3, "WeChat");
        assertFalse("the scripts cannot answer, so the default comes back", listener.isReady());

        JSONObject first = new JSONObject(sent.get(0));
        assertEquals("seq-7", first.getString("seqID"));
        assertEquals("share-cb", first.getString("module"));
        assertEquals("onShareResult", new JSONObject(first.getString("data")).getString("methodName"));
        assertEquals(Arrays.asList(3, "WeChat"), MSDKCallbackProxy.getCallbackArgs("share-cb", "onShareResult"));
        assertEquals(new ArrayList<>(), MSDKCallbackProxy.getCallbackArgs("share-cb", "isReady"));
    }

    @Test
    public void httpGetHandsTheBodyToItsCallbackAndNothingForAFailingServer() throws Exception {
        try (MockWebServer server = new MockWebServer()) {
            server.enqueue(new MockResponse().setBody("notice list"));
            server.enqueue(new MockResponse().setResponseCode(503));

            assertEquals("notice list", new String(httpGet(server.url("/notice?id=3").toString()), "UTF-8"));
            assertNull("a failing server hands on null", httpGet(server.url("/down").toString()));
            assertEquals("/notice?id=3", server.takeRequest().getPath());
            assertEquals(2, server.getRequestCount());
        }
    }

    private static byte[] httpGet(String url) throws InterruptedException {
        final byte[][] body = new byte[1][];
        final CountDownLatch done = new CountDownLatch(1);
        IT.httpGet(url, new MSDKInnerCallback<byte[]>() {
            @Override
            public void onNotify(byte[] result) {
                body[0] = result;
                done.countDown();
            }

            @Override
            public void onResult(MSDKRet ret) {
                done.countDown();
            }
        });
        assertTrue("the callback was called", done.await(10, TimeUnit.SECONDS));
        return body[0];
    }

    @Test
    public void queryBitmapReportsADeadUrlOnce() throws Exception {
        // A refused download still ends the query with one report, without that path's entry.
        List<String> reports = new CopyOnWriteArrayList<>();
        CountDownLatch done = new CountDownLatch(1);
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> result) {
                reports.add("notify " + result.keySet());
                done.countDown();
            }

            @Override
            public void onResult(MSDKRet ret) {
                reports.add("result");
                done.countDown();
            }
        }, "http://127.0.0.1:1/x.png");
        assertTrue("queryBitmap reported", done.await(10, TimeUnit.SECONDS));
        assertEquals(Collections.singletonList("notify []"), reports);
    }

    @Test
    public void convertBase64ToImageReportsOnlyTheErrorForDataThatIsNoImage() throws Exception {
        // A failed save reports the error alone, not a success after it.
        List<String> outcomes = new CopyOnWriteArrayList<>();
        Thread[] worker = new Thread[1];
        CountDownLatch failed = new CountDownLatch(1);
        ImageTools.convertBase64ToImage(new ArrayList<>(Arrays.asList("AAAA")),
                new ArrayList<>(Arrays.asList(new File(activity.getFilesDir(), "bad.png").getPath())),
                new ArrayList<>(Arrays.asList("http://127.0.0.1/bad.png")), new ImageTools.IGetImagePathCallback() {
                    @Override
                    public void onSuccess(ArrayList<String> imgPath) {
                        outcomes.add("success " + imgPath);
                    }

                    @Override
                    public void onError(String errorMsg) {
                        worker[0] = Thread.currentThread();
                        outcomes.add("error");
                        failed.countDown();
                    }
                });
        assertTrue("onError was called", failed.await(10, TimeUnit.SECONDS));
        worker[0].join(10000);
        assertEquals(Collections.singletonList("error"), outcomes);
    }

    @Test
    public void httpDnsResolvesThroughTheResolver() {
        assertTrue(Arrays.asList(MSDKHttpDNS.resolve("seq-9", "localhost").split(";")).contains("127.0.0.1"));
    }
}
