// Stand-in for the WeChat open SDK's SendAuth (outside code): the login response.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class SendAuth {
    public static class Resp extends BaseResp {
        public static final int TYPE = 1;
        public String code;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
