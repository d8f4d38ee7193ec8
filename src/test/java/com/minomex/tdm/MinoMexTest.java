package com.minomex.tdm;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.minomex.tdm.device.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MinoMexTest {
    private Context context;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        MinoMex.getInstance().initialize(context);
    }

    @Test
    public void deviceInfoGivesAndroidValuesOnceSwitchedOn() {
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4");
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 400, 300);
        MinoMex tdm = MinoMex.getInstance();
        tdm.enableDeviceInfo(true);

        DeviceInfo<String> id = tdm.getStringDeviceInfo("AndroidID");
        DeviceInfo<String> model = tdm.getStringDeviceInfo("Model");
        DeviceInfo<Long> space = tdm.getLongDeviceInfo("TotalSpace");

        assertEquals(MinoMex.STATUS_OK, id.status);
        assertEquals("a1b2c3d4", id.value);
        assertEquals(Build.MODEL, model.value);
        assertEquals(MinoMex.STATUS_OK, space.status);
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, (long) space.value);
    }

    @Test
    public void switchedOffUnknownOrRefusedValuesGiveNoValue() {
        MinoMex tdm = MinoMex.getInstance();
        tdm.enableDeviceInfo(false);
        assertEquals(MinoMex.STATUS_DISABLED, tdm.getStringDeviceInfo("Model").status);
        assertEquals("", tdm.getStringDeviceInfo("Model").value);
        assertEquals(0L, (long) tdm.getLongDeviceInfo("TotalSpace").value);

        tdm.enableDeviceInfo(true);
        // Left to the native library, which gives nothing here.
        DeviceInfo<String> qimei = tdm.getStringDeviceInfo("QIMEI");
        assertEquals(MinoMex.STATUS_UNAVAILABLE, qimei.status);
        assertEquals("", qimei.value);
        assertEquals(MinoMex.STATUS_UNAVAILABLE, tdm.getLongDeviceInfo("Nothing").status);

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        shadowOf(tm).setDeviceId("860000000000042");
        shadowOf(tm).setReadPhoneStatePermission(false);
        DeviceInfo<String> deviceId = tdm.getStringDeviceInfo("DeviceID");
        assertEquals(MinoMex.STATUS_UNAVAILABLE, deviceId.status);
        assertEquals("", deviceId.value);
    }
}
