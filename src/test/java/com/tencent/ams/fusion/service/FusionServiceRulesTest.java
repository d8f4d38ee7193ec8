package com.tencent.ams.fusion.service;

import static org.junit.Assert.assertEquals;

import com.tencent.ams.fusion.service.log.impl.DefaultLogService;
import com.tencent.ams.fusion.service.resdownload.ResRequestImpl;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.service.splash.preload.task.impl.DownloadTaskModelWithPriority;
import com.tencent.ams.fusion.utils.DateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FusionServiceRulesTest {

    private static String daysFromToday(int days) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, days);
        return DateUtil.getLocalDateFormat().format(day.getTime());
    }

    private static int priority(SplashOrder order, String date, int resType, boolean firstPlay, boolean affectDisplay) {
        return new DownloadTaskModelWithPriority(order, "pos-1", date, resType, "http://127.0.0.1/r", "m",
                firstPlay, affectDisplay, false).getPriority();
    }

    private static SplashOrder order(int orderType, boolean preview) {
        SplashOrder order = new SplashOrder();
        order.setOrderType(orderType);
        order.setPreviewOrder(preview);
        return order;
    }

    @Test
    public void downloadPriorityPacksPreviewDisplayDateFirstPlayAndType() {
        SplashOrder brand = order(0, false);
        assertEquals(14_006_600, priority(brand, daysFromToday(10), 2, true, true));
        assertEquals(5_003_900, priority(brand, daysFromToday(0), 1, false, false));
        // past, too far ahead or unreadable start dates score no date priority
        assertEquals(3_700, priority(brand, daysFromToday(-1), 3, false, false));
        assertEquals(3_000, priority(brand, daysFromToday(51), 0, false, false));
        assertEquals(3_000, priority(brand, "not a date", 5, false, false));
        // other orders, and a task without an order, get the fixed effect priority
        assertEquals(4_953_900, priority(order(1, false), daysFromToday(10), 1, false, false));
        assertEquals(4_956_000, priority(null, daysFromToday(10), 0, true, false));
        assertEquals(54_953_700, priority(order(1, true), daysFromToday(3), 3, false, true));
    }

    @Test
    public void resourceFilesAreNamedByMd5OfTheirMd5OrUrl() {
        String url = "http://127.0.0.1/res/video.mp4";
        String urlName = "0b9b61de053bf6557773153974df2d20";
        ResRequestImpl video = new ResRequestImpl(url, "/data/splash", 2, null);
        assertEquals(urlName, video.getFileStorageName());
        video.setMd5("abc");
        assertEquals("900150983cd24fb0d6963f7d28e17f72", video.getFileStorageName());
        assertEquals("900150983cd24fb0d6963f7d28e17f72",
                new ResRequestImpl(url, "abc", "/data/splash", 3, null, null, 0).getFileStorageName());
        assertEquals(urlName, new ResRequestImpl(url, "abc", "/data/splash", 1, null, null, 0).getFileStorageName());
        ResRequestImpl noMd5 = new ResRequestImpl(url, "", "/data/splash", 2, null, null, 0);
        assertEquals(urlName, noMd5.getFileStorageName());
    }

    @Test
    public void longDebugLinesAreWrittenInNumberedParts() {
        DefaultLogService log = new DefaultLogService();
        String shortLine = "a".repeat(3999);
        log.d("FusionLog", shortLine);
        log.d("FusionLog", "b".repeat(8001));

        List<String> lines = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("FusionLog")) {
            lines.add(item.msg);
        }
        assertEquals(List.of(shortLine, "part 0, " + "b".repeat(4000), "part 1, " + "b".repeat(4000), "part 2, b"),
                lines);
    }
}
