package com.tencent.ams.music.mock;

import com.tencent.ams.music.widget.mock.FlipMockCache;

import org.json.JSONObject;

/**
 * The mock sensor data of the shake-scroll widget: the "scroll" trace of the same mock document
 * that the integrator sets through FlipMockCache.updateMockJsonData beside the flip card's "flip".
 */
public final class MockDataSource {

    private MockDataSource() {
    }

    public static JSONObject getMockJsonData() {
        return FlipMockCache.getMockJsonData();
    }
}
