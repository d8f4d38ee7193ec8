package com.minomex.tdm.gcloud.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.telephony.TelephonyManager;

import com.minomex.tdm.MinoMex;
import com.minomex.tdm.device.DeviceInfo;
import com.tencent.pocket.PocketActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PluginReportLifecycleTest {

    @Test
    public void activityCreateInitializesReporterWithAppContext() {
        TelephonyManager tm = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000042");

        Robolectric.buildActivity(PocketActivity.class).create().start().resume();

        // Read through the context the observer handed over: this app's telephony service.
        MinoMex.getInstance().enableDeviceInfo(true);
        DeviceInfo<String> info = MinoMex.getInstance().getStringDeviceInfo("DeviceID");
        assertEquals(MinoMex.STATUS_OK, info.status);
        assertEquals("860000000000042", info.value);
    }
}
