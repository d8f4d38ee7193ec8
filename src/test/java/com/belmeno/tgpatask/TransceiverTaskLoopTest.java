package com.belmeno.tgpatask;

import android.app.Application;

import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okio.Buffer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** start() runs the tasks probe_server hands out and reports each; stop() ends the loop. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverTaskLoopTest {
    private TgpaFixture fx;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager manager = TransceiverManager.getInstance();

    @Before
    public void setUp() throws Exception {
        fx = new TgpaFixture();
        TgpaFixture.writeCachedControl(app, TgpaFixture.cloudCtrl("", "", -1));
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private void tasks(String... tasks) {
        fx.json("enq/probe_server", "{\"code\":0,\"ip\":\"127.0.0.1\",\"task\":[" + String.join(",", tasks) + "]}");
    }

    private static String task(int id, String name, String msg) {
        return "{\"id\":" + id + ",\"name\":\"" + name + "\",\"msg\":{\"type\":\"" + name + "\"," + msg + "}}";
    }

    private static String only(String event) throws InterruptedException {
        TgpaFixture.await(event, () -> TgpaFixture.reported(event).size() > 0);
        return TgpaFixture.reported(event).get(0);
    }

    @Test
    public void probesRunAndAreReported() throws Exception {
        byte[] file = new byte[300];
        for (int i = 0; i < file.length; i++) {
            file[i] = (byte) i;
        }
        byte[] range = new byte[100];
        System.arraycopy(file, 100, range, 0, 100);
        fx.routes.put("file.bin", r -> new MockResponse().setResponseCode(206)
                .setHeader("Content-Range", "bytes 100-199/300").setBody(new Buffer().write(range)));
        tasks(task(1, "ping", "\"host\":\"127.0.0.1\",\"count\":\"3\""),
                task(2, "boce", "\"method\":\"UDP\",\"host\":\"127.0.0.1\",\"port\":\"" + fx.udpEcho.getLocalPort() + "\",\"count\":\"3\",\"content\":\"hello\""),
                task(3, "boce", "\"method\":\"TCP\",\"host\":\"127.0.0.1\",\"port\":\"" + fx.tcpEcho.getLocalPort() + "\",\"count\":\"2\""),
                task(4, "httpboce", "\"method\":\"get\",\"url\":\"https://" + fx.host() + "/file.bin\",\"md5\":\"" + CosSigUtil.md5(range)
                        + "\",\"rangeStart\":\"100\",\"rangeEnd\":\"199\",\"headInfo\":\"{\\\"X-Probe\\\":\\\"1\\\"}\""),
                task(5, "tracert", "\"host\":\"127.0.0.1\",\"count\":\"2\""));

        assertEquals(0, manager.start());

        String ping = only("ENQ_ping");
        assertTrue(ping, ping.contains("avg_rtt=0.4") && ping.contains("rece_pkg=3.0") && ping.contains("pkg_loss_rate=0.0")
                && ping.contains("raw_info=[0.30, 0.40, 0.50]") && ping.contains("event_code=0"));

        TgpaFixture.await("two boce", () -> TgpaFixture.reported("ENQ_boce").size() == 2);
        List<String> boce = TgpaFixture.reported("ENQ_boce");
        assertTrue(boce.get(0), boce.get(0).contains("protocol=UDP") && boce.get(0).contains("rece_pkg=3,"));
        assertTrue(boce.get(1), boce.get(1).contains("protocol=TCP") && boce.get(1).contains("rece_pkg=2,"));

        String http = only("ENQ_httpboce");
        assertTrue(http, http.contains("dst_httpcode=206") && http.contains("dst_md5=" + CosSigUtil.md5(range)));
        assertEquals("bytes=100-199", fx.requestsTo("file.bin").get(0).getHeader("Range"));
        assertEquals("1", fx.requestsTo("file.bin").get(0).getHeader("X-Probe"));

        String trace = only("ENQ_tracert");
        assertTrue(trace, trace.contains("trace_info=1 127.0.0.2 0.30 0.40;2 127.0.0.1 0.30 0.40;"));
    }

    @Test
    public void pingReportsTheLossOfALossyHost() throws Exception {
        // without an "errors" field, loss and received count come from the replies that came back
        tasks(task(1, "ping", "\"host\":\"127.0.0.3\",\"count\":\"4\""));

        manager.start();

        String ping = only("ENQ_ping");
        assertTrue(ping, ping.contains("pkg_loss_rate=25.0") && ping.contains("send_pkg=4.0") && ping.contains("rece_pkg=3.0"));
    }

    @Test
    public void rangeArrivingInSeveralReadsIsDigestedWhole() throws Exception {
        // a GET range body that arrives in several reads is digested over all its bytes
        byte[] range = new byte[200_000];
        new java.util.Random(7).nextBytes(range);
        fx.routes.put("big.bin", r -> new MockResponse().setResponseCode(206).setHeader("Content-Range", "bytes 0-199999/200000")
                .setBody(new Buffer().write(range)).throttleBody(4096, 5, TimeUnit.MILLISECONDS));
        tasks(task(1, "httpboce", "\"method\":\"get\",\"url\":\"https://" + fx.host() + "/big.bin\",\"md5\":\""
                + CosSigUtil.md5(range) + "\",\"rangeStart\":\"0\",\"rangeEnd\":\"199999\",\"headInfo\":\"{}\""));

        manager.start();

        String http = only("ENQ_httpboce");
        assertTrue(http, http.contains("dst_httpcode=206") && http.contains("dst_md5=" + CosSigUtil.md5(range)));
    }

    @Test
    public void whitelistAndReleasedFunctionsGateTheProbes() throws Exception {
        manager.setTaskConfig("{\"whitelist\":[\"*.example.test\"]}");
        tasks(task(1, "ping", "\"host\":\"127.0.0.1\""), task(2, "ping", "\"count\":\"3\""), task(3, "unknownprobe", "\"host\":\"127.0.0.1\""));

        manager.start();

        String ping = only("ENQ_ping");
        assertTrue(ping, ping.contains("event_code=903"));
        TgpaFixture.await("second ping", () -> TgpaFixture.reported("ENQ_ping").size() == 2);
        // the ping without host fails its parameter check and is reported without running
        assertTrue(TgpaFixture.reported("ENQ_ping").get(1).matches(".*event_code=(,|\\}).*"));
        assertTrue(TgpaFixture.reported("ENQ_sdk").get(0).contains("task_list=,1,2,3"));
    }

    @Test
    public void tasksBeyondTheFirstTenWaitInTheCacheForTheNextProcess() throws Exception {
        String control = TgpaFixture.cloudCtrl(",\"transceiverTaskCache\":true", ",\"taskCache\":{\"taskStorageTime\":600}", -1);
        TgpaFixture.writeCachedControl(app, control);
        TgpaFixture.resetManager();
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
        String[] pings = new String[11];
        for (int i = 0; i < pings.length; i++) {
            pings[i] = task(i + 1, "ping", "\"host\":\"127.0.0.1\"");
        }
        tasks(pings);

        manager.start();
        TgpaFixture.await("ten pings", () -> TgpaFixture.reported("ENQ_ping").size() == 10);
        TgpaFixture.awaitLoopEnd();

        TgpaFixture.resetManager();
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
        manager.start();
        TgpaFixture.await("cached ping", () -> TgpaFixture.reported("ENQ_ping").size() == 11);
        assertTrue(TgpaFixture.reported("ENQ_ping").get(10).contains("taskid=11,"));
        assertEquals(1, fx.requestsTo("enq/probe_server").size());
    }

    @Test
    public void stopEndsTheLoopBeforeTheNextTask() throws Exception {
        fx.routes.put("enq/probe_server", r -> new MockResponse().setBodyDelay(500, TimeUnit.MILLISECONDS)
                .setBody("{\"code\":0,\"task\":[" + task(1, "ping", "\"host\":\"127.0.0.1\"") + "]}"));

        manager.start();
        TgpaFixture.await("probe_server", () -> fx.requestsTo("enq/probe_server").size() == 1);
        assertEquals(0, manager.stop());

        only("ENQ_sdk");
        Thread.sleep(500);
        assertTrue(TgpaFixture.reported("ENQ_ping").isEmpty());
    }

    @Test
    public void signalsSwitchDebugLoggingAndReachTheGame() throws Exception {
        List<String> received = new ArrayList<>();
        manager.registerCallback(info -> {
            received.add(info);
            return 7;
        });
        File debugLog = new File(FileUtil.getExFileDir(app), "ENQSDK/vmpdebug.log");
        tasks(task(1, "signal", "\"signal\":\"D00QPGxYAdSXy67zRwv\""), task(2, "signal", "\"signal\":\"game-event\""));

        manager.start();
        TgpaFixture.await("two signals", () -> TgpaFixture.reported("ENQ_signal").size() == 2);
        assertEquals("[{\"signalpipe\":\"game-event\"}]", received.toString());
        assertTrue(TgpaFixture.reported("ENQ_signal").get(1).contains("signal_result=7"));
        assertTrue(debugLog.length() > 0);

        TgpaFixture.awaitLoopEnd();
        manager.lastQueryTaskCloudTime = 0;
        tasks(task(3, "signal", "\"signal\":\"D99QmaNDQhsfTUJMkWj\""));
        manager.start();
        TgpaFixture.await("third signal", () -> TgpaFixture.reported("ENQ_signal").size() == 3);
        assertFalse(debugLog.exists());
        assertEquals(1, received.size());
    }
}
