package com.belmeno.tgpatask;

import android.app.Application;

import com.belmeno.tgpatask.transceivertool.util.FileUtil;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** syslog, log and log_v2 tasks zip what they collect and PUT it to the task's upload host. */
@RunWith(RobolectricTestRunner.class)
public class TransceiverLogUploadTest {
    private TgpaFixture fx;
    private final Application app = RuntimeEnvironment.getApplication();
    private final TransceiverManager manager = TransceiverManager.getInstance();
    private File logs;

    @Before
    public void setUp() throws Exception {
        fx = new TgpaFixture();
        TgpaFixture.writeCachedControl(app, TgpaFixture.cloudCtrl("", "", -1));
        manager.setTaskConfig(fx.taskConfig());
        manager.init("user-1", fx.host(), app);
        logs = new File(FileUtil.getExFileDir(app), "logs");
        logs.mkdirs();
        Files.write(new File(logs, "game.log").toPath(), "game started\n".getBytes(StandardCharsets.UTF_8));
        Files.write(new File(logs, "net.log").toPath(), "net up\n".getBytes(StandardCharsets.UTF_8));
    }

    @After
    public void tearDown() throws Exception {
        fx.close();
    }

    private void tasks(String... msgs) {
        StringBuilder list = new StringBuilder();
        for (int i = 0; i < msgs.length; i++) {
            list.append(i == 0 ? "" : ",").append("{\"id\":").append(i + 1).append(',').append(msgs[i]).append('}');
        }
        fx.json("enq/probe_server", "{\"code\":0,\"task\":[" + list + "]}");
    }

    private String upload(String destName, String auth) {
        fx.routes.put(destName, r -> new MockResponse());
        return "\"url\":\"" + fx.cosHost() + "\",\"destName\":\"" + destName + "\",\"authCode\":\"" + auth + "\",\"method\":\"cos-put\"";
    }

    private static List<String> zipEntries(RecordedRequest put) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(put.getBody().readByteArray()))) {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
                names.add(entry.getName());
            }
        }
        names.sort(null);
        return names;
    }

    @Test
    public void logTasksZipAndPutTheirFiles() throws Exception {
        tasks("\"name\":\"log\",\"msg\":{\"type\":\"log\",\"logPath\":\"logs/game.log\",\"authCodes\":\";;a\"," + upload("one.zip", "auth-one") + "}",
                "\"name\":\"log_v2\",\"msg\":{\"type\":\"log\",\"logPath\":\"logs\",\"authCodes\":\";;auth-v2\"," + upload("two.zip", "unused") + "}",
                "\"name\":\"syslog\",\"msg\":{\"type\":\"syslog\",\"duration\":\"1\"," + upload("sys.zip", "auth-sys") + "}");
        // log_v2 hands its files to a sub task that uploads them as <destName>_1 with the first auth code
        fx.routes.put("two.zip_1", r -> new MockResponse());
        manager.start();

        TgpaFixture.await("three uploads", () -> fx.requestsTo("one.zip").size() + fx.requestsTo("two.zip_1").size()
                + fx.requestsTo("sys.zip").size() == 3);
        RecordedRequest one = fx.requestsTo("one.zip").get(0);
        assertEquals("PUT", one.getMethod());
        assertEquals("auth-one", one.getHeader("Authorization"));
        assertEquals("[game.log]", zipEntries(one).toString());

        RecordedRequest two = fx.requestsTo("two.zip_1").get(0);
        assertEquals("auth-v2", two.getHeader("Authorization"));
        assertEquals("[game.log, net.log]", zipEntries(two).toString());

        RecordedRequest sys = fx.requestsTo("sys.zip").get(0);
        assertEquals("auth-sys", sys.getHeader("Authorization"));
        assertEquals("[logcat_base.log]", zipEntries(sys).toString());
        TgpaFixture.await("syslog report", () -> TgpaFixture.reported("ENQ_syslog").size() == 2);
        assertTrue(TgpaFixture.reported("ENQ_syslog").get(1).contains("threads_result=base:failed;"));
        assertFalse(new File(FileUtil.getExFileDir(app), "ENQSDK/zipfiles/one.zip").exists());
    }

    @Test
    public void syslogWithAnUnknownLogTypeReportsABadRequest() throws Exception {
        // an unknown type_filter is reported as a bad request, not as a collector start timeout
        tasks("\"name\":\"syslog\",\"msg\":{\"type\":\"syslog\",\"duration\":\"1\",\"type_filter\":\"nosuch:\"," + upload("sys.zip", "a") + "}");

        manager.start();

        TgpaFixture.await("syslog report", () -> TgpaFixture.reported("ENQ_syslog").size() == 1);
        String report = TgpaFixture.reported("ENQ_syslog").get(0);
        assertTrue(report, report.contains("event_code=102"));
        assertTrue(fx.requestsTo("sys.zip").isEmpty());
    }

    @Test
    public void uploadHostsOutsideTheCosDomainAreRefused() throws Exception {
        tasks("\"name\":\"log\",\"msg\":{\"type\":\"log\",\"logPath\":\"logs/game.log\",\"authCodes\":\";;a\",\"url\":\"" + fx.host()
                + "\",\"destName\":\"one.zip\",\"authCode\":\"a\",\"method\":\"cos-put\"}",
                "\"name\":\"log\",\"msg\":{\"type\":\"log\",\"logPath\":\"logs/game.log\",\"authCodes\":\";;a\"," + upload("dflt.zip", "a").replace(",\"method\":\"cos-put\"", "") + "}");

        manager.start();

        TgpaFixture.await("two log reports", () -> TgpaFixture.reported("ENQ_log").size() == 2);
        assertTrue(TgpaFixture.reported("ENQ_log").get(0).contains("event_code=101"));
        // tdm-binary, the default method, needs the data report SDK's id, which only its native side gives
        assertTrue(TgpaFixture.reported("ENQ_log").get(1).contains("event_code=807"));
        assertTrue(fx.requestsTo("one.zip").isEmpty());
    }
}
