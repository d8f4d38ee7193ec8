// Stand-in for the WeChat open SDK's WXAPIFactory (outside code, sign-in service not rebuilt): talks to the WeChat app only through what the device shows of it.
package com.tencent.mm.opensdk.openapi;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.modelmsg.LaunchFromWX;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.ShowMessageFromWX;

/**
 * An intent from WeChat carries the command in the int extra "_wxapi_command_type" (the TYPE of
 * SendAuth.Resp, ShowMessageFromWX.Req, LaunchFromWX.Req or WXLaunchMiniProgram.Resp), the open id
 * in "_wxapi_openid", a login code in "_wxapi_sendauth_code" and a mini program's message in
 * "_wxapi_ext_msg".
 */
public class WXAPIFactory {
    public static final String WECHAT_PACKAGE_NAME = "com.tencent.mm";
    public static final String EXTRA_COMMAND_TYPE = "_wxapi_command_type";
    public static final String EXTRA_OPENID = "_wxapi_openid";
    public static final String EXTRA_SENDAUTH_CODE = "_wxapi_sendauth_code";
    public static final String EXTRA_EXT_MSG = "_wxapi_ext_msg";

    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            /** Registers only a non-empty app id, and only with WeChat installed. */
            @Override
            public boolean registerApp(String id) {
                return !TextUtils.isEmpty(id) && installedWeChat() != null;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || handler == null) {
                    return false;
                }
                String openId = intent.getStringExtra(EXTRA_OPENID);
                openId = openId == null ? "" : openId;
                switch (intent.getIntExtra(EXTRA_COMMAND_TYPE, 0)) {
                    case SendAuth.Resp.TYPE:
                        SendAuth.Resp auth = new SendAuth.Resp();
                        auth.code = intent.getStringExtra(EXTRA_SENDAUTH_CODE);
                        return deliver(handler, auth, openId);
                    case WXLaunchMiniProgram.Resp.TYPE:
                        WXLaunchMiniProgram.Resp miniProgram = new WXLaunchMiniProgram.Resp();
                        miniProgram.extMsg = intent.getStringExtra(EXTRA_EXT_MSG);
                        return deliver(handler, miniProgram, openId);
                    case ShowMessageFromWX.Req.TYPE:
                        return deliver(handler, new ShowMessageFromWX.Req(), openId);
                    case LaunchFromWX.Req.TYPE:
                        return deliver(handler, new LaunchFromWX.Req(), openId);
                    default:
                        return false;
                }
            }

            /** The API level of the installed WeChat app (its version code), 0 without WeChat. */
            @Override
            public int getWXAppSupportAPI() {
                PackageInfo weChat = installedWeChat();
                return weChat == null ? 0 : weChat.versionCode;
            }

            private PackageInfo installedWeChat() {
                try {
                    return context.getPackageManager().getPackageInfo(WECHAT_PACKAGE_NAME, 0);
                } catch (PackageManager.NameNotFoundException e) {
                    return null;
                }
            }
        };
    }

    private static boolean deliver(IWXAPIEventHandler handler, BaseResp resp, String openId) {
        resp.openId = openId;
        handler.onResp(resp);
        return true;
    }

    private static boolean deliver(IWXAPIEventHandler handler, BaseReq req, String openId) {
        req.openId = openId;
        handler.onReq(req);
        return true;
    }
}
