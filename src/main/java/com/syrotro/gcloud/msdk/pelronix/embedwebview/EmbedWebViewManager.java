/*
 * Hosts one embedded toolbar web view over the game's current activity and relays its events to
 * the game. openUrl validates the request, records the observer id, binds the activity weakly,
 * then on the UI thread closes any earlier view and builds a ToolBarWebView from extraJson
 * settings. That view is shown in a dialog or in the activity, given any stored layout, background
 * colour and URL. Lifecycle, position, visibility and JS calls act on the shared view and bridge
 * fields. Events come back through EmbedToolBarListener, which reports to the game under
 * mObserverId, and whose onClose resets the shared state so the next openUrl starts fresh.
 */
package com.syrotro.gcloud.msdk.pelronix.embedwebview;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.widget.FrameLayout;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebView;
import com.syrotro.gcloud.msdk.pelronix.view.ToolBarWebViewSetting;
import com.syrotro.gcloud.msdk.pelronix.webview.ShareManager;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewIPCActivity;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class EmbedWebViewManager {
    /**
     * volatile so the double-checked locking in getInstance never hands out a partly constructed
     * instance to another thread.
     */
    private volatile static EmbedWebViewManager instance;

    /**
     * Static and shared across opens. It stays null until setPosition creates it, and close() sets
     * it back to null whenever a view exists, so a later view keeps no stale position.
     */
    private static FrameLayout.LayoutParams mFrameLayoutParams;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Taken from the last openUrl request and sent with every callback to the game; -1 means the
     * request carried none.
     */
    private int mObserverId = -1;
    private ToolBarWebView toolBarWebView = null;
    private EmbedJsProcessor mJsBridge = null;
    /**
     * Held weakly so the manager does not keep a finished activity alive. onClose clears it, and
     * callJS, onShareCallback and close treat null as "no web view".
     */
    private WeakReference<Activity> currentActivity;
    /**
     * Path of the background already applied, so the same image is not queried again; onClose
     * resets it.
     */
    private String backgroundImagePath;

    /**
     * Keys read from the request's extraJson.
     */
    public static final String KEY_WEBVIEW_BACKGROUND_PATH = "bgPath";
    public static final String KEY_WEBVIEW_BACKGROUND_COLOR = "bgColor";
    public static final String KEY_WEBVIEW_WITH_DIALOG = "withDialog";
    public static final String KEY_WEBVIEW_CAN_BACKPRESSED = "canBackPressed";
    public static final String KEY_WEBVIEW_IS_EMBED = "isEmbedWebView";

    private EmbedWebViewManager() {
    }

    /**
     * The outer check skips locking once the instance exists; the inner check stops two threads
     * that both saw null from each creating one.
     */
    public static EmbedWebViewManager getInstance() {
        if (instance == null) {
            synchronized (EmbedWebViewManager.class) {
                if (instance == null) {
                    instance = new EmbedWebViewManager();
                }
            }
        }
        return instance;
    }

    /**
     * onPause reaches only the web view, onStop only the bridge, and onResume both. Each one is a
     * no-op while no view is open.
     */
    public void onPause() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onPause();

                }
            }
        });
    }

    public void onResume() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onResume();
                }
                if (mJsBridge != null) {
                    mJsBridge.onResume();
                }
            }
        });
    }

    public void onStop() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge != null) {
                    mJsBridge.onStop();

                }
            }
        });
    }

    /**
     * Only asks the view to close; the fields are cleared by EmbedToolBarListener.onClose, not
     * here.
     */
    public void onDestroy() {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null)
                    toolBarWebView.close();
            }
        });
    }

    /**
     * Passes the activity result unchanged to the open view, if one exists.
     */
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.onActivityResult(requestCode, resultCode, data);
                }
            }
        });
    }

    /**
     * seqID is not read here. The request is dropped when it has no URL or no platform activity is
     * available.
     */
    public void openUrl(String seqID, final MSDKWebViewReqInfo wbInfo){
        MSDKLog.d("","open url start, with observerId");
        if (wbInfo == null || IT.isEmpty(wbInfo.url)) {
            MSDKLog.e("","url can not be null");
            return;
        }

        if (MSDKPlatform.getActivity() == null) {
            MSDKLog.e("","activity can not be null");
            return;
        }

        // For example, extraJson {"MSDK_KEY_OBSERVER_ID":7} makes every later callback carry 7;
        // without the key it is -1.
        mObserverId = IT.getJsonInt(wbInfo.extraJson,"MSDK_KEY_OBSERVER_ID", -1);

        // Rebinds only when the stored activity was collected or differs from the platform's
        // current one.
        if (currentActivity == null || currentActivity.get() == null || currentActivity.get() != MSDKPlatform.getActivity()) {
            if (MSDKPlatform.getActivity() != null) {
                currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
            }
        }

        if(currentActivity != null && currentActivity.get() != null){
            MSDKLog.d("","start " + currentActivity.get());
            currentActivity.get().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Any previous web view is closed first so only one embedded view exists at a
                    // time; close() runs inline here on the UI thread, so the activity cleared by
                    // onClose is bound again.
                    close();
                    if (currentActivity == null || currentActivity.get() == null) {
                        currentActivity = new WeakReference<>(MSDKPlatform.getActivity());
                    }

                    // The global config value, default true, is used unless extraJson names the
                    // key. Then {"WEBVIEW_LONG_CLICK_SAVE_PHOTO":false} turns long-click saving
                    // off for this view.
                    boolean isClickSavePhoto = IT.getConfig("WEBVIEW_LONG_CLICK_SAVE_PHOTO",true);

                    try {
                        if (IT.isNonEmpty(wbInfo.extraJson)) {
                            JSONObject jsonObject = new JSONObject(wbInfo.extraJson);

                            if (jsonObject.has("WEBVIEW_LONG_CLICK_SAVE_PHOTO")) {
                                isClickSavePhoto = IT.getJsonBoolean(wbInfo.extraJson, "WEBVIEW_LONG_CLICK_SAVE_PHOTO", true);
                            }
                        }

                    } catch (JSONException e) {
                        MSDKLog.d("",  e.getMessage());
                    }

                    // Every view option comes from extraJson through ToolBarWebViewSetting, so two
                    // opens with different JSON can produce differently configured views.
                    toolBarWebView = new ToolBarWebView(MSDKPlatform.getActivity(),
                            ToolBarWebViewSetting.getShareChannels(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5Enable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isX5UploadEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isPortraitBarEnable(wbInfo.extraJson),
                            ToolBarWebViewSetting.isLandscapeBarEnable(wbInfo.extraJson),
                            isClickSavePhoto);

                    toolBarWebView.setToolBarEnable(ToolBarWebViewSetting.isToolBarEnable(wbInfo.extraJson));

                    // The bridge and listener are attached before the view is shown, so its first
                    // progress or prompt events already reach this manager.
                    mJsBridge = new EmbedJsProcessor(toolBarWebView);

                    toolBarWebView.setToolBarListener(new EmbedToolBarListener());

                    if(toolBarWebView == null) return;

                    // withDialog defaults to false, so the view is placed in the activity unless
                    // the request asks otherwise.
                    boolean isWithDialog = IT.getJsonBoolean(wbInfo.extraJson, KEY_WEBVIEW_WITH_DIALOG, false);
                    if (isWithDialog) {
                        MSDKLog.d("","open with dialog");
                        boolean isCanBackPressed = ToolBarWebViewSetting.isBackpressEnable(wbInfo.extraJson);
                        boolean isFullScreen = ToolBarWebViewSetting.isFullscreenEnable(wbInfo.extraJson);
                        // The request flag can only force full screen on; when it is false, the
                        // extraJson setting decides.
                        if(wbInfo.isFullScreen){
                            isFullScreen = true;
                        }
                        toolBarWebView.showWithDialog(isCanBackPressed, isFullScreen);
                    } else {
                        MSDKLog.d("","open in activity");
                        toolBarWebView.showWithActivity(MSDKPlatform.getActivity());
                    }

                    // Applies a position from setPosition only if it survived the close() above,
                    // which sets it to null when an earlier view was open.
                    if(mFrameLayoutParams != null){
                        toolBarWebView.setLayoutParams(mFrameLayoutParams);
                    }

                    // White unless extraJson gives bgColor as an int.
                    int color = IT.getJsonInt(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_COLOR, Color.WHITE);
                    toolBarWebView.setWebViewBackgroundColor(color);
                    toolBarWebView.loadUrl(wbInfo.url);
                }
            });
        }


        // Runs on the caller's thread after the UI work is posted. The image is applied later, on
        // the UI thread, only if a view exists by then.
        String bgPath = IT.getJsonString(wbInfo.extraJson, KEY_WEBVIEW_BACKGROUND_PATH, "");
        setWebViewBackground(bgPath);

    }

    /**
     * The position JSON gives x, y, width and height in pixels. The first call, or the first after
     * close(), sizes the params to the full display. Missing keys fall back to 0 and the display
     * size. For example, {"x":100,"y":50} on a 1080x1920 display gives margins 100 and 50 and a
     * 1080x1920 box.
     */
    public void setPosition(String seqID, final String position){

        MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFrameLayoutParams == null) {
                    mDisplayMetrics = new DisplayMetrics();

                    if (MSDKPlatform.getActivity() != null) {
                        MSDKPlatform.getActivity().getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
                        mFrameLayoutParams = new FrameLayout.LayoutParams(mDisplayMetrics.widthPixels, mDisplayMetrics.heightPixels);
                    }
                }

                // The params stay null when no activity was available to measure the display, so
                // nothing is applied.
                if (mFrameLayoutParams == null || mDisplayMetrics == null) {
                    MSDKLog.d("","embedwebview mFrameLayoutParams initialization failed");
                    return;
                }

                int x = IT.getJsonInt(position, "x", 0);
                int y = IT.getJsonInt(position, "y", 0);
                int width = IT.getJsonInt(position, "width", mDisplayMetrics.widthPixels);
                int height = IT.getJsonInt(position, "height", mDisplayMetrics.heightPixels);

                MSDKLog.d("","set position : " + x + ", " + y + ", " + width + ", " + height);

                // Top-left gravity makes leftMargin and topMargin act as x and y offsets from the
                // container's corner.
                mFrameLayoutParams.gravity = Gravity.START | Gravity.TOP;
                mFrameLayoutParams.leftMargin = x;
                mFrameLayoutParams.topMargin = y;
                mFrameLayoutParams.width = width;
                mFrameLayoutParams.height = height;

                if (toolBarWebView != null) {
                    toolBarWebView.setLayoutParams(mFrameLayoutParams);
                }

            }
        });
    }

    /**
     * The value goes to the current view only; it is not stored, so a view opened later ignores
     * it.
     */
    public void setVisibility(String seqID, final boolean visibility){
        runOnUIThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView != null) {
                    toolBarWebView.setVisibility(visibility);
                }
            }
        });
    }

    private void setWebViewBackground(final String imagePath){
        MSDKLog.d("","setWebViewBackground：" + imagePath);
        // An empty path or the one already applied skips the query. The path is recorded only
        // after the bitmap is set, so two quick calls with a new path both query.
        if(IT.isEmpty(imagePath) || imagePath.equals(backgroundImagePath)) return;
        IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
            @Override
            public void onNotify(HashMap<String, Bitmap> hashMap) {
                if (IT.isEmpty(hashMap)) {
                    MSDKLog.e("","query bitmap return null, return");
                    return;
                }

                // The map is keyed by the requested path; the bitmap is passed on as the query
                // returned it.
                final Bitmap bitmap = hashMap.get(imagePath);
                MSDKPlatform.getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (toolBarWebView == null) {
                            MSDKLog.e("","tool bar WebView is not available, background skipped");
                            return;
                        }
                        toolBarWebView.setWebViewBackground(bitmap);
                        backgroundImagePath = imagePath;
                    }
                });
            }

            @Override
            public void onResult(MSDKRet msdkRet) {
                MSDKLog.e("","query bitmap failed");
            }
        }, imagePath);
    }

    /**
     * Checked on the caller's thread, then the bridge is checked again on the UI thread, because
     * onClose may clear it before the runnable runs.
     */
    public void callJS(final String seqID, final String jsonJsPara){
        MSDKLog.d(seqID,"call js:" + jsonJsPara);

        if(currentActivity == null || currentActivity.get() == null || toolBarWebView == null) {
            MSDKLog.e(seqID,"EmbedWebView is destroyed:" + jsonJsPara);
            return;
        };
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mJsBridge == null) {
                    MSDKLog.e(seqID,"EmbedWebView is destroyed:" + jsonJsPara);
                    return;
                }
                mJsBridge.sendToJs(jsonJsPara);
            }
        });
    }

    /**
     * A retJson that fails to parse is logged and ignored; otherwise a toast shows the result code
     * on the UI thread.
     */
    public void onShareCallback(String retJson){
        MSDKLog.d("","onShareCallback:" + retJson);
        if(currentActivity == null || currentActivity.get() == null || toolBarWebView == null) return;
        MSDKRet msdkRet = null;
        try {
            msdkRet = new MSDKRet(retJson);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        if(msdkRet == null) return;
        final int retCode = msdkRet.retCode;
        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ShareManager.showToast(currentActivity.get().getApplicationContext(), retCode);
            }
        });
    }

    /**
     * Only posts the close. The view, bridge and activity fields are reset by the listener's
     * onClose, so right after this call they may still be set.
     */
    public void close(){
        MSDKLog.d("","close web view");
        if(currentActivity == null || currentActivity.get() == null) {
            MSDKLog.e("","EmbedWebView is already destroyed");
            return;
        }

        currentActivity.get().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (toolBarWebView == null) {
                    return;
                }
                mFrameLayoutParams = null;
                toolBarWebView.close();
            }
        });
    }

    /**
     * 给游戏层发消息
     * @param msgType
     * @param msgJson
     */
    private void sendMessageToGame(final int msgType, final String msgJson) {
        MSDKLog.d("","what = " + msgType + ", parasJsonMsg = " + msgJson);

        // The message reaches the game by starting WebViewIPCActivity with the type, payload and
        // the last observer id as extras; the sequence id is always empty.
        Intent intent = new Intent(MSDKPlatform.getActivity(),WebViewIPCActivity.class);
        intent.putExtra("ipc_webview_msg_type", msgType);
        intent.putExtra("ipc_webview_msg", msgJson);
        intent.putExtra("webview_key_observer_id", mObserverId);
        intent.putExtra("webview_key_seq_id", "");
        MSDKPlatform.getActivity().startActivity(intent);
    }

    /**
     * Wraps a payload from the page as message type 101 with method id 413 and success code 0,
     * then reports it to the game under the current observer id.
     */
    public void sendJsToGame(final String msgJsonData){
        MSDKLog.d("","sendJsToGame:" + msgJsonData);

        MSDKWebViewRet ret = new MSDKWebViewRet();
        ret.msgType = 101;
        ret.msgJsonData = msgJsonData;
        ret.retCode = 0;
        ret.retMsg = "js call webview nativie";
        ret.methodNameID = 413;

        webviewCallback(mObserverId,ret,"");

    }

    /**
     * 给游戏层发送结果
     * @param observerId
     * @param ret
     * @param seqId
     */
    private void webviewCallback(int observerId, MSDKWebViewRet ret, String seqId) {
        // If ret cannot be turned into JSON, the error is only logged and the game receives
        // nothing for this event.
        try {
            WebViewUtils.callback.embedwebviewCallback(mObserverId, ret.toJSONString(), "");
        } catch (JSONException e) {
            MSDKLog.e("","ret convert to string err: " + e.getMessage());
        }
    }

    /**
     * Compares thread ids to run inline on the main thread; otherwise it posts to the platform
     * activity. When there is no activity, the runnable is dropped after logging.
     */
    private void runOnUIThread(Runnable runnable) {
        if (Looper.getMainLooper().getThread().getId() == Thread.currentThread().getId()) {
            runnable.run();
        } else {
            if (MSDKPlatform.getActivity() != null) {
                MSDKPlatform.getActivity().runOnUiThread(runnable);
            }else {
                MSDKLog.e("","EmbedWebView runOnUIThread failed, MSDKPlatform get Activity is null");
            }
        }
    }

    /**
     * Receives events from the view created in openUrl and turns them into game callbacks or
     * manager state changes.
     */
    class EmbedToolBarListener implements ToolBarWebView.ToolBarListener {

        @Override
        public void onClose() {
            MSDKLog.d("","event from embed tool bar, onClose");
            // Reports the close to the game first, as type 100 with method id 411, then drops the
            // view, bridge, activity and background path. After that, callJS, onShareCallback and
            // close see "destroyed", and the next background image is queried again.
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 100;
            ret.retCode = 0;
            ret.retMsg = "close webview";
            ret.methodNameID = 411;
            webviewCallback(mObserverId, ret, "");
            toolBarWebView = null;
            mJsBridge = null;
            if(currentActivity != null){
                currentActivity.clear();
            }
            currentActivity = null;
            backgroundImagePath = null;
            System.gc();
        }

        @Override
        public void onProgress(int p) {
            // Progress arriving after close is ignored, since there is no view left to read the
            // URL from.
            if(toolBarWebView == null) {
                MSDKLog.e("","event from embed tool bar, but tool bar WebView is closed!");
                return;
            }
            MSDKLog.d("","event from embed tool bar, onProgress:" + p);
            // Sends the percentage with the page's current URL as type 111 with method id 416.
            MSDKWebViewRet ret = new MSDKWebViewRet();
            ret.msgType = 111;
            ret.embedProgress = p;
            ret.embedUrl = toolBarWebView.getUrl();
            ret.retCode = 0;
            ret.retMsg = "webview progress";
            ret.methodNameID = 416;
            webviewCallback(mObserverId, ret, "");
        }

        @Override
        public boolean onJsPrompt(String message) {
            MSDKLog.d("","event from embed tool bar, onJsPrompt:" + message);
            // With no bridge, the prompt is reported as not consumed; otherwise the bridge
            // decides.
            if (mJsBridge == null) return false;
            return  mJsBridge.processJsMessage(message);


        }

        @Override
        public void onShare(String media) {
            MSDKLog.d("","event from embed tool bar, onShare:" + media);

            if(toolBarWebView == null) {
                MSDKLog.d("","event from embed tool bar, share failed");
                return;
            }

            // The media name picks the channel and a message type (103 or 102). "Moment" gives
            // channel WeChat with 102, and "QQ" gives QQ with 103. "Browser" opens the current URL
            // directly. Any other name keeps msgType 0 and is rejected below.
            int msgType = 0;
            String channel;
            switch (media) {
                case "WeChat":
                    channel = "WeChat";
                    msgType = 103;
                    break;
                case "Moment":
                    channel = "WeChat";
                    msgType = 102;
                    break;
                case "QQ":
                    channel = "QQ";
                    msgType = 103;
                    break;
                case "Qzone":
                    channel = "QQ";
                    msgType = 102;
                    break;
                case "Facebook":
                    channel = "Facebook";
                    msgType = 102;
                    break;
                case "Browser":
                    String url = toolBarWebView.getUrl();
                    ShareManager.shareToBrowser(MSDKPlatform.getActivity(), url);
                    return;
                default:
                    channel = media;
                    break;
            }

            if (msgType == 0 || IT.isEmpty(channel)) {
                MSDKLog.d("","handleShareEvent data error");
                return;
            }

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("channel", channel);
                jsonObject.put("title",toolBarWebView.getTitle());
                String url = toolBarWebView.getUrl();
                if(url != null && url.startsWith("file://")){
                    MSDKLog.e("","not allow to share illegal URL begins with \"file://\"");
                    return;
                }
                jsonObject.put("link",url);
                // type and from_key are fixed values for every share sent from this view; title,
                // link and thumbnail come from the current page.
                jsonObject.put("type", 10001);
                jsonObject.put("thumbPath",toolBarWebView.getWebViewImagePath());
                jsonObject.put("isToastShow", true);
                jsonObject.put("from_key", 2);

                sendMessageToGame(msgType, jsonObject.toString());

            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
    }

}
