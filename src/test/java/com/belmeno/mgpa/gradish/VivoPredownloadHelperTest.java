package com.belmeno.mgpa.gradish;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;

import com.belmeno.mgpa.deviceid.base.FakeIdProvider;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VivoPredownloadHelperTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** vivo game center's pre-download switch, kept per package as a vivo phone has it. */
    public static class GameCenterProvider extends FakeIdProvider {
        static final List<String> queries = new ArrayList<>();
        private final Bundle switches = new Bundle();

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            queries.add(uri.toString());
            MatrixCursor cursor = new MatrixCursor(new String[]{"switchStatus"});
            cursor.addRow(new Object[]{switches.getInt(uri.getQueryParameter("pkgName"))});
            return cursor;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            switches.putInt(values.getAsString("pkgName"), Integer.parseInt(values.getAsString("switchStatus")));
            return 1;
        }
    }

    @Before
    public void setUp() throws Exception {
        HelperState.reset();
        ShadowBuild.setManufacturer("vivo");
        GameCenterProvider.queries.clear();
        Robolectric.setupContentProvider(GameCenterProvider.class, "com.vivo.game.idle.predownload");
    }

    @Test
    public void onVivoTheGameCenterAnswersSupportAndKeepsTheSwitch() {
        assertEquals("{\"state\":false}", VivoPredownloadHelper.dispatch("{\"action\":\"isSupport\"}"));
        PackageInfo gameCenter = new PackageInfo();
        gameCenter.packageName = "com.vivo.game";
        gameCenter.applicationInfo = new ApplicationInfo();
        gameCenter.applicationInfo.packageName = "com.vivo.game";
        gameCenter.applicationInfo.metaData = new Bundle();
        gameCenter.applicationInfo.metaData.putInt("SUPPORT_TGPA_DOWNLOAD", 1);
        shadowOf(app.getPackageManager()).installPackage(gameCenter);

        assertEquals("{\"state\":true}", VivoPredownloadHelper.dispatch("{\"action\":\"isSupport\"}"));
        assertEquals("{\"state\":false}", VivoPredownloadHelper.dispatch("{\"action\":\"getState\"}"));
        assertEquals("{\"state\":true}", VivoPredownloadHelper.dispatch("{\"action\":\"setState\",\"state\":true}"));
        assertEquals("{\"state\":true}", VivoPredownloadHelper.dispatch("{\"action\":\"getState\"}"));
        assertEquals("{\"state\":false}", VivoPredownloadHelper.dispatch("{\"action\":\"setState\"}"));
        assertEquals("", VivoPredownloadHelper.dispatch("{\"action\":\"pause\"}"));
        assertEquals("", VivoPredownloadHelper.dispatch("not json"));
        assertEquals("content://com.vivo.game.idle.predownload/pre_download?query=switchStatus&pkgName=com.tencent.pocket",
                GameCenterProvider.queries.get(0));
    }
}
