package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

/**
 * Result of a QR code login started by WeChatNativeQRLogin.showQRCode, as a JSON string.
 */
public interface WeChatNativeQRCodeListener {
    void notifyLoginFail(String json);

    void notifyLoginSuccess(String json);
}
