package com.syrotro.gcloud.msdk.pelronix.core.sensitive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.Build;
import android.provider.Settings;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.api.sensitive.MSDKSensitiveHelper;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXInit;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKPIXMessageUtils;
import com.syrotro.gcloud.msdk.tools.MSDKDeviceInfo;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MSDKSensitiveTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final List<String> sent = new ArrayList<>();

    @Before
    public void captureScriptMessages() throws Exception {
        MSDKPIXMessageUtils.setJsMessageHandler(sent::add);
        Field done = MSDKPIXInit.class.getDeclaredField("loadLibDone");
        done.setAccessible(true);
        done.set(null, false);
    }

    @Test
    public void switchesChangeDeviceInfoAndReachTheScriptsOnceLoaded() throws Exception {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");

        MSDKSensitive.setCouldCollectSensitiveInfo(false);
        assertEquals("disable", MSDKDeviceInfo.getBrand());
        assertFalse(MSDKSensitiveHelper.getCouldCollectSensitiveInfo());

        MSDKSensitive.setCouldCollectSensitiveInfo(true);
        MSDKSensitive.setCollectSensitiveInfo("{\"AndroidID\":false,\"Imei\":true}");
        assertEquals(Build.BRAND, MSDKDeviceInfo.getBrand());
        assertEquals("disable", MSDKDeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        assertEquals("no IMEI above Android 9", "", MSDKDeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        assertEquals("{\"AndroidID\":\"false\",\"Imei\":\"true\"}", MSDKSensitiveHelper.getCollectSensitiveInfo(""));

        MSDKSensitive.setCollectSensitiveInfo("{\"AndroidID\":true}");
        assertEquals("a1b2c3", MSDKDeviceInfo.getAndroidId(RuntimeEnvironment.getApplication()));
        assertTrue("buffered until the script library has loaded", sensitiveMessages().isEmpty());

        MSDKPIXInit.jsDidLoadExtJavaLib();
        MSDKPIXInit.executeCallbacks();
        MSDKSensitive.setSensitiveInfo("{\"Imei\":\"\"}");

        List<JSONObject> messages = sensitiveMessages();
        assertEquals(5, messages.size());
        assertEquals("{\"couldCollect\":false}", messages.get(0).getString("message"));
        assertEquals("1", messages.get(1).getString("methodID"));
        assertEquals("{\"collectSensitiveInfo\":\"{\\\"AndroidID\\\":true}\"}", messages.get(3).getString("message"));
        assertEquals("2", messages.get(4).getString("methodID"));
        assertEquals("{\"Imei\":\"\"}", MSDKSensitiveHelper.getSensitiveInfo());
    }

    @Test
    public void iniDenyListBlocksTheListedTypesUnlessTheCodeSwitchAllowsThem() {
        MSDKPlatform.setActivityCur(Robolectric.buildActivity(Activity.class).create().get());
        MSDKSensitive.setCouldCollectSensitiveInfo(true);

        assertEquals("Imei is listed", "disable", MSDKDeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        assertEquals("Apn is listed", "disable", MSDKDeviceInfo.getAPN());
        assertTrue("AndroidID is not listed", MSDKDeviceInfo.getPermissionCollectSensitive("AndroidID"));

        MSDKSensitive.setCollectSensitiveInfo("{\"Imei\":true}");
        assertEquals("no IMEI above Android 9", "", MSDKDeviceInfo.getDeviceId(RuntimeEnvironment.getApplication()));
        assertEquals("no code switch for Apn", "disable", MSDKDeviceInfo.getAPN());
    }

    private List<JSONObject> sensitiveMessages() throws Exception {
        List<JSONObject> out = new ArrayList<>();
        for (String msg : sent) {
            JSONObject envelope = new JSONObject(msg);
            if ("msdkpix-sensitive".equals(envelope.getString("module"))) {
                out.add(new JSONObject(envelope.getString("data")));
            }
        }
        return out;
    }
}
