// Stand-in for the WeChat open SDK's ShowMessageFromWX (outside code): WeChat asks the app to show a message.
package com.tencent.mm.opensdk.modelmsg;

import com.tencent.mm.opensdk.modelbase.BaseReq;

public class ShowMessageFromWX {
    public static class Req extends BaseReq {
        public static final int TYPE = 4;
    }
}
