/*
 * Turns dynamic splash lifecycle steps into ReportEvents and posts each one through the event
 * service from ServiceManager. Every event sets needMapping to false and an event id. Most also
 * set customizedInfo.costTime to the wall-clock milliseconds since
 * SplashAdDynamicEngineManager.getStartShowTimeMillis(), rather than using the cost or costTime
 * arguments callers pass. Methods that take a SplashOrder copy its cl and traceId into adInfo when
 * the order is non-null and leave adInfo untouched otherwise. Some pairs of methods share an event
 * id and are told apart by errorCode.
 */
package com.tencent.ams.fusion.dynamic;

import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.service.event.impl.ReportEvent;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;

public class SplashAdDynamicReporter {

    /**
     * This event carries neither costTime nor errorCode, only its id.
     */
    public static void reportEngineInitStart() {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310900;
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    /**
     * Shares its event id with reportEngineInitSuccess, which posts errorCode 0. Example: if
     * creation started at 1000 ms and this runs at 1450 ms, costTime is 450 whatever cost holds.
     */
    public static void reportEngineInitFailed(int errorCode, long cost) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310905;
        event.errorCode = errorCode;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportEngineInitSuccess(long cost) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310905;
        // Zero is what separates success from reportEngineInitFailed on the shared id.
        event.errorCode = 0;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    /**
     * The order is optional; with a null order the event still posts, carrying only the id and
     * costTime.
     */
    public static void reportViewCreateStart(SplashOrder splashOrder) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310907;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    /**
     * Shares its id with reportViewCreateSuccess, which leaves errorCode unset while this method
     * sets it to error.
     */
    public static void reportViewCreateFailed(SplashOrder splashOrder, int error, long cost) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310906;
        event.errorCode = error;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportViewCreateSuccess(SplashOrder splashOrder, long cost) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310906;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    /**
     * Posts no costTime, only the error code and the order fields.
     */
    public static void reportEngineRunError(SplashOrder splashOrder, int errorCode) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310908;
        event.errorCode = errorCode;
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportViewRenderFinish(SplashOrder splashOrder, long cost) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310901;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportSplashClicked(SplashOrder splashOrder, int clickType) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310904;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        // The click type is carried in the errorCode field.
        event.errorCode = clickType;
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportSplashSkipped(SplashOrder splashOrder, boolean autoSkip) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310903;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        // Example: an automatic skip posts errorCode 1 and a user skip posts 0.
        event.errorCode = autoSkip ? 1 : 0;
        if (splashOrder != null) {
            event.adInfo.cl = splashOrder.getCl();
            event.adInfo.traceId = splashOrder.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportSoLoadStart() {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        event.eventId = 1310909;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        ServiceManager.getInstance().getEventService().postEvent(event);
    }

    public static void reportSoLoadFinish(boolean isSuccess, int errorCode, long costTime) {
        ReportEvent event = new ReportEvent();
        event.needMapping = false;
        // Success and failure get different ids. errorCode carries the caller's value, which the
        // engine manager passes as the thread type.
        event.eventId = isSuccess ? 1310910 : 1310911;
        event.customizedInfo.costTime = System.currentTimeMillis() - SplashAdDynamicEngineManager.getInstance().getStartShowTimeMillis();
        event.errorCode = errorCode;
        ServiceManager.getInstance().getEventService().postEvent(event);
    }
}
