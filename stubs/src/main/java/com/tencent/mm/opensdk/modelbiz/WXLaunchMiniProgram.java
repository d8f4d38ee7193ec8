// Stand-in for the WeChat open SDK's WXLaunchMiniProgram (outside code): the response of a launched mini program.
package com.tencent.mm.opensdk.modelbiz;

import com.tencent.mm.opensdk.modelbase.BaseResp;

public class WXLaunchMiniProgram {
    public static class Resp extends BaseResp {
        public static final int TYPE = 19;
        public String extMsg;

        @Override
        public int getType() {
            return TYPE;
        }
    }
}
