package com.tencent.pocket;

import static org.junit.Assert.assertEquals;

import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DiskUtilsTest {
    @Test
    public void freeDiskSpaceIsAvailableMiBOfDataPartition() {
        // 3000 available blocks of 4096 bytes are 11.7 MiB, rounded down.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 10000, 5000, 3000);
        assertEquals(11, DiskUtils.GetFreeDiskSpace());
    }
}
