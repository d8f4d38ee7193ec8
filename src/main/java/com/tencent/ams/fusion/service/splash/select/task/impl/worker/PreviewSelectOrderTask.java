/*
 * Picks the preview splash order out of the request's preload info. It checks, in order, the
 * request, its inner select request, the preload info, the preview order and whether that order's
 * resources are ready, and each failed check gives its own fail-reason code. Failure posts a 202
 * report event and success posts a 201. An order whose resources are not ready also gets an extra
 * 200 event first.
 */
package com.tencent.ams.fusion.service.splash.select.task.impl.worker;

import com.tencent.ams.fusion.service.splash.model.SplashOrder;
import com.tencent.ams.fusion.service.splash.model.SplashPreloadInfo;
import com.tencent.ams.fusion.service.splash.select.SelectOrderResponse;
import com.tencent.ams.fusion.service.splash.select.task.SelectOrderTaskRequest;
import com.tencent.ams.fusion.utils.LogUtil;

public class PreviewSelectOrderTask extends AbstractSelectOrderTask {
    private static final String TAG = "PreviewSelectOrderTask";

    @Override
    protected SelectOrderResponse executeInternal() {
        LogUtil.i(TAG, "预览选单开始");
        // Stays null when an earlier check fails, so the 202 event is then posted without an
        // order.
        SplashOrder order = null;
        SelectOrderTaskRequest request = getRequest();
        SelectOrderResponse response = null;
        if (request == null) {
            response = generateIllegalSelectOrderResponse(1);
        } else if (request.getSelectOrderRequest() == null) {
            response = generateIllegalSelectOrderResponse(1);
        } else {
            SplashPreloadInfo preloadInfo = request.getPreloadInfo();
            if (preloadInfo != null) {
                order = preloadInfo.getPreviewOrder();
                if (order == null) {
                    response = generateIllegalSelectOrderResponse(4);
                } else {
                    // The 200 event carries this task's own fail reason (128), not the 8 returned
                    // below.
                    if (!order.isResourceReady()) {
                        postReportEvent(order, 200,
                                getFailReason(), Integer.MIN_VALUE);
                        response = generateIllegalSelectOrderResponse(8);
                    }
                }
            } else {
                response = generateIllegalSelectOrderResponse(2);
            }
        }
        // A non-null response means a check failed, so past this block order is known to be
        // non-null.
        if (response != null) {
            postReportEvent(order, 202,
                    response.getRawFailReason(), Integer.MIN_VALUE);
            // The reason is printed in binary, so 8 shows as "1000".
            LogUtil.w(TAG, "预览选单失败, failReason: " + Integer.toBinaryString(response.getRawFailReason()));
            return response;
        }
        postReportEvent(order, 201,
                0, Integer.MIN_VALUE);
        LogUtil.i(TAG, "预览选单成功: " + order.getUoid());
        return generateSelectOrderResponse(order);
    }

    @Override
    public void cancel() {

    }

    @Override
    public int getSelectOrderType() {
        return 1;
    }

    @Override
    public int getFailReason() {
        return 128;
    }
}
