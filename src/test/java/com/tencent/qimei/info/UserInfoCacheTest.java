package com.tencent.qimei.info;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Build;

import com.tencent.qimei.config.ConfigLookup;
import com.tencent.qimei.config.NumericConfigs;
import com.tencent.qimei.config.PreAuditKeys;
import com.tencent.qimei.env.AppInfoHolder;
import com.tencent.qimei.env.AppVersionCache;
import com.tencent.qimei.model.SdkState;
import com.tencent.qimei.runtime.ConfigValues;
import com.tencent.qimei.runtime.SdkStateRegistry;
import com.tencent.qimei.sdk.Qimei;
import com.tencent.qimei.storage.QimeiStore;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserInfoCacheTest {

    @Before
    public void startSdk() {
        AppInfoHolder.instance = new AppInfoHolder(RuntimeEnvironment.getApplication());
        ConfigValues.values.clear();
        // Read once a process; each test starts as a new one.
        AppVersionCache.appVersion = null;
    }

    @Test
    public void userInfoArrayHoldsTheStoredValues() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "3.2.1";
        QimeiStore.qimeis.put("key-a", new Qimei("q16-value", "q36-value"));
        SdkState state = SdkStateRegistry.getInstance("key-a").state;
        state.channelId = "channel-7";
        state.userIdParam = "user-9";
        ConfigValues.values.put(state.configId, "1");

        String[] info = UserInfoCache.getInstance("key-a").buildUserInfoArray();

        assertArrayEquals(new String[]{"q16-value", "q36-value", "1", "2.1.3.157", "key-a",
                "mobile", "3.2.1", "channel-7", "user-9",
                Build.VERSION.RELEASE, Build.MODEL}, info);
    }

    @Test
    public void userInfoArrayWithNothingStored() {
        String[] info = UserInfoCache.getInstance("key-b").buildUserInfoArray();

        assertEquals(11, info.length);
        assertNull(info[0]);
        assertNull(info[1]);
        assertEquals("0", info[2]);
        assertEquals("", info[7]);
    }

    @Test
    public void configLookupReadsTheStoredValueOrTheDefault() {
        assertEquals(Integer.valueOf(10), ConfigLookup.getIntConfig(NumericConfigs.config11, "11"));
        assertEquals(Boolean.FALSE, ConfigLookup.getBooleanConfig(PreAuditKeys.preAudit, "preAudit"));

        ConfigValues.values.put("11", "42");
        ConfigValues.values.put("minHr", "not a number");
        ConfigValues.values.put("preAudit", "true");
        assertEquals(Integer.valueOf(42), ConfigLookup.getIntConfig(NumericConfigs.config11, "11"));
        assertEquals(Integer.valueOf(30), ConfigLookup.getIntConfig(NumericConfigs.minHr, "minHr"));
        assertEquals(Boolean.TRUE, ConfigLookup.getBooleanConfig(PreAuditKeys.preAudit, "preAudit"));
    }

    @Test
    public void classKeyJsonListsEachKeyWithItsClass() throws Exception {
        JSONArray json = new JSONArray(ClassKeyJson.toJson());

        assertEquals(9, json.length());
        assertEquals("k1", json.getJSONArray(0).getString(0));
        assertEquals("com.tencent.qimei.core.ReflectionKeyOne", json.getJSONArray(0).getString(1));
        assertEquals("k9", json.getJSONArray(8).getString(0));
        assertEquals("ReflectionKeyNine", json.getJSONArray(8).getString(2));
        assertEquals("com.tencent.qimei.common", json.getJSONArray(8).getString(3));
    }
}
