package com.tencent.gcloud.gpm.standalonecc;

import static com.tencent.gcloud.gpm.GpmTestSupport.APP_ID;
import static com.tencent.gcloud.gpm.GpmTestSupport.drain;
import static com.tencent.gcloud.gpm.GpmTestSupport.server;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import com.tencent.gcloud.gpm.jni.ShadowGPMNativeHelper;
import com.tencent.gcloud.gpm.portal.GPMAgent;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowGPMNativeHelper.class)
public class CCFetcherTest {
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        drain();
        // the manifest setting the fetcher reads
        Bundle meta = new Bundle();
        meta.putString("PERFSIGHT.CC_URL", server().url("/cc").toString());
        shadowOf(mApp.getPackageManager()).getInternalMutablePackageInfo(mApp.getPackageName()).applicationInfo.metaData = meta;
        new GPMAgent().initContext(mApp, APP_ID, "ch", false, 3);
        ShadowGPMNativeHelper.remoteValues.clear();
    }

    private String stored(String name) throws Exception {
        return new String(Files.readAllBytes(mApp.getFileStreamPath(name).toPath()), "UTF-8");
    }

    @Test
    public void fetchesControlFileAndAppliesIt() throws Exception {
        String json = "[{\"priority\":1,\"gray\":10000,\"config\":{\"fps_cycle\":3}},"
                + "{\"priority\":0,\"model_whitelist\":[\"no-such-model\"],\"config\":{\"mem\":0}}]";
        server().enqueue(new MockResponse().setBody(json));

        new CCFetcher(mApp, APP_ID).run();

        RecordedRequest request = server().takeRequest(5, TimeUnit.SECONDS);
        assertEquals("GET", request.getMethod());
        assertEquals("/cc/" + APP_ID + "_new_json", request.getPath());
        assertEquals(json, stored("apm_standalone_cc"));

        new CC(new DeviceInfoHelper(mApp, "1.0")).initNativeCCStrategyByStandalone(mApp);
        assertEquals("a strategy for other models is skipped", Arrays.asList("fps_cycle 3"), ShadowGPMNativeHelper.remoteValues);
    }

    @Test
    public void badReplyKeepsTheCachedControlFile() throws Exception {
        String cached = "[{\"config\":{\"fps_cycle\":5}}]";
        try (java.io.FileOutputStream out = mApp.openFileOutput("apm_standalone_cc", 0)) {
            out.write(cached.getBytes("UTF-8"));
        }
        for (int i = 0; i < 5; i++) {
            server().enqueue(new MockResponse().setResponseCode(503));
        }

        new CCFetcher(mApp, APP_ID).run();

        for (int i = 0; i < 5; i++) {
            server().takeRequest(5, TimeUnit.SECONDS);
        }
        assertNull(server().takeRequest(100, TimeUnit.MILLISECONDS));
        assertEquals(cached, stored("apm_standalone_cc"));
    }

    @Test
    public void httpControlKeepsOnlyControlKeys() throws Exception {
        CCFetcher.storeStandaloneCC(mApp, "{\"strategyMap\":{\"fps_cycle\":\"4\",\"fileName_1\":\"a.log\",\"cpu\":\"x\"}}".getBytes("UTF-8"));

        new HTTPCC().initNativeCCStrategyByStandalone(mApp);

        List<String> posted = new ArrayList<>(ShadowGPMNativeHelper.remoteValues);
        Collections.sort(posted);
        assertEquals("a non-number counts as 0; file names are not control keys", Arrays.asList("cpu 0", "fps_cycle 4"), posted);
    }
}
