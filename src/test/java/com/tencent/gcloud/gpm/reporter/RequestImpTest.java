package com.tencent.gcloud.gpm.reporter;

import static com.tencent.gcloud.gpm.GpmTestSupport.APP_ID;
import static com.tencent.gcloud.gpm.GpmTestSupport.drain;
import static com.tencent.gcloud.gpm.GpmTestSupport.field;
import static com.tencent.gcloud.gpm.GpmTestSupport.server;
import static com.tencent.gcloud.gpm.GpmTestSupport.startApm;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.tencent.gcloud.gpm.portal.GPMAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class RequestImpTest {
    private Context mReportContext;

    @Before
    public void setUp() throws Exception {
        startApm(new GPMAgent(), RuntimeEnvironment.getApplication());
        drain();
        // The request layer is created once per process and keeps the context it was given.
        mReportContext = field(field(RequestImp.class, "instance"), "mContext");
    }

    private File writeReport(String name, byte[] data) throws Exception {
        try (FileOutputStream out = mReportContext.openFileOutput(name, Context.MODE_PRIVATE)) {
            out.write(data);
        }
        return mReportContext.getFileStreamPath(name);
    }

    @Test
    public void reportPostsTheFileWithHeaders() throws Exception {
        File report = writeReport("perfsight_report", "perf-frames".getBytes("UTF-8"));
        server().enqueue(new MockResponse().setBody("ok"));

        assertTrue(RequestImp.reportByPerfSight());

        RecordedRequest request = server().takeRequest(5, TimeUnit.SECONDS);
        assertEquals("POST", request.getMethod());
        assertEquals("/apmApi/android/perf", request.getPath());
        assertEquals(APP_ID, request.getHeader("appId"));
        assertEquals("APM_HN", request.getHeader("userId"));
        assertEquals("0", request.getHeader("platformId"));
        assertEquals("833", request.getHeader("sdkVersion"));
        assertEquals("perf-frames", request.getBody().readUtf8());
        assertFalse("the payload is removed after sending", report.exists());
    }

    @Test
    public void oneRedirectIsFollowed() throws Exception {
        // a redirect is followed to its Location, once
        writeReport("perfsight_report", "perf-frames".getBytes("UTF-8"));
        server().enqueue(new MockResponse().setResponseCode(302).setHeader("Location", server().url("/moved")));
        server().enqueue(new MockResponse().setBody("ok"));

        assertTrue(RequestImp.reportByPerfSight());

        assertEquals("/apmApi/android/perf", server().takeRequest(5, TimeUnit.SECONDS).getPath());
        RecordedRequest moved = server().takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/moved", moved.getPath());
        assertEquals("perf-frames", moved.getBody().readUtf8());
    }

    @Test
    public void serverErrorsAreRetriedThenGiveUp() throws Exception {
        File report = writeReport("perfsight_file_report", new byte[]{1, 2, 3});
        for (int i = 0; i < 5; i++) {
            server().enqueue(new MockResponse().setResponseCode(500));
        }

        assertFalse(RequestImp.uploadFileByPerfSight());

        for (int i = 0; i < 5; i++) {
            RecordedRequest request = server().takeRequest(5, TimeUnit.SECONDS);
            assertEquals("/apmApi/android/file", request.getPath());
        }
        assertNull("five tries, no more", server().takeRequest(200, TimeUnit.MILLISECONDS));
        assertFalse(report.exists());
        // a missing payload sends nothing
        assertFalse(RequestImp.reportByPerfSight());
    }

    @Test
    public void networkingReplyQueuesUploadsAndKeepsControlData() throws Exception {
        String reply = "{\"strategyMap\":{\"fileName_7\":\"trace.log\",\"recordId_7\":\"rec7\",\"fps_cycle\":\"3\"},"
                + "\"flushTime\":1700000000}";
        server().enqueue(new MockResponse().setBody(reply));

        RequestImp.reportNetWorkByPerfSight(false);

        RecordedRequest request = server().takeRequest(5, TimeUnit.SECONDS);
        assertEquals("/apmApi/android/networking", request.getPath());
        assertArrayEquals(new byte[]{0}, request.getBody().readByteArray());
        assertTrue(Arrays.asList(RequestImp.GetUploadFileName()).containsAll(Arrays.asList("rec7", "trace.log")));
        File stored = mReportContext.getFileStreamPath("apm_standalone_cc_http");
        assertNotNull(stored);
        assertEquals(reply, new String(java.nio.file.Files.readAllBytes(stored.toPath()), "UTF-8"));

        // keys after flushTime are read too
        server().enqueue(new MockResponse().setBody("{\"flushTime\":1700000000,\"strategyMap\":{\"fileName_8\":\"late.log\",\"recordId_8\":\"rec8\"}}"));
        RequestImp.reportNetWorkByPerfSight(false);
        assertEquals("/apmApi/android/networking", server().takeRequest(5, TimeUnit.SECONDS).getPath());
        assertTrue(Arrays.asList(RequestImp.GetUploadFileName()).containsAll(Arrays.asList("rec8", "late.log")));
    }
}
