// Stand-in for the WeChat open SDK's OAuthErrCode (outside code): how a QR code login ends.
package com.tencent.mm.opensdk.diffdev;

public enum OAuthErrCode {
    WechatAuth_Err_OK,
    WechatAuth_Err_Cancel
}
