// Stand-in for the WeChat open SDK's LaunchFromWX (outside code): WeChat launches the app.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class LaunchFromWX {
    public static class Req extends BaseReq {
        public static final int TYPE = 6;
    }
}
