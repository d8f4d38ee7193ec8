package com.tencent.turingfd.sdk.ams.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowNetworkInfo;

@RunWith(RobolectricTestRunner.class)
public class NetworkUtilsTest {
    final Context context = RuntimeEnvironment.getApplication();
    final ShadowConnectivityManager connectivity = shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

    void active(int type, NetworkInfo.State state) {
        NetworkInfo.DetailedState detailed = state == NetworkInfo.State.CONNECTED ? NetworkInfo.DetailedState.CONNECTED
                : state == NetworkInfo.State.CONNECTING ? NetworkInfo.DetailedState.CONNECTING : NetworkInfo.DetailedState.DISCONNECTED;
        connectivity.setActiveNetworkInfo(ShadowNetworkInfo.newInstance(detailed, type, 0, true, state));
    }

    @Test
    public void typeAndConnectedFollowTheActiveNetwork() {
        active(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.CONNECTED);
        assertEquals(0, NetworkUtils.getNetworkType(context));
        assertTrue(NetworkUtils.isNetworkConnected(context));

        active(ConnectivityManager.TYPE_MOBILE, NetworkInfo.State.CONNECTING);
        assertEquals(1, NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isNetworkConnected(context));
        System.setProperty("http.proxyHost", "127.0.0.1");
        try {
            assertEquals(2, NetworkUtils.getNetworkType(context));
        } finally {
            System.clearProperty("http.proxyHost");
        }

        active(ConnectivityManager.TYPE_ETHERNET, NetworkInfo.State.CONNECTED);
        assertEquals(3, NetworkUtils.getNetworkType(context));

        active(ConnectivityManager.TYPE_WIFI, NetworkInfo.State.DISCONNECTED);
        assertEquals(-1, NetworkUtils.getNetworkType(context));
        connectivity.setActiveNetworkInfo(null);
        assertEquals(-1, NetworkUtils.getNetworkType(context));
        assertFalse(NetworkUtils.isNetworkConnected(context));
    }

    /** A context whose system services fail with the given error. */
    Context failing(RuntimeException error) {
        return new ContextWrapper(context) {
            @Override
            public Object getSystemService(String name) {
                throw error;
            }
        };
    }

    @Test
    public void missingPermissionIsToldApartFromOtherErrors() {
        Context denied = failing(new SecurityException("requires android.permission.ACCESS_NETWORK_STATE"));
        assertEquals(-2, NetworkUtils.getNetworkType(denied));
        assertTrue(NetworkUtils.isNetworkConnected(denied));
        Context broken = failing(new IllegalStateException("no service"));
        assertEquals(-3, NetworkUtils.getNetworkType(broken));
        assertFalse(NetworkUtils.isNetworkConnected(broken));
    }
}
