package com.syrotro.gcloud.msdk.core.lifecycle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Bundle;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.JSMessageDefine.LifeCycleMethod;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.tencent.pocket.PocketActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PluginMSDKLifecycleTest {
    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final List<String> events = new ArrayList<>();

    /**
     * Other tests of this run may have started MSDK on their own PocketActivity: the platform is
     * released, its once-only flag cleared and its debug log off, so this activity is the one MSDK
     * registers and the INI read turns the log on; the rule puts the platform back afterwards.
     */
    @Before
    public void releasePlatform() throws Exception {
        MSDKPlatform.releaseActivity();
        Field inited = MSDKPlatform.class.getDeclaredField("isInited");
        inited.setAccessible(true);
        inited.set(null, false);
        MSDKLog.setIsDebug(false);
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle(new Recorder());
    }

    @Test
    public void pocketActivityBootsMsdkAndForwardsItsLifecycle() {
        Intent launch = new Intent(Intent.ACTION_MAIN).putExtra("platform", "wechat");
        ActivityController<PocketActivity> controller = Robolectric.buildActivity(PocketActivity.class, launch).create();
        PocketActivity activity = controller.get();

        assertSame(activity, MSDKPlatform.getActivity());
        assertTrue("MSDK_DEBUG = 1 in MSDKConfig.ini", MSDKLog.getIsDebug());

        controller.start().resume();
        activity.onActivityResult(7, -1, null);
        activity.onRequestPermissionsResult(100, new String[]{"android.permission.CAMERA"}, new int[]{0});
        controller.newIntent(new Intent("com.tencent.pocket.WAKEUP"));
        controller.pause().stop().destroy();

        assertEquals(Arrays.asList("onCreate wechat", "onStart", "onResume", "onActivityResult 7 -1",
                "onRequestPermissionsResult 100 [android.permission.CAMERA] [0]", "onNewIntent com.tencent.pocket.WAKEUP",
                "onPause", "onStop", "onDestroy"), events);
        assertEquals(7L, MSDKPIXLifeCycleManager.getParameterLong("requestCode", LifeCycleMethod.onActivityResult.getValue()));
        assertEquals("com.tencent.pocket.WAKEUP", ((Intent) MSDKPIXLifeCycleManager.getParameterObject("intent",
                LifeCycleMethod.onNewIntent.getValue())).getAction());
    }

    private class Recorder implements ILifeCycle {
        @Override
        public void onCreate(Bundle savedInstanceState) {
            events.add("onCreate " + (savedInstanceState == null ? null : savedInstanceState.getString("platform")));
        }

        @Override
        public void onNewIntent(Intent intent) {
            events.add("onNewIntent " + intent.getAction());
        }

        @Override
        public void onDestroy() {
            events.add("onDestroy");
        }

        @Override
        public void onSaveInstanceState(Bundle bundle) {
            events.add("onSaveInstanceState");
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, Intent data) {
            events.add("onActivityResult " + requestCode + " " + resultCode);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            events.add("onRequestPermissionsResult " + requestCode + " " + Arrays.toString(permissions) + " " + Arrays.toString(grantResults));
        }

        @Override
        public void onStart() {
            events.add("onStart");
        }

        @Override
        public void onStop() {
            events.add("onStop");
        }

        @Override
        public void onResume() {
            events.add("onResume");
        }

        @Override
        public void onPause() {
            events.add("onPause");
        }
    }
}
