// Stand-in for the WeChat open SDK's BaseReq (outside code): a request WeChat hands to the app.
package com.tencent.mm.opensdk.modelbase;

public class BaseReq {
    public String openId;
}
