package com.tencent.pocket;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Insets;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.pocket.notch.NotchScreenUtils;
import com.vallenix.gshell.AceApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PocketActivityTest {
    private ActivityController<PocketActivity> controller;
    private PocketActivity activity;

    @Before
    public void setUp() {
        NotchScreenUtils.updateNotchInfo(false, null);
        controller = Robolectric.buildActivity(PocketActivity.class).create().start().resume().visible();
        activity = controller.get();
    }

    static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            out.add(item.msg);
        }
        return out;
    }

    static List<String> unity() {
        return logs("Unity");
    }

    @Test
    public void startRegistersObserversAndForwardsLifecycle() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AceApplication);
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertEquals(WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES,
                activity.getWindow().getAttributes().layoutInDisplayCutoutMode);
        assertEquals("close", activity.getSharedPreferences("tbss", 0).getString("beacon_enable", null));

        controller.pause().stop().restart().resume();
        controller.newIntent(new Intent("com.tencent.pocket.TEST"));
        activity.onActivityResult(7, -1, null);
        controller.pause().stop().destroy();

        assertEquals(List.of("onCreate PocketActivity", "onStart", "onResume", "onPause", "onStop", "onRestart",
                        "onStart", "onResume", "onNewIntent Intent { act=com.tencent.pocket.TEST }", "onActivityResult 7 -1", "onPause", "onStop", "onDestroy"),
                logs("GCloudAppLifecycleListener"));
    }

    @Test
    public void inputIsSwallowedUntilEnabled() {
        KeyEvent key = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A);
        long now = SystemClock.uptimeMillis();
        MotionEvent touch = MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0);

        assertTrue(activity.dispatchKeyEvent(key));
        assertTrue(activity.dispatchTouchEvent(touch));
        assertTrue(activity.dispatchGenericMotionEvent(touch));
        assertTrue(unity().isEmpty());

        activity.EnableInput(true);
        activity.dispatchKeyEvent(key);
        activity.dispatchTouchEvent(touch);
        activity.dispatchGenericMotionEvent(touch);
        List<String> received = unity();
        assertEquals(3, received.size());
        assertTrue(received.get(0).startsWith("injectEvent KeyEvent { action=ACTION_DOWN, keyCode=29"));
        assertTrue(received.get(1).startsWith("injectEvent MotionEvent { action=ACTION_DOWN"));
        assertTrue(received.get(2).startsWith("injectEvent MotionEvent { action=ACTION_DOWN"));
    }

    @Test
    public void permissionResultsReachUnity() {
        String camera = "android.permission.CAMERA";
        String audio = "android.permission.RECORD_AUDIO";
        String location = "android.permission.ACCESS_FINE_LOCATION";
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(camera);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setShouldShowRequestPermissionRationale(audio, true);

        activity.onRequestPermissionsResult(100, new String[]{camera}, new int[]{0});
        activity.onRequestPermissionsResult(101, new String[]{audio}, new int[]{-1});
        activity.onRequestPermissionsResult(102, new String[]{location}, new int[]{-1});

        assertEquals(List.of(
                "UnitySendMessage GlobalObject.OnRequestPermissionCallBack(requestCode:100;requestResult:0;permissions:[android.permission.CAMERA])",
                "UnitySendMessage GlobalObject.OnRequestPermissionCallBack(requestCode:101;requestResult:-1;permissions:[android.permission.RECORD_AUDIO])",
                "UnitySendMessage GlobalObject.OnRequestPermissionCallBack(requestCode:102;requestResult:-2;permissions:[android.permission.ACCESS_FINE_LOCATION])"),
                unity());
        assertEquals(3, logs("GCloudAppLifecycleListener").stream().filter(m -> m.startsWith("onRequestPermissionsResult")).count());
    }

    @Test
    public void dialogOkInvokesUnityAndCancelDoesNot() {
        activity.ShowDialog("Update", "A new version is ready", "GameRoot", "OnDialogOk");
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertEquals("Update", shadowOf(dialog).getTitle().toString());
        assertEquals("A new version is ready", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(unity().isEmpty());

        activity.ShowDialog("Update", "A new version is ready", "GameRoot", "OnDialogOk");
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("UnitySendMessage GameRoot.OnDialogOk()"), unity());
    }

    @Test
    public void cutoutInsetsReachNotchScreenUtils() {
        View root = activity.getWindow().getDecorView().findViewById(android.R.id.content).getRootView();
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().build());
        assertFalse(NotchScreenUtils.isNotchScreen());
        assertArrayEquals(new int[]{0, 0, 0, 0}, NotchScreenUtils.getNotchSize());

        DisplayCutout cutout = new DisplayCutout(Insets.of(0, 80, 0, 0), null, new Rect(400, 0, 680, 80), null, null);
        root.dispatchApplyWindowInsets(new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertTrue(NotchScreenUtils.isNotchScreen());
        assertArrayEquals(new int[]{400, 680, 80, 0}, NotchScreenUtils.getNotchSize());
    }
}
