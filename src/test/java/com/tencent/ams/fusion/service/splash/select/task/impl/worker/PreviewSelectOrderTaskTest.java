package com.tencent.ams.fusion.service.splash.select.task.impl.worker;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.service.event.impl.ReportEvent;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.service.splash.model.SplashPreloadInfo;
import com.tencent.ams.fusion.service.splash.select.SelectOrderResponse;
import com.tencent.ams.fusion.service.splash.select.task.SelectOrderTaskRequest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PreviewSelectOrderTaskTest {
    private final List<ReportEvent> events = new ArrayList<>();

    @Before
    public void recordEvents() {
        ServiceManager.getInstance().setEventService(events::add);
    }

    @After
    public void dropEvents() {
        ServiceManager.getInstance().setEventService(null);
    }

    private static SelectOrderTaskRequest request(Object selectRequest, SplashPreloadInfo preloadInfo) {
        return new SelectOrderTaskRequest() {
            @Override
            public Object getSelectOrderRequest() {
                return selectRequest;
            }

            @Override
            public SplashPreloadInfo getPreloadInfo() {
                return preloadInfo;
            }
        };
    }

    private static SplashPreloadInfo preloaded(SplashOrder order) {
        SplashPreloadInfo info = new SplashPreloadInfo();
        info.setPreviewOrder(order);
        return info;
    }

    private String reported() {
        StringBuilder s = new StringBuilder();
        for (ReportEvent event : events) {
            s.append(event.eventId).append(':').append(event.errorCode).append(':').append(event.adInfo.cl).append(' ');
        }
        events.clear();
        return s.toString().trim();
    }

    @Test
    public void goodPreviewOrderIsChosenAndReported() {
        SplashOrder order = new SplashOrder();
        order.setCl("cl-1");
        order.setResourceReady(true);

        SelectOrderResponse response = new PreviewSelectOrderTask().execute(request(new Object(), preloaded(order)));

        assertSame(order, response.getSplashOrder());
        assertEquals(0, response.getRawFailReason());
        assertEquals("201:0:cl-1", reported());
    }

    @Test
    public void illegalAndUnreadyOrdersGiveTheirFailBits() {
        PreviewSelectOrderTask task = new PreviewSelectOrderTask();
        assertEquals(1, task.execute(null).getRawFailReason());
        assertEquals(1, task.execute(request(null, preloaded(new SplashOrder()))).getRawFailReason());
        assertEquals(2, task.execute(request(new Object(), null)).getRawFailReason());
        assertEquals(4, task.execute(request(new Object(), preloaded(null))).getRawFailReason());
        assertEquals("202:1:null 202:1:null 202:2:null 202:4:null", reported());

        SplashOrder unready = new SplashOrder();
        unready.setCl("cl-2");
        SelectOrderResponse response = task.execute(request(new Object(), preloaded(unready)));
        assertNull(response.getSplashOrder());
        assertEquals(8, response.getRawFailReason());
        assertEquals("200:128:cl-2 202:8:cl-2", reported());
    }
}
