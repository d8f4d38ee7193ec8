package com.belmeno.tgpatask;

import android.app.Application;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** localTaskApi / localTaskTapd run the local task executors and answer through the callback. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverLocalTaskTest {
    private TgpaFixture fx;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager manager = TransceiverManager.getInstance();
    private final List<String> answers = new CopyOnWriteArrayList<>();
    private final VmpCallback callback = info -> {
        answers.add(info);
        return 0;
    };

    @Before
    public void setUp() throws Exception {
        fx = new TgpaFixture();
        TgpaFixture.writeCachedControl(app, TgpaFixture.cloudCtrl(",\"transceiverQos\":true", ",\"qos\":{\"qosType\":\"cmcc4G\"}", -1));
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private static String local(String cmd, String param) {
        return "{\"type\":\"localTask\",\"cmd\":\"" + cmd + "\",\"name\":\"t\",\"param\":{" + param + "}}";
    }

    /** The answer of a started task: {"localTaskApi":{code,msg,param,data,cmd}}. */
    private JSONObject answer() throws Exception {
        TgpaFixture.await("callback", () -> answers.size() == 1);
        return new JSONObject(answers.get(0)).getJSONObject("localTaskApi");
    }

    /** The answer of a task refused before it started, where localTaskApi is JSON text. */
    private JSONObject refusal() throws Exception {
        assertEquals(1, answers.size());
        return new JSONObject(new JSONObject(answers.get(0)).getString("localTaskApi"));
    }

    /** Starts the SDK again as a new process would, with this cached control config. */
    private void restartWith(String control) throws Exception {
        TgpaFixture.writeCachedControl(app, control);
        TgpaFixture.resetManager();
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
    }

    @Test
    public void logZipsTheFileAndPutsItWithTheFetchedToken() throws Exception {
        File log = new File(FileUtil.getExFileDir(app), "game.log");
        Files.write(log.toPath(), "local log\n".getBytes(StandardCharsets.UTF_8));
        fx.json("enq/getfiletoken", "{\"code\":0,\"errmsg\":\"\",\"data\":{\"authCodes\":\"auth-l\",\"cosHost\":\"" + fx.host() + "/up.zip\"}}");
        fx.routes.put("up.zip", r -> new MockResponse());

        manager.localTaskApi(local("log", "\"filename\":\"" + log.getPath() + "\""), callback);

        JSONObject res = answer();
        assertEquals(0, res.getInt("code"));
        assertEquals("log", res.getString("cmd"));
        JSONObject token = new JSONObject(fx.requestsTo("enq/getfiletoken").get(0).getBody().readUtf8()).getJSONObject("param");
        assertEquals(String.valueOf(log.length()), token.getString("filesize"));
        RecordedRequest put = fx.requestsTo("up.zip").get(0);
        assertEquals("auth-l", put.getHeader("Authorization"));
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(put.getBody().readByteArray()))) {
            assertEquals("game.log", zip.getNextEntry().getName());
        }
        // one report for the dispatch, one for the upload
        TgpaFixture.await("reports", () -> TgpaFixture.reported("ENQ_localTaskApi").size() == 2);
    }

    @Test
    public void logRefusesFilesOfOtherApps() throws Exception {
        manager.localTaskApi(local("log", "\"filename\":\"/data/data/other.app/secret\""), callback);
        assertEquals(306, refusal().getInt("code"));

        // a directory whose name only contains the package name is another app's
        answers.clear();
        manager.localTaskApi(local("log", "\"filename\":\"/data/data/" + app.getPackageName() + ".evil/secret\""), callback);
        assertEquals(306, refusal().getInt("code"));
        assertTrue(fx.requestsTo("enq/getfiletoken").isEmpty());
    }

    @Test
    public void udpEchoesAndReportsTheRoundTrips() throws Exception {
        manager.localTaskApi(local("udp", "\"host\":\"127.0.0.1\",\"port\":\"" + fx.udpEcho.getLocalPort()
                + "\",\"count\":\"3\",\"content\":\"hi-udp\""), callback);

        JSONObject res = answer();
        assertEquals(0, res.getInt("code"));
        JSONObject data = res.getJSONObject("data");
        assertEquals("3", data.getString("rece_pkg"));
        assertEquals("0", data.getString("pkg_loss_rate"));
        assertEquals("hi-udp hi-udp hi-udp ", data.getString("raw_response"));
    }

    @Test
    public void dnsWithoutAResolvableProbeNameAnswersWithAnError() throws Exception {
        manager.localTaskApi(local("dns", ""), callback);

        JSONObject res = answer();
        assertEquals(701, res.getInt("code"));
        assertTrue(res.getString("msg"), res.getString("msg").contains("UnknownHostException"));
        assertTrue(fx.requestsTo("enq/probe_redis").isEmpty());
    }

    @Test
    public void qosStopAnswersTheRegisteredCallback() throws Exception {
        manager.registerCallback(callback);

        manager.localTaskApi(local("qos", "\"ip\":\"127.0.0.1\"").replace("\"name\"", "\"action\":\"stop\",\"name\""));

        JSONObject res = answer();
        assertEquals("0", res.getString("code"));
        assertEquals("qos", res.getString("cmd"));
        assertFalse(res.getJSONObject("data").getBoolean("qosState"));
    }

    @Test
    public void qosStartRefusedByTheServerAnswersWithTheError() throws Exception {
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED));
        fx.json("enq/startQos", "{\"code\":1,\"msg\":\"refused\"}");
        manager.registerCallback(callback);

        manager.localTaskApi(local("qos", "\"ip\":\"127.0.0.1\"").replace("\"name\"", "\"action\":\"start\",\"name\""));

        assertEquals("208", answer().getString("code"));
    }

    @Test
    public void qosSwitchedOffRefusesQosDespiteItsConfig() throws Exception {
        // a qos config block does not turn on carrier QoS when its switch is off
        restartWith(TgpaFixture.cloudCtrl(",\"transceiverQos\":false", ",\"qos\":{\"qosType\":\"cmcc4G\"}", -1));
        manager.registerCallback(callback);

        manager.localTaskApi(local("qos", "\"ip\":\"127.0.0.1\"").replace("\"name\"", "\"action\":\"stop\",\"name\""));

        assertEquals(103, refusal().getInt("code"));
    }

    @Test
    public void tapdTemplateQueryThatFailsStillAnswersTheGame() throws Exception {
        // when the template server fails, the game still hears a failure with no templates
        manager.localTaskTapd(local("tapdtemp", "\"testerName\":\"t\""), callback);

        JSONObject res = answer();
        assertEquals("-1", res.getString("code"));
        assertEquals(0, res.getJSONArray("param").length());
        assertEquals(3, fx.requestsTo("task/query_tapd_template").size());
    }

    @Test
    public void pingMonitorRestartedWithinOnePeriodReportsAgain() throws Exception {
        // a latency monitor stopped and started again within one period runs and reports again
        restartWith(TgpaFixture.cloudCtrl(",\"transceiverLocalMonitor\":true", ",\"taskLocalMonitorConfig\":{\"func\":[\"ping\"]}", -1));
        String start = "{\"type\":\"localMonitor\",\"cmd\":\"ping\",\"action\":\"start\",\"param\":{\"freq\":\"1000\","
                + "\"size\":\"32\",\"ipList\":\"127.0.0.1:" + fx.udpEcho.getLocalPort() + "\"}}";
        String stop = start.replace("\"start\"", "\"stop\"");
        try {
            manager.localTaskApi(start, callback);
            manager.localTaskApi(stop, callback);
            manager.localTaskApi(start, callback);
            // the stopped reporter may send one last array; the restarted one keeps sending
            TgpaFixture.await("latency reports", () -> answers.size() >= 3);
        } finally {
            manager.localTaskApi(stop, callback);
        }
        assertTrue(answers.get(2), answers.get(2).matches("\\[-?\\d+\\]"));
    }

    @Test
    public void customPipePassesTheServerAnswerThrough() throws Exception {
        fx.json("enq/custompipe", "{\"message\":\"success\",\"isp\":\"loopback\"}");

        manager.localTaskTapd(local("customepipe", "\"cmdId\":\"0x02\""), callback);

        JSONObject res = answer();
        assertEquals(0, res.getInt("code"));
        assertEquals("loopback", new JSONObject(res.getJSONObject("data").getString("result")).getString("isp"));
        JSONObject sent = new JSONObject(fx.requestsTo("enq/custompipe").get(0).getBody().readUtf8());
        assertEquals("0x02", sent.getJSONObject("param").getString("cmdId"));
        assertEquals("user-1", sent.getString("open_id"));

        // before init the pipe refuses the ip query, and its caller still hears the error code
        answers.clear();
        TgpaFixture.resetManager();
        manager.queryIpInfo("127.0.0.1", callback);
        assertEquals(1, answers.size());
        assertEquals(504, new JSONObject(answers.get(0)).getInt("code"));
    }

    @Test
    public void unknownCommandsTypesAndTextTakeTheErrorPath() throws Exception {
        manager.localTaskApi(local("bogus", ""), callback);
        assertEquals(103, refusal().getInt("code"));

        answers.clear();
        manager.localTaskApi(local("udp", "").replace("localTask", "other"), callback);
        assertEquals(101, refusal().getInt("code"));

        answers.clear();
        manager.localTaskApi("not json", callback);
        assertEquals(101, refusal().getInt("code"));
    }
}
