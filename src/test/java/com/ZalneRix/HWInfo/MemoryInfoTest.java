package com.ZalneRix.HWInfo;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class MemoryInfoTest {
    @Test
    public void sizesComeFromTheirOwnPartitions() {
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 2000, 1500, 1000);
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 8000, 6000, 4000);
        MemoryInfo info = new MemoryInfo();
        assertEquals(2000L * ShadowStatFs.BLOCK_SIZE, info.getSDTotleMemSize());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, info.getSDAvailableMemSize());
        assertEquals(8000L * ShadowStatFs.BLOCK_SIZE, info.getRomTotleMemSize());
        assertEquals(4000L * ShadowStatFs.BLOCK_SIZE, info.getRomAvailableMemSize());
    }
}
