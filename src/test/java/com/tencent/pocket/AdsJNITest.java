package com.tencent.pocket;

import static org.junit.Assert.assertEquals;

import com.qq.e.tg.rewardAD.TangramRewardAD;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsJNITest {
    private final List<String> results = new ArrayList<>();
    private final GDTCallback callback = new GDTCallback() {
        @Override public void CallSuccess() { results.add("success"); }
        @Override public void CallFail() { results.add("fail"); }
        @Override public void CallError() { results.add("error"); }
    };

    @After
    public void tearDown() {
        TangramRewardAD.setNextAd(null);
    }

    @Test
    public void playReportsErrorWithoutAdAndRewardOnlyWhenGranted() {
        Robolectric.buildActivity(PocketActivity.class).create();

        AdsJNI.PlayAds(2, "1101", "open-id", callback);
        assertEquals(List.of("error"), results);

        TangramRewardAD.setNextAd(true);
        AdsJNI.PlayAds(2, "1101", "open-id", callback);
        TangramRewardAD.setNextAd(false);
        AdsJNI.PlayAds(2, "1101", "open-id", callback);
        assertEquals(List.of("error", "success", "fail"), results);
    }
}
