package com.syrotro.gcloud.msdk.pelronix.lbs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.syrotro.gcloud.msdk.MSDKStaticState;
import com.syrotro.gcloud.msdk.core.interfaces.ILifeCycle;
import com.syrotro.gcloud.msdk.pelronix.GameStart;
import com.syrotro.gcloud.msdk.pelronix.core.lifecycle.MSDKPIXLifeCycleDispatcher;
import com.tencent.pocket.PocketActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLocationManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The scripts ask MSDK for one location fix (MSDKPIXGpsHelper) and for the location permission
 * (PermissionActivity, whose result goes to MSDK's lifecycle).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MSDKPIXGpsHelperTest.GuardedLocationManager.class)
public class MSDKPIXGpsHelperTest {
    /** The device's location service refuses an app without a location permission, as Android does. */
    @Implements(LocationManager.class)
    public static class GuardedLocationManager extends ShadowLocationManager {
        @Implementation
        @Override
        protected void requestLocationUpdates(String provider, long minTime, float minDistance, LocationListener listener) {
            Context app = RuntimeEnvironment.getApplication();
            if (app.checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    && app.checkSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException("no location permission");
            }
            super.requestLocationUpdates(provider, minTime, minDistance, listener);
        }
    }

    @Rule
    public final MSDKStaticState msdkState = new MSDKStaticState();
    private final List<String> heard = new ArrayList<>();
    private PocketActivity game;
    private LocationManager locationManager;

    private final MSDKPIXGpsListener listener = new MSDKPIXGpsListener() {
        @Override
        public void onSuccess(String seqID, int ret, double longitude, double latitude) {
            heard.add(seqID + " fix " + ret + " " + longitude + "," + latitude);
        }

        @Override
        public void onError(String seqID, int status) {
            heard.add(seqID + " error " + status);
        }
    };

    @Before
    public void startGame() throws Exception {
        game = GameStart.resumedGame();
        locationManager = (LocationManager) game.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    private void locate(String seqID) {
        MSDKPIXGpsHelper.requestLocationUpdates(seqID, LocationManager.GPS_PROVIDER, 0, 0, 5000, null, listener);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstFixReachesTheListener() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate("seq-1");
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLongitude(113.93);
        fix.setLatitude(22.54);
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(locationManager).simulateLocation(fix);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));

        assertEquals(Arrays.asList("seq-1 fix 1 113.93,22.54"), heard);
    }

    @Test
    public void noFixInTimeOrNoPermissionIsAnError() {
        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locate("seq-2");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("seq-2 error 4"), heard);

        shadowOf(game.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locate("seq-3");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
        assertEquals(Arrays.asList("seq-2 error 4", "seq-3 error 2"), heard);
    }

    @Test
    public void permissionResultGoesToMsdk() {
        MSDKPIXLifeCycleDispatcher.getInstance().registerLifeCycle((PermissionsRecorder) (code, permissions, results) ->
                heard.add(code + " " + Arrays.toString(permissions) + " " + Arrays.toString(results)));
        Intent ask = new Intent(game, PermissionActivity.getClazz()).putExtra(PermissionActivity.INTENT_KEY_PERMISSION,
                Manifest.permission.ACCESS_FINE_LOCATION).putExtra(PermissionActivity.INTENT_KEY_REQ_CODE, 77).putExtra(PermissionActivity.INTENT_KEY_SEQ_ID, "seq-4");
        PermissionActivity asking = Robolectric.buildActivity(PermissionActivity.class, ask).create().get();

        ShadowActivity.PermissionsRequest request = shadowOf(asking).getLastRequestedPermission();
        assertEquals(77, request.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, request.requestedPermissions);

        asking.onRequestPermissionsResult(77, request.requestedPermissions, new int[]{0, -1});
        assertEquals(Arrays.asList("77 [android.permission.ACCESS_FINE_LOCATION, android.permission.ACCESS_COARSE_LOCATION] [0, -1]"), heard);
        assertTrue(asking.isFinishing());
    }

    /** An MSDK lifecycle observer that only listens for permission results. */
    private interface PermissionsRecorder extends ILifeCycle {
        @Override
        default void onCreate(Bundle savedInstanceState) {
        }

        @Override
        default void onNewIntent(Intent intent) {
        }

        @Override
        default void onDestroy() {
        }

        @Override
        default void onSaveInstanceState(Bundle bundle) {
        }

        @Override
        default void onActivityResult(int requestCode, int resultCode, Intent data) {
        }

        @Override
        default void onStart() {
        }

        @Override
        default void onStop() {
        }

        @Override
        default void onResume() {
        }

        @Override
        default void onPause() {
        }
    }
}
