// Stand-in for the WeChat open SDK's BaseResp (outside code): a response WeChat hands back to the app.
package com.tencent.mm.opensdk.modelbase;

public abstract class BaseResp {
    public String openId;

    /** The command this response answers. */
    public abstract int getType();
}
