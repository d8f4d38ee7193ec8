/*
 * Builds the popup dialog's web content. The constructor inflates a layout, puts a new WebView in
 * its container and wires the close, back and refresh buttons. Callers call setWindowType to show
 * the close or back button, then call one of the load methods, which stores the source and the
 * IMSDKJSCall callback and then runs load. Page events reach that callback through the buttons,
 * through JSON sent in a JavaScript prompt, and through the methods exposed to page script. A
 * main-frame or SSL error blanks the page and shows the refresh button, which reloads the last
 * source.
 */
package com.syrotro.gcloud.msdk.popup.webview;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.JavascriptInterface;
import android.webkit.JsPromptResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback;
import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;

import java.io.File;
import java.net.URISyntaxException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网页布局
 */
public class MSDKWebLayout implements IMSDKDialogLayout {

    private static final String TAG = "MSDKWebDialog";



    private WebView webView;
    private ImageView closeTv, backTv;
    private ImageView refreshBt;
    /**
     * Callback for every page and button event. Each load method replaces it, and each use is
     * null-checked, so events before the first load are dropped.
     */
    private IMSDKJSCall msdkJsCall;

    /**
     * Only the source matching loadType is read by load; the others keep older values but are
     * ignored.
     */
    private String htmlUrl;
    private String htmlAsset;
    private File htmlFile;
    private String htmlContent;
    private View contentView;

    private enum LoadType {
        HTML_FILE,
        HTML_CONTENT,
        HTML_ASSET,
        HTML_URL
    }

    /**
     * Stays null until a load method runs; load switches on it, and a switch on a null enum throws
     * NullPointerException.
     */
    private LoadType loadType;

    public MSDKWebLayout(Activity activity) {
        contentView = activity.getLayoutInflater().inflate(ResUtils.getLayoutId(activity, "msdkpopup_dialog_webview_layout"), null);
        // The WebView gets the application context rather than the Activity, which is why every
        // startActivity call below adds FLAG_ACTIVITY_NEW_TASK.
        initWebView(activity.getApplicationContext());
        RelativeLayout layout = (RelativeLayout) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_webview_dialog_container"));
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layout.addView(webView, params);

        closeTv = (ImageView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_webview_dialog_close"));
        closeTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msdkJsCall != null) {
                    // The close button reports SKIP with an empty message; it is shown only for
                    // the CAN_SKIP window type.
                    msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.SKIP, "");
                }
            }
        });

        backTv = (ImageView) contentView.findViewById(ResUtils.getId(activity, "msdkpopup_webview_dialog_back"));
        backTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (msdkJsCall != null) {
                    // The back button reports CANCEL with an empty message; it is shown only for
                    // NO_SKIP.
                    msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.CANCEL, "");
                }
            }
        });

        refreshBt = (ImageView)contentView.findViewById(ResUtils.getId(activity, "msdkpopup_webview_dialog_refresh"));
        refreshBt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The refresh button becomes visible only through dealWithWebError, after a load
                // has set loadType. Hiding it first means a second failure is what shows it again.
                refreshBt.setVisibility(View.GONE);
                load();
            }
        });

        // All three buttons start hidden until setWindowType or an error shows one.
        resetButtonsVisibility();
    }

    @Override
    public View getLayout() {
        return contentView;
    }

    private void resetButtonsVisibility() {
        closeTv.setVisibility(View.GONE);
        backTv.setVisibility(View.GONE);
        refreshBt.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        if (webView != null) {
            webView.onResume();
            // JavaScript is switched back on here because onPause turns it off while the host is
            // paused.
            webView.getSettings().setJavaScriptEnabled(true);
        }
    }

    @Override
    public void onPause() {
        if (webView != null) {
            webView.onPause();
            webView.getSettings().setJavaScriptEnabled(false);
        }
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void removeFromParent() {
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null && parent instanceof ViewGroup) {
                parent.removeView(contentView);
            }
        }
    }

    public void setWindowType(MSDKPopupConfig.WindowType windowType) {
        // Hides all three buttons first, so switching type never leaves both close and back
        // visible; other types show neither.
        resetButtonsVisibility();
        switch (windowType) {
            case CAN_SKIP:
                closeTv.setVisibility(View.VISIBLE);
                break;
            case NO_SKIP:
                backTv.setVisibility(View.VISIBLE);
                break;
            default:
                break;
        }
    }

    public void loadUrl(String url, IMSDKJSCall jsCall) {
        msdkJsCall = jsCall;
        htmlUrl = url;
        loadType = LoadType.HTML_URL;
        load();
    }

    public void loadFromAssets(String url, IMSDKJSCall jsCall) {
        msdkJsCall = jsCall;
        htmlAsset = url;
        loadType = LoadType.HTML_ASSET;
        load();
    }

    public void loadHtml(File file, IMSDKJSCall jsCall) {
        msdkJsCall = jsCall;
        htmlFile = file;
        loadType = LoadType.HTML_FILE;
        load();
    }

    public void loadHtml(String html, IMSDKJSCall jsCall) {
        msdkJsCall = jsCall;
        htmlContent = html;
        loadType = LoadType.HTML_CONTENT;
        load();
    }

    /**
     * Every call clears the WebView cache and reloads from the stored source. An empty or missing
     * source is skipped silently, and the previous page stays on screen.
     */
    private void load() {
        webView.clearCache(true);
        switch (loadType) {
            case HTML_URL:
                if(!TextUtils.isEmpty(htmlUrl))
                    webView.loadUrl(htmlUrl);
                break;
            case HTML_ASSET:
                if(!TextUtils.isEmpty(htmlAsset))
                    webView.loadUrl("file:///android_asset/" + htmlAsset);
                break;
            case HTML_FILE:
                if (htmlFile != null && htmlFile.exists())
                    webView.loadUrl("file://" + htmlFile.getAbsolutePath());
                break;
            case HTML_CONTENT:
                if(!TextUtils.isEmpty(htmlContent))
                    webView.loadDataWithBaseURL(null, htmlContent, "text/html", "utf-8", null);
                break;
        }
    }

    private void initWebView(final Context context) {
        webView = new WebView(context);
        initViewSetting();

        // Every navigation is handed to an outside activity, and the method returns true, so the
        // WebView never follows a link itself.
        webView.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (CommonUtils.isSystemScheme(url)) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        webView.getContext().startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
                    }
                } else {
                    try {
                        // Other URLs are parsed as intent URIs. The component and selector are
                        // cleared and BROWSABLE is added, so the target is found by resolution
                        // among browsable activities and not by a component named in the URI.
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        // setSelector exists only from API 15 on.
                        if(Build.VERSION.SDK_INT >= 15)
                            intent.setSelector(null);
                        webView.getContext().startActivity(intent);
                    } catch (URISyntaxException e) {
                        // A malformed URI or a missing handler is only logged; the page stays as
                        // it is.
                        MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
                    } catch (ActivityNotFoundException e) {
                        MSDKPopupLog.e(TAG, "shouldOverrideUrlLoading, error: " + e.toString());
                    }
                }
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                super.onPageFinished(view, url);
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                String requestUrl = "";
                String errorDesc = "";
                // Before API 23 the URL and error details cannot be read, so the log shows the
                // defaults: an empty URL, code -1 and an empty description.
                int errorCode = -1;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    requestUrl = request.getUrl().toString();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        errorCode = error.getErrorCode();
                        errorDesc = error.getDescription().toString();
                    }
                }

                MSDKPopupLog.e(String.format("onReceivedError, requestUrl = %s, error = [code: %d, desc: %s]", requestUrl, errorCode, errorDesc));
                // Only failures of the main document blank the page; failures of images or scripts
                // are only logged.
                if (request.isForMainFrame()) {
                    dealWithWebError(view);
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // Any SSL error is handled like a main-frame load error: the page is blanked and
                // the refresh button is shown.
                dealWithWebError(view);
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public boolean onJsPrompt(WebView view, String url, String message,
                                      String defaultValue, android.webkit.JsPromptResult result) {
                // A page can report an action by passing JSON such as {"action":"...","msg":"..."}
                // as the prompt message. The action string is mapped through Action.valueOfString,
                // and msg defaults to an empty string when absent.
                if(!TextUtils.isEmpty(message)){
                    try {
                        JSONObject jsonObject = new JSONObject(message);
                        Object action = jsonObject.opt("action");
                        // A non-string or missing action is ignored, and malformed JSON is only
                        // logged; in both cases the prompt still goes to the default handling
                        // below.
                        if(action != null && action instanceof String && msdkJsCall != null){
                            msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.valueOfString((String)action), jsonObject.optString("msg"));
                        }
                    } catch (JSONException e) {
                        MSDKPopupLog.e("onJsPrompt, e = " + e.toString());
                    }
                }

                return super.onJsPrompt(view, url, message, defaultValue, result);
            }
        });
        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Downloads are not handled in the WebView. The URL goes to whatever activity
                // views it, and NEW_TASK is required because the context is the application
                // context.
                Uri uri = Uri.parse(url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        });

        // Exposes the @JavascriptInterface methods of this object to page script under this name.
        webView.addJavascriptInterface(this, "__wxOpenSdk");
    }

    /**
     * 处理webview加载时的错误
     */
    private void dealWithWebError(WebView view) {
        // stopLoading and clearView each get their own try block, so a failure in one does not
        // keep the page from being blanked.
        try{
            view.stopLoading();
        } catch (Exception e){
            MSDKPopupLog.e(TAG, e.toString());
        }
        try{
            view.clearView();
        } catch (Exception e){
            MSDKPopupLog.e(TAG, e.toString());
        }
        view.loadUrl("about:blank");
        // The refresh button is what lets the user retry the same source through load.
        refreshBt.setVisibility(View.VISIBLE);
    }

    @SuppressLint("JavascriptInterface")
    private void initViewSetting() {
        WebSettings settings = webView.getSettings();
        // Wide viewport with overview mode fits the page to the view's width; zoom is disabled.
        settings.setJavaScriptEnabled(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setDisplayZoomControls(true);
        // Together with clearCache in load, this makes every load fetch the content fresh.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        settings.setAllowFileAccess(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setLoadsImagesAutomatically(true);
        settings.setDefaultTextEncodingName("utf-8");
        if (Build.VERSION.SDK_INT >= 21) {
            settings.setMixedContentMode(0);
        }
        settings.setSavePassword(false);
        settings.setDefaultFontSize(25);
    }

    /**
     * Loads empty content and drops history, then detaches the WebView before destroying it. The
     * field is nulled so the null checks in onResume and onPause skip it afterwards.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    /**
     * js调用
     */
    @JavascriptInterface
    public void onConfirm(String message) {

        // Page script calls this as a bridge method. The callback receives COMMIT with
        // {"action":"confirm","msg":message}, so a listener tells the three bridge outcomes apart
        // only by the JSON action.
        if (msdkJsCall != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("action", "confirm");
                result.put("msg", message);
                msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, result.toString());
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }
    }

    /**
     * The same as onConfirm, but with action "reject"; for example, onReject("x") reports COMMIT
     * with {"action":"reject","msg":"x"}.
     */
    @JavascriptInterface
    public void onReject(String message) {

        if (msdkJsCall != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("action", "reject");
                result.put("msg", message);
                msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, result.toString());
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }
    }


    /**
     * The same as onConfirm, but with action "cancel". The report is still COMMIT, not the CANCEL
     * used by the back button.
     */
    @JavascriptInterface
    public void onCancel(String message) {

        if (msdkJsCall != null) {
            try {
                JSONObject result = new JSONObject();
                result.put("action", "cancel");
                result.put("msg", message);
                msdkJsCall.onJSCall(IMSDKPopupWindowCallback.Action.COMMIT, result.toString());
            } catch (JSONException e) {
                MSDKPopupLog.e(e.toString());
            }
        }
    }

    /**
     * Lets page script query wording; it always returns an empty string.
     */
    @JavascriptInterface
    public String onGetWording() {
        return "";
    }

}
