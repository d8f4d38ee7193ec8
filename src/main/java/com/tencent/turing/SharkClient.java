package com.tencent.turing;

import com.tencent.turingsmi.sdk.ISharksCallBack;
import com.tencent.turingsmi.sdk.ITuringInfoProvider;

/**
 * The SDK's side of the Shark transport: starts TuringShark with the host's device model and
 * sends requests through it, answering with onFinish(retCode, cmdId, errCode, dataRetCode, resp).
 */
public class SharkClient {
    /** Server 1 is the production server; any other selects the test server. */
    public void init(TuringEnvironment environment, int server) {
        final ITuringInfoProvider provider = environment.getJob().getTInfoProvider();
        TuringShark.getInstance().init(environment.getAppContext(), () -> provider == null ? null : provider.getModel(), server != 1);
    }

    /**
     * cmdId is the reply id the answer came under (subType); errCode and dataRetCode are the
     * codes the server's reply carries.
     */
    public void sendRequest(int type, final int subType, BaseStruct req, BaseStruct resp, final ISharksCallBack callback) {
        TuringShark.getInstance().sendAsync(type, subType, req, resp, result -> {
            if (callback != null) {
                callback.onFinish(result.getStatus(), subType, result.getSubStatus(), result.getDetail(), result.getKey());
            }
        });
    }
}
