package com.syrotro.gcloud.msdk.pelronix.wechat;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * Receives the requests and responses WeChat hands to WeChatAgentActivity; set by the MSDK WeChat
 * channel through WeChatAgentActivity.setListener.
 */
public interface WeChatListener {
    void onReqListener(BaseReq req);

    void onRespListener(BaseResp resp);
}
