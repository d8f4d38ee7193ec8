package com.tencent.ams.fusion.service.splash.select.task.impl.worker;

import com.tencent.ams.fusion.service.ServiceManager;
import com.tencent.ams.fusion.service.event.impl.ReportEvent;
import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.service.splash.select.SelectOrderResponse;
import com.tencent.ams.fusion.service.splash.select.task.SelectOrderTaskRequest;

/**
 * One way of selecting the splash order: execute hands the request to the subclass's
 * executeInternal, which answers with an order or with fail bits and reports what it did.
 */
public abstract class AbstractSelectOrderTask {

    private SelectOrderTaskRequest mRequest;

    public SelectOrderResponse execute(SelectOrderTaskRequest request) {
        mRequest = request;
        return executeInternal();
    }

    protected SelectOrderTaskRequest getRequest() {
        return mRequest;
    }

    protected abstract SelectOrderResponse executeInternal();

    public abstract void cancel();

    public abstract int getSelectOrderType();

    /** This task's own fail bit. */
    public abstract int getFailReason();

    protected SelectOrderResponse generateIllegalSelectOrderResponse(int failReason) {
        return new SelectOrderResponse(null, failReason);
    }

    protected SelectOrderResponse generateSelectOrderResponse(SplashOrder order) {
        return new SelectOrderResponse(order, 0);
    }

    /**
     * Posts a mapped report event; costTime Integer.MIN_VALUE means no time is reported.
     */
    protected void postReportEvent(SplashOrder order, int eventId, int failReason, long costTime) {
        ReportEvent event = new ReportEvent();
        event.eventId = eventId;
        event.errorCode = failReason;
        if (costTime != Integer.MIN_VALUE) {
            event.customizedInfo.costTime = costTime;
        }
        if (order != null) {
            event.adInfo.cl = order.getCl();
            event.adInfo.traceId = order.getTraceId();
        }
        ServiceManager.getInstance().getEventService().postEvent(event);
    }
}
