/*
 * Builds signed request descriptions for the popup service: the info fetch as a GET to a fixed
 * host, and the condition query and report as POSTs to URLs from the popup config. Each builder
 * starts from getDefaultUrlParams, which copies game, key and install data from the login-state
 * singleton. The builder then sets its URL and any JSON body fields in postInfo. Finally it calls
 * generateUri, which appends the common query parameters and a sig. The sig is an MD5 over the
 * path, the query parameters, the JSON body text and the game key.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.Md5;

import org.json.JSONException;

/************************************************************
 *
 * 功能描述 ： HTTP接口连接构建工具
 *
 *************************************************************/
public class MSDKPopupUriUtils {

    // 请求参数key值

    private static String REQUEST_KEY_GAME_ID = "game_id";

    private static String REQUEST_KEY_INSTALL_ID = "install_id";

    private static String REQUEST_KEY_OS = "os";

    private static String REQUEST_KEY_VERSION = "version";

    private static String REQUEST_KEY_CHANNEL_ID = "channel_id";

    private static String REQUEST_KEY_GOPEN_ID = "gopenid";

    private static String REQUEST_KEY_TOKEN = "token";

    private static String REQUEST_KEY_POP_ID = "pop_id";

    private static String REQUEST_KEY_SCENE = "scene";

    private static String REQUEST_KEY_JWT_TOKEN = "jwt_token";

    private static String REQUEST_KEY_DATA = "data";

    private static String REQUEST_KEY_EXTRA = "extra";

    /**
     * Appended after the other query parameters; the sig value itself is not part of the signed
     * text.
     */
    private static String REQUEST_KEY_SIG = "sig";

    public static enum RequestType {
        GET,
        POST
    }

    // 请求链接数据类
    public static class MSDKRequest {
        /**
         * GET requests carry an empty postData; POST requests carry the JSON body as text.
         */
        public RequestType requestType;
        public Uri uri;
        public String postData;

        public MSDKRequest(RequestType requestType, Uri uri, String postData) {
            this.requestType = requestType;
            this.uri = uri;
            this.postData = postData;
        }
    }

    // 生成包含签名和通用参数信息的uri
    private static Uri generateUri(MSDKPopupUrlParams popupUrlParams) {
        // os is formatted with %d, so it must hold an integral value or String.format throws; all
        // values are inserted as they are, with no URL encoding.
        String params = String.format("%s=%s&%s=%s&%s=%d&%s=%s", REQUEST_KEY_GAME_ID, popupUrlParams.gameID, REQUEST_KEY_INSTALL_ID, popupUrlParams.installID, REQUEST_KEY_OS, popupUrlParams.os, REQUEST_KEY_VERSION, popupUrlParams.version);
        String postInfo = popupUrlParams.postInfo.toString();
        // The signed path is actionPath when set, otherwise the path component of urlStr, so any
        // query already present in urlStr is left out of the signature.
        String signActionPath = TextUtils.isEmpty(popupUrlParams.actionPath) ? Uri.parse(popupUrlParams.urlStr).getPath() : popupUrlParams.actionPath;
        // Example: path /popup/get_info, game_id=G&install_id=I&os=1&version=V, an empty body and
        // key K sign the text /popup/get_info?game_id=G&install_id=I&os=1&version=VK; an empty
        // JSON object is dropped, while any other body text goes between the version value and the
        // key.
        String str = String.format("%s?%s%s%s", signActionPath, params, TextUtils.equals("{}", postInfo) ? "" : postInfo, popupUrlParams.gameKey);
        String sign = Md5.md5(str);
        String tmpUriStr = popupUrlParams.urlStr;
        // Without actionPath the parameters are joined to urlStr with & if it already has a query,
        // otherwise with ?; with actionPath, the path is concatenated directly onto urlStr.
        String uriStr = TextUtils.isEmpty(popupUrlParams.actionPath) ?
                        (tmpUriStr.contains("?") ?
                         String.format("%s&%s&%s=%s", tmpUriStr, params, REQUEST_KEY_SIG, sign) :
                         String.format("%s?%s&%s=%s", tmpUriStr, params, REQUEST_KEY_SIG, sign)) :
                        String.format("%s%s?%s&%s=%s", popupUrlParams.urlStr, popupUrlParams.actionPath, params, REQUEST_KEY_SIG, sign);
        return Uri.parse(uriStr);
    }

    // 用登录状态填充通用请求参数
    private static MSDKPopupUrlParams getDefaultUrlParams() {
        // generateUri calls postInfo.toString even for getInfo, which adds nothing to it, so a new
        // MSDKPopupUrlParams must come with a non-null postInfo.
        MSDKPopupUrlParams popupUrlParams = new MSDKPopupUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        popupUrlParams.gameID = loginState.gameID;
        popupUrlParams.gameKey = loginState.sdkKey;
        popupUrlParams.installID = loginState.getInstallId();
        popupUrlParams.version = "1.0.0.367";
        return popupUrlParams;
    }

    /**
     * 构造请求公告信息的接口链接
     * @return
     */
    public static MSDKRequest getInfo() {
        MSDKPopupUrlParams popupUrlParams = getDefaultUrlParams();
        popupUrlParams.urlStr = MSDKPopupUriConstants.HOST;
        popupUrlParams.actionPath = "/popup/get_info";
        Uri uri = generateUri(popupUrlParams);
        // No body fields are added here, so the signature covers only the path, the query
        // parameters and the key.
        return new MSDKRequest(RequestType.GET, uri, "");
    }

    /**
     * 构造条件查询接口链接
     * @param popupConfig
     * @return
     */
    public static MSDKRequest queryCondition(MSDKPopupConfig popupConfig) {
        MSDKPopupUrlParams popupUrlParams = getDefaultUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        popupUrlParams.urlStr = popupConfig.checkUrl;
        String postData = "";
        try {
            popupUrlParams.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            popupUrlParams.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            popupUrlParams.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            popupUrlParams.postInfo.put(REQUEST_KEY_POP_ID, popupConfig.popID);
            popupUrlParams.postInfo.put(REQUEST_KEY_SCENE, popupConfig.scene);
            popupUrlParams.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            // postData and the signed text both come from postInfo.toString on the same unchanged
            // object, so the body sent matches the text that was signed.
            postData = popupUrlParams.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }

        Uri uri = generateUri(popupUrlParams);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }

    /**
     * 构造上报接口链接
     * @param popupConfig
     * @param dataExtra
     * @return
     */
    public static MSDKRequest reportData(MSDKPopupConfig popupConfig, String dataExtra) {
        MSDKPopupUrlParams popupUrlParams = getDefaultUrlParams();
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        popupUrlParams.urlStr = popupConfig.reportUrl;
        String postData = "";
        try {
            popupUrlParams.postInfo.put(REQUEST_KEY_CHANNEL_ID, loginState.channelID);
            popupUrlParams.postInfo.put(REQUEST_KEY_GOPEN_ID, loginState.gOpenID);
            popupUrlParams.postInfo.put(REQUEST_KEY_TOKEN, loginState.token);
            popupUrlParams.postInfo.put(REQUEST_KEY_POP_ID, popupConfig.popID);
            popupUrlParams.postInfo.put(REQUEST_KEY_SCENE, popupConfig.scene);
            popupUrlParams.postInfo.put(REQUEST_KEY_JWT_TOKEN, loginState.jwtToken);
            // Only the report adds the data field; in org.json, putting a null value removes the
            // key, so a null dataExtra sends no data field.
            popupUrlParams.postInfo.put(REQUEST_KEY_DATA, dataExtra);
            postData = popupUrlParams.postInfo.toString();
        } catch (JSONException e) {
            MSDKPopupLog.e(e.toString());
        }
        Uri uri = generateUri(popupUrlParams);
        return new MSDKRequest(RequestType.POST, uri, postData);
    }
}
