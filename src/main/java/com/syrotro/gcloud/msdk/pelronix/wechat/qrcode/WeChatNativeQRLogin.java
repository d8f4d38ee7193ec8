/*
 * Runs WeChat QR-code login through the SDK's DiffDevOAuth. showQRCode starts an auth session with
 * this object as callback; the SDK then reports the QR image, the scan and the final result, and
 * each step starts WeChatQRCodeActivity with an action string. Results reach the listener given to
 * the last showQRCode as JSON strings: success carries the auth code, failure uses code 2 for
 * cancel and 3 for other errors. One lazily created instance is shared, and its sequence id is a
 * static field that each non-empty getInstance argument replaces.
 */
package com.syrotro.gcloud.msdk.pelronix.wechat.qrcode;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.CommonTools;
import com.syrotro.gcloud.msdk.pelronix.core.tools.ConfigManager;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.wechat.WeChatConst;
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory;
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth;
import com.tencent.mm.opensdk.diffdev.OAuthErrCode;
import com.tencent.mm.opensdk.diffdev.OAuthListener;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *     Android 源生扫码登录
 * </p>
 */
public class WeChatNativeQRLogin implements OAuthListener {

    private static final String TAG = "QRLogin";
    private IDiffDevOAuth wxOAuth;
    private static volatile WeChatNativeQRLogin instance;
    /**
     * Tags logs and the JSON sent to the listener; shared by every call since it is static.
     */
    private static String mSeqId = "";
    private WeChatNativeQRCodeListener listener;
    private WeChatNativeQRLogin() {
        wxOAuth = DiffDevOAuthFactory.getDiffDevOAuth();
    }

    /**
     * Double-checked locking on a volatile field builds the instance once; a null or empty seqId
     * keeps the previous one.
     */
    public static WeChatNativeQRLogin getInstance(String seqId) {
        if (instance == null) {
            synchronized (WeChatNativeQRLogin.class) {
                if (instance == null) {
                    instance = new WeChatNativeQRLogin();
                }
            }
        }
        if(seqId!= null && !seqId.isEmpty()){
            WeChatNativeQRLogin.mSeqId = seqId;
        }
        return instance;
    }
    public void showQRCode(Context context, String nonceStr, String timestamp, String signature, String extraScope, WeChatNativeQRCodeListener listener) {
        MSDKLog.d(WeChatNativeQRLogin.mSeqId,"showQRCode invoked");
        // Stops any earlier session and removes its listeners first, so only one auth runs at a
        // time and the new listener replaces the old.
        this.wxOAuth.stopAuth();
        this.wxOAuth.removeAllListeners();
        this.listener = listener;

        // Fixed scopes with any extra appended; e.g. extraScope "x" gives the four scopes followed
        // by ",x".
        String scope = "snsapi_login,snsapi_userinfo,snsapi_friend,snsapi_message";
        if(extraScope !=null && !extraScope.isEmpty()){
            scope = scope + "," + extraScope;
        }
        Log.d(TAG,"qrlogin scope : " + scope);
        String appid = ConfigManager.getInstance(context).readProperties(WeChatConst.MSDK_WECHAT_CONFIG_SECTION,WeChatConst.MSDK_WECHAT_APP_ID);
        // A false return means the session did not start, so the listener is failed with code 3
        // right away.
        boolean startQRCheck = this.wxOAuth.auth(appid, scope, nonceStr, timestamp, signature, this);

        if(!startQRCheck) {
            notifyLoginFail(3,"weixin qr code login, sdk auth fail");
        }
    }

    /**
     * The listener is cleared last so the cancel failure can still be delivered; later
     * notifications do nothing until showQRCode sets a new one.
     */
    public void cancel(boolean notifyFailure){
        Log.d("QRLogin","cancel scan code login");
        this.wxOAuth.stopAuth();
        this.wxOAuth.removeAllListeners();
        this.wxOAuth.detach();
        if(notifyFailure){
            notifyLoginFail(2,"weixin qc code login, user cancel");
        }
        listener = null;
    }

    /**
     * Sends code, thirdCode -1, msg and seqId as JSON; with no listener the failure is only
     * logged.
     */
    private void notifyLoginFail(int eventCode,String message) {

        MSDKLog.e(mSeqId,"code : "+eventCode+", msg : "+ message);
        if(listener!=null){
            JSONObject jsonRes = new JSONObject();
            try {
                jsonRes.put("code", eventCode);
                jsonRes.put("thirdCode", -1);
                jsonRes.put("msg",message);
                jsonRes.put("seqId",mSeqId);
            } catch (JSONException e) {
                MSDKLog.e(mSeqId,"notifyLoginFail with error: " + e.getMessage());
            }
            listener.notifyLoginFail(jsonRes.toString());
        }
    }

    @Override
    public void onAuthGotQrcode(String qrcodeImgPath, byte[] qrcodeImgBuf) {

        String filePath = qrcodeImgPath;
        Log.d("QRLogin","[ " + mSeqId + "] qrcodeImgPath : " + qrcodeImgPath);
        Bitmap bmp = null;
        // A path from the SDK is used as given; a byte buffer is decoded and written as PNG to a
        // private "msdk" directory so the QR activity can load it by path.
        if (qrcodeImgPath != null) {
            bmp = BitmapFactory.decodeFile(qrcodeImgPath);
        } else if (qrcodeImgBuf != null) {
            bmp = BitmapFactory.decodeByteArray(qrcodeImgBuf, 0, qrcodeImgBuf.length);

            // we must save bmp to storage!
            // bmp -> file
            if(bmp != null) {
                ContextWrapper cw = new ContextWrapper(MSDKPlatform.getActivity());
                File directory = cw.getDir("msdk", Context.MODE_PRIVATE);
                File filePic = new File(directory, "qrcodeImg.png");
                FileOutputStream fos = null;
                try {
                    fos = new FileOutputStream(filePic);
                    bmp.compress (Bitmap.CompressFormat.PNG, 100, fos);
                    // Only set after compress returns; if opening or writing throws, filePath
                    // stays null because this branch had no SDK path.
                    filePath = filePic.getAbsolutePath();
                } catch (Exception e) {
                    Log.e(TAG,"onAuthGotQrcode fail, message : "+ e.getMessage());
                } finally {
                    try {
                        if(fos != null) {
                            fos.close();
                        }
                    } catch (Exception e) {
                        Log.e(TAG,"io exception, message : "+ e.getMessage());
                    }
                }
            }
        } else {
            Log.e(TAG,"[ " + mSeqId + " ] qrcodeImgPath and imgBuf are both null");
        }
        if(bmp!=null){
            // Only the path is passed on, so the bitmap is freed here.
            bmp.recycle();
        }
        // Null when the SDK gave no path and the buffer could not be decoded or saved.
        if(filePath == null){
            notifyLoginFail(3,"weixin qr code login, get qr code image error!");
        }else {
            updateQrCodeImgActivity("com.syrotro.msdk.weixin.qrcode.QRCODE_READY", filePath);
        }

    }

    @Override
    public void onQrcodeScanned() {
        Log.d(TAG,"[ " + mSeqId + " ] onQrcodeScanned");
        updateQrCodeImgActivity("com.syrotro.msdk.weixin.qrcode.QRCODE_SCANNED", null);
    }

    @Override
    public void onAuthFinish(OAuthErrCode errCode, String authCode) {
        Log.d(TAG,"[ " + mSeqId + " ] onAuthFinish, errCode : "+ errCode + ", code : "+authCode);
        // The QR screen is told to hide before the result is reported, whatever errCode is.
        updateQrCodeImgActivity("com.syrotro.msdk.weixin.qrcode.HIDE_AUTH", null);

        // OK reports the auth code, Cancel fails with code 2, and every other error code fails
        // with code 3.
        switch (errCode) {
            case WechatAuth_Err_OK: {
                notifyLoginSuccess(authCode);
            }
            break;
            case WechatAuth_Err_Cancel: {
                notifyLoginFail(2,"onAuthFinish errCode : "+ errCode + ", user cancel");
            }
            break;
            default : {
                notifyLoginFail(3,"onAuthFinish errCode : "+ errCode);
            }
        }
    }

    /**
     * pluginData is a JSON string nested in the result; e.g. authCode "abc" gives pluginData
     * "{\"code\":\"abc\"}" alongside channel WeChat and channelID 1.
     */
    private void notifyLoginSuccess(String authCode) {
        Log.e(TAG,"[ " + mSeqId + " ] code : "+ authCode);
        if(listener !=null) {
            JSONObject jsonRes = new JSONObject();
            try {
                jsonRes.put("channel", "WeChat");
                jsonRes.put("channelID", 1);
                JSONObject jsonPluginData = new JSONObject();
                jsonPluginData.put("code", authCode);
                jsonRes.put("pluginData", jsonPluginData.toString());

            } catch (JSONException e) {
                MSDKLog.e(mSeqId, "notifyLoginSuccess with error: " + e.getMessage());
            }

            listener.notifyLoginSuccess(jsonRes.toString());
        }
    }

    /**
     * Each update starts WeChatQRCodeActivity from the current platform activity with the action,
     * seq id and optional image path. An exception while starting is only logged, while an invalid
     * current activity fails the login with code 3.
     */
    private void updateQrCodeImgActivity(String action, String filePath){
        Activity curActivity = MSDKPlatform.getActivity();
        if (CommonTools.checkActivityStatus(curActivity)) {
            try {
                Intent transferIntent = new Intent(curActivity, WeChatQRCodeActivity.class);
                transferIntent.putExtra("action",action);
                transferIntent.putExtra("mSeqId",mSeqId);

                if(filePath!= null) {
                    transferIntent.putExtra("qrcode_img", filePath);
                }
                curActivity.startActivity(transferIntent);

            } catch (Exception e) {
                MSDKLog.e("",String.format("updateQrCodeImgActivity (action: %s) failed: %s", action, e.toString()));

            }
        } else {
            String errMsg = String.format("updateQrCodeImgActivity (action: %s) failed: %s", action,
                    "current activity is invalid");
            notifyLoginFail(3,errMsg);
            MSDKLog.e("", errMsg);

        }
    }
}
