package com.tencent.gcloud.gpm.qcc;

import static com.tencent.gcloud.gpm.GpmTestSupport.startApm;
import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.tencent.gcloud.gpm.portal.GPMAgent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class QccAgentTest {
    private static final String RULES = "{\"version\":2,\"configs\":{\"graphics\":{\"levels\":[1,2,3],"
            + "\"model\":{\"robolectric robolectric\":1},"
            + "\"gpu\":{\"adreno\":{\"600\":[610,640]},\"mali\":{\"g\":[52,72]},\"malimc\":{\"g78\":[10,20]},"
            + "\"powervr\":{\"ge\":[8300,8320]},\"tegra\":{\"x1\":[0,0]}}}}}";

    private GPMAgent mAgent;
    private Application mApp;

    @Before
    public void setUp() throws Exception {
        mApp = RuntimeEnvironment.getApplication();
        mAgent = new GPMAgent();
        startApm(mAgent, mApp);
    }

    private int byString(String gpu, String rules) {
        return mAgent.checkDCLSByString("graphics", gpu, "", rules);
    }

    @Test
    public void rendererPicksSeriesAndThreshold() {
        String noModel = RULES.replace("robolectric robolectric", "other phone");
        assertEquals(3, byString("Adreno (TM) 640", noModel));
        assertEquals(2, byString("Adreno (TM) 630", noModel));
        assertEquals(1, byString("Adreno (TM) 605", noModel));
        assertEquals(3, byString("Mali-G78 MC24", noModel));
        assertEquals(2, byString("Mali-G78 MC14", noModel));
        assertEquals("no MC rule for G52: plain Mali series", 2, byString("Mali-G52 MC2", noModel));
        assertEquals(2, byString("PowerVR Rogue GE8310", noModel));
        assertEquals(1, byString("Unknown GPU 900", noModel));
    }

    @Test
    public void listedModelAndErrors() {
        assertEquals("the listed device wins over its renderer", 1, byString("Adreno (TM) 640", RULES));
        assertEquals(-1003, mAgent.checkDCLSByString("missing", "Adreno (TM) 640", "", RULES));
        assertEquals(-1008, byString("Adreno (TM) 640", "not json"));
    }

    @Test
    public void tableFileIsJudgedAndCached() throws Exception {
        assertEquals("no table yet", -1007, mAgent.checkDCLSByQcc("graphics", "Adreno (TM) 640", ""));
        try (FileOutputStream out = mApp.openFileOutput("apm_qcc_finally", 0)) {
            out.write(RULES.replace("robolectric robolectric", "x").getBytes("UTF-8"));
        }
        assertEquals(3, mAgent.checkDCLSByQcc("graphics", "Adreno (TM) 640", ""));
        assertEquals(-1002, mAgent.checkDCLSByQcc("graphics", null, ""));
        assertEquals(3, mAgent.checkDCLSByQccSync("graphics", "Adreno (TM) 640", ""));
        // the same table version answers from the cache
        try (FileOutputStream out = mApp.openFileOutput("apm_qcc_preonce", 0)) {
            out.write(RULES.replace("610,640", "700,800").getBytes("UTF-8"));
        }
        assertEquals(3, mAgent.checkDCLSByQcc("graphics", "Adreno (TM) 640", ""));
        // a new version is judged again
        try (FileOutputStream out = mApp.openFileOutput("apm_qcc_preonce", 0)) {
            out.write(RULES.replace("610,640", "700,800").replace("\"version\":2", "\"version\":3").getBytes("UTF-8"));
        }
        assertEquals(1, mAgent.checkDCLSByQcc("graphics", "Adreno (TM) 640", ""));
    }
}
