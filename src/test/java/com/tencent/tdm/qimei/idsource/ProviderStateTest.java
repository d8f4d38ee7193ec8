package com.tencent.tdm.qimei.idsource;

import static org.junit.Assert.assertEquals;

import com.tencent.tdm.qimei.collect.CollectItem;
import com.tencent.tdm.qimei.config.ConfigManager;
import com.tencent.tdm.qimei.device.DeviceInfo;
import com.tencent.tdm.qimei.settings.SdkConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ProviderStateTest {
    private DeviceInfo info;

    @Before
    public void startSdk() {
        info = new DeviceInfo(RuntimeEnvironment.getApplication());
        info.vendorId = "oaid-1";
        info.aaid = "aaid-1";
        info.vaid = "vaid-1";
        DeviceInfo.instance = info;
        IdCacheManager.instance = null;
    }

    @After
    public void stopSdk() {
        DeviceInfo.instance = null;
        IdCacheManager.instance = null;
    }

    @Test
    public void presetIdsWinOverCollectedOnes() {
        SdkConfig config = ConfigManager.getInstance("ps-preset").config;
        config.presetOaid = "preset-oaid";
        config.presetAaid = "preset-aaid";
        config.collectEnabled = false;
        ProviderState state = ProviderState.getInstance("ps-preset");

        assertEquals("preset-oaid", state.getOaid());
        assertEquals("preset-aaid", state.getAaid());
        assertEquals("", state.getVaid());
    }

    @Test
    public void collectedIdsAreCachedAcrossInstancesInTheMappedFile() {
        ProviderState state = ProviderState.getInstance("ps-cache");
        assertEquals("oaid-1", state.getOaid());
        assertEquals("aaid-1", state.getAaid());
        assertEquals("vaid-1", state.getVaid());

        // A new cache in the same process reads the slots back from the file, not from the device.
        info.vendorId = "oaid-2";
        info.aaid = "aaid-2";
        info.vaid = "vaid-2";
        IdCacheManager.instance = null;
        assertEquals("oaid-1", state.getOaid());
        assertEquals("aaid-1", state.getAaid());
        assertEquals("vaid-1", state.getVaid());
    }

    @Test
    public void configFlagsGateEachId() {
        SdkConfig config = ConfigManager.getInstance("ps-gates").config;
        ProviderState state = ProviderState.getInstance("ps-gates");
        config.oaidEnabled = false;
        config.itemFilter = CollectItem.AAID.bit;
        assertEquals("", state.getOaid());
        assertEquals("", state.getAaid());
        assertEquals("vaid-1", state.getVaid());

        config.oaidEnabled = true;
        config.itemFilter = CollectItem.VENDOR_INFO.bit;
        config.aaidEnabled = false;
        assertEquals("oaid-1", state.getOaid());
        assertEquals("", state.getAaid());

        config.collectEnabled = false;
        assertEquals("", state.getOaid());
        assertEquals("", state.getVaid());
    }
}
