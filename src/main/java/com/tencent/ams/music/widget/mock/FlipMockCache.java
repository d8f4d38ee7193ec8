/*
 * Holds one static mock JSON object that integrators replace and MockDetector reads as its replay
 * source; the reference is stored as given.
 */
package com.tencent.ams.music.widget.mock;

import org.json.JSONObject;

/**
 * FlipCard 集成方更新最新的MockJsonData，MockDetector 使用此值作为数据源.
 */
public class FlipMockCache {

    private static JSONObject mockJsonData;

    public static void updateMockJsonData(JSONObject mockData) {
        mockJsonData = mockData;
    }

    public static JSONObject getMockJsonData() {
        return mockJsonData;
    }

}
