/*
 * Handles JSON messages that a page in an embedded toolbar web view sends to native code, and
 * calls JavaScript back in that page. processJsMessage checks the message, reads the method name,
 * and dispatches it. Some methods act directly on the held ToolBarWebView. Some go through the
 * EmbedWebViewManager singleton. Share and send requests go to WebViewIPCActivity in an Intent.
 * Replies and the foreground and background events from onResume and onStop reach the page through
 * sendToJs, which loads a javascript: URL in the same view.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Base64;

import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.webview.JsProcessor;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;
import com.syrotro.gcloud.msdk.tools.FileUtils;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedJsProcessor {
      private static final String TAG_JS_METHOD = "ITOPMethod";
      private static final String TAG_JS_METHOD_MSDK = "MsdkMethod";
      private static final String JS_CALLBACK = "Callback";
      private static final String JS_PARAMKEY = "ParamKey";
      /**
       * 3 * 1024 * 1024 = 3,145,728, compared against String.length(), so the limit counts UTF-16
       * chars rather than bytes.
       */
      private static final int MAX_JS_MSG_SIZE = 3 * 1024 * 1024;
      private static final String JS_FUNCNAME = "msdkCall";
      /**
       * processWebViewShare puts these codes into the Intent as ipc_webview_msg_type so the
       * receiving activity can tell the requests apart.
       */
      protected static final int MSG_JS_OPT_WEBVIEW_CLOSE = 100;
      protected static final int MSG_JS_OPT_WEBVIEW_NATIVE = 101;
      protected static final int MSG_JS_OPT_WEBVIEW_SHARE = 102;
      protected static final int MSG_JS_OPT_WEBVIEW_SEND = 103;
      protected static final int MSG_JS_OPT_WEBVIEW_FULLSCREEN = 104;
      protected static final int MSG_JS_OPT_WEBVIEW_BROWSER = 105;
      protected static final int MSG_JS_OPT_WEBVIEW_REAL_NAME_NOTIFY = 106;
      protected static final int MSG_JS_OPT_WEBVIEW_SCREEN_ORIENTATION = 107;
      protected static final int MSG_JS_OPT_WEBVIEW_GOBACK = 108;
      protected static final int MSG_JS_OPT_WEBVIEW_GOFORWARD = 109;
      protected static final int MSG_JS_OPT_WEBVIEW_GETNETWORKTYPE = 110;
      protected static final int MSG_JS_OPT_EMBED_WEBVIEW_PROGRESS = 111;

      /**
       * Method names are matched with equalsIgnoreCase, so "CloseWebView" and "closewebview" both
       * select the close branch.
       */
      private static final String JS_METHOD_WEBVIEW_CLOSE = "closeWebView";
      private static final String JS_METHOD_WEBVIEW_NATIVE = "jsCallNative";
      private static final String JS_METHOD_WEBVIEW_SHARE = "shareWebView";
      private static final String JS_METHOD_WEBVIEW_SEND = "sendMsgWebView";
      private static final String JS_METHOD_WEBVIEW_SCREEN = "setFullScreen";
      private static final String JS_METHOD_WEBVIEW_MSDK_BROWSER = "OpenUrlInMSDKBrowser";
      private static final String JS_METHOD_WEBVIEW_MSDK_NAME_AUTH = "OnWebRealNameAuthNotify";
      private static final String JS_METHOD_WEBVIEW_SCREEN_ORIENTATION = "setScreenOrientation";
      private static final String JS_METHOD_WEBVIEW_GETNETWORKTYPE = "getNetworkType";
      private static final String JS_METHOD_WEBVIEW_SETPOSITION = "setPosition";

      private static final String JS_METHOD_WEBVIEW_GOBACK = "goBack";
      private static final String JS_METHOD_WEBVIEW_GOFORWARD = "goForward";

      /**
       * Both receives the navigation and toolbar commands and runs the JavaScript built by
       * sendToJs; sendToJs returns early if it is null.
       */
      private ToolBarWebView mToolBarWebView;

      EmbedJsProcessor(ToolBarWebView webView){
          mToolBarWebView = webView;
      }

      /**
       * Returns false only for empty input, input over MAX_JS_MSG_SIZE, or no method name; an
       * unknown method or a JSON error in the share branches still returns true.
       */
      public boolean processJsMessage(String jsonMessage){

          if(IT.isEmpty(jsonMessage)){
              MSDKLog.d("", "jsonMessage is empty");
              return false;
          }

          if(jsonMessage.length() > MAX_JS_MSG_SIZE){
              MSDKLog.d("", "js content size should < 3M");
              return false;
          }

          MSDKLog.d("", "jsonMessage = " + jsonMessage);

          // ITOPMethod wins; MsdkMethod is read only when ITOPMethod is missing or empty, so
          // {"MsdkMethod":"goBack"} still dispatches to goBack.
          String method = IT.getJsonString(jsonMessage, TAG_JS_METHOD, "");
          if (IT.isEmpty(method)) {
              method = IT.getJsonString(jsonMessage, TAG_JS_METHOD_MSDK, "");
          }
          if (IT.isEmpty(method)) {
              return false;
          }

          // Both default to "" when absent; callback names the page function that receives the
          // reply, and an empty one makes sendToJs log and send nothing.
          String paramKey = IT.getJsonString(jsonMessage, JS_PARAMKEY, "");
          String callback = IT.getJsonString(jsonMessage, JS_CALLBACK, "");

          if (JS_METHOD_WEBVIEW_CLOSE.equalsIgnoreCase(method)) {
              closeWebview(paramKey, callback);
          } else if (JS_METHOD_WEBVIEW_SHARE.equalsIgnoreCase(method)) {

              try {
                  // The full message is parsed again and from_key=1 is added, so the IPC activity
                  // gets every original field plus that marker; a parse failure only prints the
                  // stack trace.
                  JSONObject webviewJsonObj = new JSONObject(jsonMessage);
                  webviewJsonObj.put("from_key", 1);
                  this.processWebViewShare(MSG_JS_OPT_WEBVIEW_SHARE, webviewJsonObj.toString());
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          } else if (JS_METHOD_WEBVIEW_SEND.equalsIgnoreCase(method)) {
              try {
                  JSONObject webviewJsonObj = new JSONObject(jsonMessage);
                  webviewJsonObj.put("from_key", 1);
                  this.processWebViewShare(MSG_JS_OPT_WEBVIEW_SEND, webviewJsonObj.toString());
              } catch (JSONException e) {
                  e.printStackTrace();
              }
          } else if (JS_METHOD_WEBVIEW_NATIVE.equalsIgnoreCase(method)) {
              // The raw message is forwarded unchanged, so the game side parses its own
              // parameters.
              EmbedWebViewManager.getInstance().sendJsToGame(jsonMessage);
          } else if (JS_METHOD_WEBVIEW_GOBACK.equalsIgnoreCase(method)) {
              mToolBarWebView.goBack();
          } else if (JS_METHOD_WEBVIEW_GOFORWARD.equalsIgnoreCase(method)) {
              mToolBarWebView.goForward();
          } else if (JS_METHOD_WEBVIEW_GETNETWORKTYPE.equalsIgnoreCase(method)) {
              GetNetworkType(paramKey, callback);
          } else if(JS_METHOD_WEBVIEW_SCREEN.equalsIgnoreCase(method)){
             // A missing key reads as false, which keeps the toolbar shown; true hides it.
             boolean isFullScreen = IT.getJsonBoolean(jsonMessage,"isFullScreen", false);
              mToolBarWebView.setToolBarEnable(!isFullScreen);
          } else if(JS_METHOD_WEBVIEW_SETPOSITION.equalsIgnoreCase(method)){
              // setPosition receives the raw message and reads the position fields itself.
              EmbedWebViewManager.getInstance().setPosition("", jsonMessage);
          } else {//UNKNOWN
              MSDKLog.e("", "can not find cmd");
          }

          return true;
      }

    /**
     * Uses the default page entry point msdkCall.
     */
    public void sendToJs(String para){
        sendToJs(JS_FUNCNAME, para);
    }

    public void sendToJs(String funcName, String para){
        if(mToolBarWebView == null){
            return;
        }
        if(TextUtils.isEmpty(funcName)){
            MSDKLog.d("", "sendToJs funcName is empty");
            return;
        }
        // para is passed through JsProcessor.jsStringArgument before it is wrapped in single
        // quotes; for funcName "cb" and para "1", if the helper leaves "1" unchanged, the URL is
        // javascript:cb('1').
        String jsCode = String.format("javascript:%s('%s')", funcName, JsProcessor.jsStringArgument(para));
        MSDKLog.d("", jsCode);
        mToolBarWebView.loadUrl(jsCode);
    }

    /**
     * WEBVIEW 内部调用 分享
     */
    private void processWebViewShare(int what, String parasJsonMsg) {
        MSDKLog.d("", "what = " + what + ", parasJsonMsg = " + parasJsonMsg);

        // The platform activity serves both as the Intent's context and as the activity that
        // starts it, with observer id 0 and an empty sequence id.
        Intent i = new Intent(MSDKPlatform.getActivity(), WebViewIPCActivity.class);
        i.putExtra("ipc_webview_msg_type", what);
        i.putExtra("ipc_webview_msg", parasJsonMsg);
        i.putExtra("webview_key_observer_id", 0);
        i.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(i);
    }

    /**
     * js调客户端通知结果
     */
    private void onJniNotify(boolean isErrorinfo, final MSDKWebViewRet result) {
        // Errors are shown as a toast through runOnUiThread because the toast must be created on
        // the UI thread, whatever thread this runs on.
        if (isErrorinfo) { // MSDK错误信息
            final Activity activity = MSDKPlatform.getActivity();
            if (activity != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        ShareManager.showToast(activity.getApplicationContext(), result.retCode);
                    }
                });
            } else {
                MSDKLog.e("", "MSDKPlatform.getActivity() return null");
            }
        } else {
            MSDKLog.d("", "WebViewIPCActivity onJniResult:" + result.toString());

            // Set before toString() so the serialized result carries 414, then passed to the embed
            // web view callback with code 401.
            result.methodNameID = 414;
            //通知原生
            WebViewUtils.callback.embedwebviewCallback(401, result.toString(), "");
        }
    }

    /**
     * Uses the page function OnEnterForeground with an empty argument, so the page needs a
     * function with that name to get the event.
     */
    public void onResume() {
        sendToJs("OnEnterForeground", "");
    }

    public void onStop() {
        sendToJs("OnEnterBackground", "");
    }

    /**
     * The callback runs before close(), so the page gets its reply while it is still loaded; para
     * is not used.
     */
    private void closeWebview(String para, String callback) {
        MSDKLog.d("", "Close embed WebView from js");
        this.sendToJs(callback, "");
        EmbedWebViewManager.getInstance().close();
    }

    /**
     * The int is sent as decimal text, for example 1 becomes "1" and the page runs callback('1').
     */
    private void GetNetworkType(String para, String callback) {
        int networkType = EmbedWebViewNetwork.getNetworkType(MSDKPlatform.getActivity());
        String data = "" + networkType;
        this.sendToJs(callback, data);
    }

    /**
     * Decodes base64 image data into a file in a fresh msdk_webview directory and returns its
     * absolute path, or "" on empty input or any failure.
     */
    private String getJsImgDataPath(String imgData) {
        if (TextUtils.isEmpty(imgData)) {
            MSDKLog.e("", "data is empty");
            return "";
        }
        MSDKLog.d("", "imgData length is " + imgData.length());

        FileUtils fileUtils = new FileUtils();
        String resultPath = "";
        File fileDir = new File(fileUtils.filePathForMSDK(false), "msdk_webview");
        MSDKLog.e("", "file:" + fileDir.getAbsolutePath());
        // Deleting the whole directory first leaves only the newest image on disk; if the delete
        // fails, the method returns "".
        if (fileDir.exists() && fileDir.isDirectory()) { //清空原目录文件
            boolean isDelSuc = fileUtils.deleteDir(fileDir);
            if (!isDelSuc) {
                MSDKLog.e("", "create sdcard file error");
                return "";
            }

        }

        // The result of mkdirs is not checked; if it fails, createNewFile below throws and the
        // catch returns "".
        fileDir.mkdirs(); //创建目录

        //按图片类型生成文件名
        String imgFormat = "";
        // Only the MIME text decides the extension: "data:image/png;base64,..." gives
        // thumb<millis>.png, while jpeg or anything else gives thumb<millis>.jpg.
        if (imgData.indexOf("image/png") != -1) { //包含
            imgFormat = "png";
            imgFormat = "thumb" + System.currentTimeMillis() + "." + imgFormat;
        } else if (imgData.indexOf("image/jpeg") != -1) {
            imgFormat = "jpg";
            imgFormat = "thumb" + System.currentTimeMillis() + "." + imgFormat;
        } else { //默认jpg
            imgFormat = "jpg";
            imgFormat = "thumb" + System.currentTimeMillis() + "." + imgFormat;
        }

        File saveImgFile = new File(fileDir, imgFormat);
        MSDKLog.d("", "file name:" + saveImgFile.getAbsolutePath());
        // A name made from the current millisecond can match an earlier file, so any existing file
        // with that name is removed first.
        if (saveImgFile.exists()) {
            saveImgFile.delete();
        }
        FileOutputStream fos = null;
        try {
            saveImgFile.createNewFile();
            fos = new FileOutputStream(saveImgFile);
            // Drops a data-URL prefix; 7 is the length of "base64,", so decoding starts at the
            // first payload character. Data without the prefix is decoded as it stands.
            if (imgData.indexOf("base64,") != -1) {
                imgData = imgData.substring(imgData.indexOf("base64,") + 7);
                fos.write(Base64.decode(imgData, Base64.DEFAULT));//写入文件
            } else {
                fos.write(Base64.decode(imgData, Base64.DEFAULT));//写入文件
            }
            resultPath = saveImgFile.getAbsolutePath();

        } catch (Exception e) {
            resultPath = "";
            MSDKLog.e("", e.getMessage());
        } finally {
            // The stream is closed on both success and failure; an error during close is only
            // logged and does not change resultPath.
            if (fos != null) {
                try {
                    fos.close();
                } catch (Exception e) {
                    MSDKLog.e("", e.getMessage());
                }
            }
        }
        return resultPath;
    }
 
}
