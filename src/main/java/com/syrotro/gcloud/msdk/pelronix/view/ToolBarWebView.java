/*
 * Shows a web page inside a full-screen container that has a title bar, a toolbar of navigation
 * buttons and a share panel, attached either to a Dialog or to an Activity's content view. The
 * constructor inflates the layout into mContainer, binds the buttons to onClick, installs the page
 * and chrome clients, and registers for configuration changes. Page callbacks update the title,
 * the back/forward buttons and the shared loading view, and pass progress and prompts to an
 * optional ToolBarListener. The host must forward onPause, onResume and onActivityResult, and must
 * call close to destroy the WebView and unregister.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.ComponentCallbacks;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.webview.JsProcessor;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewCommonUtil;
import com.syrotro.gcloud.msdk.pelronix.webview.WebViewResID;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsPromptResult;
import com.tencent.smtt.export.external.interfaces.PermissionRequest;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.File;
import java.lang.reflect.Field;

/**
 * Handles every toolbar button itself; one instance owns one WebView and one container for its
 * whole life.
 */
public class ToolBarWebView implements View.OnClickListener
{
    /**
     * Built lazily by the first showWithDialog and nulled by close; close uses null to mean no
     * dialog, and then calls onClose itself.
     */
    private Dialog webViewDialog = null;
    private Activity mActivity;
    private FrameLayout mContainer;

    /**
     * Starts as the activity window and is switched to the dialog window once a dialog exists;
     * setFullscreen and the full-screen video overlay act on whichever window is current.
     */
    private Window mWindow;
    private WebView mWebView;
    private ImageButton mRefreshBtn;
    private ImageButton mStopBtn;
    private ImageButton mBackBtn;
    /**
     * Each arrow has an enabled and a disabled button; checkBackForwardBtnState shows exactly one
     * of each pair.
     */
    private ImageButton mBackUnclickableBtn;
    private ImageButton mForwardBtn;
    private ImageButton mForwardUnclickableBtn;
    private ImageButton mLandMoreBtn;
    private ImageButton mReturnAppBtn;
    private ImageButton mOpenBrowserBtn;
    private ImageButton mMoreBtn;
    private TextView mWebTitle;
    private LoadingView mLoadingView;

    private ToolBarAmin mToolBarView;
    private ShareView mShareView;

    /**
     * Read at long-press time, so it only decides whether a pressed image is downloaded.
     */
    private boolean savePhoto;

    /**
     * May be null; every use in the callbacks checks for null first.
     */
    private ToolBarListener mToolBarListener;

    public interface ToolBarListener extends ShareView.ShareListener
    {
        void onClose();

        void onProgress(int progress);

        /**
         * A true result makes the prompt confirmed with no value; false lets the default prompt
         * handling run.
         */
        boolean onJsPrompt(String message);
    }

    /**
     * The only request code handled in onActivityResult; any other code is ignored there.
     */
    private static final int REQUESTCODE_FILECHOOSER = 1;

    /**
     * Pending page callbacks from the two chooser entry points; at most one of each is held, and a
     * replaced one is first given null.
     */
    private ValueCallback<Uri> uploadFile;
    private ValueCallback<Uri[]> uploadFileArray;
    /**
     * An empty value hides the landscape more-button group in showToolBar.
     */
    private String mShareChannels = "";
    /**
     * Requires a live activity. Channels are stored before initView because ShareView and
     * showToolBar read them there; the component callback registered at the end is removed only by
     * close.
     */
    public ToolBarWebView(Activity activity, String shareChannels, boolean forceSystemWebView, boolean x5Setting,
            boolean titleBarHideable, boolean landscapeHideable, boolean savePhoto)
    {
        mShareChannels = shareChannels;
        MSDKLog.d("", "ToolBar WebView start");
        mActivity = activity;
        mWindow = activity.getWindow();
        // Runs before initView, so the setting is applied before the layout containing the WebView
        // is inflated.
        ToolBarWebViewSetting.x5forceSystemWebView(forceSystemWebView);

        WebViewResID.init(mActivity);
        // A zero id means the layout resource was not found; the constructor then returns with no
        // views, and every other method assumes it got past this check.
        if (WebViewResID.layout_webview_activity == 0x00) {
            MSDKLog.e("", "WebViewResID.layout_webview_activity == 0x00");
            return;
        }

        initView();
        this.savePhoto = savePhoto;
        initEvent();
        // The WebView is configured before the two clients are installed, so the clients see its
        // final settings from the first load.
        ToolBarWebViewSetting.initX5WebViewSetting(mWebView, forceSystemWebView, x5Setting);
        mWebView.setWebChromeClient(mWebChromeClient);
        mWebView.setWebViewClient(new WebViewXClient());

        //config toolbar visibility
        mToolBarView.setTitleBarHideable(titleBarHideable);
        // The portrait toolbar follows the same flag as the title bar; only the landscape toolbar
        // has its own flag.
        mToolBarView.setToolBarPortraitHideable(titleBarHideable);
        mToolBarView.setToolBarLandscapeHideable(landscapeHideable);

        //set listener
        mActivity.getApplication().registerComponentCallbacks(mComponentCallback);
    }

    /**
     * show with Dialog
     *
     * @param canPressBack
     * @param isFullscreen
     */
    public void showWithDialog(final boolean canPressBack, final boolean isFullscreen)
    {
        // Dialog theme and back-key behaviour are fixed by the first call, since later calls reuse
        // the existing dialog.
        MSDKLog.d("", "show with dialog\uff1acanPressedBack:" + canPressBack + " isFullscreen:" + isFullscreen);
        // Any parent, whether a dialog or an activity's content view, counts as shown.
        if (isShown()) {
            MSDKLog.d("", "already shown");
            return;
        }

        if (webViewDialog == null) {

            int theme = android.R.style.Theme_Translucent_NoTitleBar;

            if (isFullscreen) {
                // Fullscreen Dialog
                theme = android.R.style.Theme_Translucent_NoTitleBar_Fullscreen;
            }

            // Back first closes a full-screen video and only dismisses when none is shown; on
            // regaining focus it reapplies the fullscreen flag and passes the focus change on to
            // the activity.
            webViewDialog = new Dialog(mActivity, theme) {
                @Override
                public void onBackPressed()
                {
                    if (hideCustomView()) {
                        return;
                    }
                    super.onBackPressed();
                }

                @Override
                public void onWindowFocusChanged(boolean hasFocus)
                {
                    super.onWindowFocusChanged(hasFocus);
                    if (hasFocus) {
                        setFullscreen(isFullscreen);
                    }

                    mActivity.onWindowFocusChanged(hasFocus);
                }
            };
            webViewDialog.setContentView(mContainer);

            // With canPressBack true, Back dismisses the dialog, which reaches onClose through the
            // dismiss listener.
            webViewDialog.setCancelable(canPressBack);
            webViewDialog.setCanceledOnTouchOutside(false);
            if (null != webViewDialog.getWindow()) {
                webViewDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.BLACK));
                webViewDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // From Android P the window may draw into the display cutout along the short
                // edges.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                    WindowManager.LayoutParams attrs = webViewDialog.getWindow().getAttributes();
                    attrs.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                    webViewDialog.getWindow().setAttributes(attrs);
                }
            }
            // Later setFullscreen and video overlay calls now target the dialog window, not the
            // activity's.
            mWindow = webViewDialog.getWindow();

            setFullscreen(isFullscreen);
            // Dismissal by Back or by close both notify the listener here, so close does not call
            // onClose again when a dialog exists.
            webViewDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog)
                {
                    MSDKLog.d("", "Dialog dismiss");
                    if (mToolBarListener != null) {
                        mToolBarListener.onClose();
                    }
                }
            });
        }

        // Showing on a finishing activity is skipped, as is a second show of a visible dialog.
        if (!mActivity.isFinishing() && !webViewDialog.isShowing()) {
            MSDKLog.d("", "Dialog show");
            webViewDialog.show();
        }

    }

    /**
     * Adds the container to the activity's content view with no dialog; close then notifies
     * onClose directly because webViewDialog stays null.
     */
    public void showWithActivity(Activity activity)
    {
        MSDKLog.d("", "show ToolBarWebView with Activity" + activity);

        if (isShown()) {
            MSDKLog.d("", "already shown");
            return;
        }

        ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        if (decorView == null) {
            MSDKLog.e("", "can not find content: android.R.id.content");
            return;
        }
        // A container that already has a parent is only logged, never moved.
        if (mContainer.getParent() == null) {
            decorView.addView(mContainer);
        }
        else {
            MSDKLog.e("", "Tool Bar WebView already has parent!");
        }

    }

    public void setLayoutParams(ViewGroup.LayoutParams params)
    {
        if (mContainer != null) {
            mContainer.setLayoutParams(params);
        }
    }

    /**
     * Does nothing when the activity is null; any exception from posting is logged, not thrown.
     */
    private void runOnUiThread(Runnable runnable)
    {
        try {
            if (mActivity != null) {
                mActivity.runOnUiThread(runnable);
            }
        }
        catch (Exception e) {
            MSDKLog.d("", e.getMessage());
        }
    }

    /**
     * Hiding uses GONE, so the container also stops taking layout space.
     */
    public void setVisibility(final boolean visibility)
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
                if (mContainer == null) {
                    MSDKLog.e("", "mWebview is null!!!");
                    return;
                }

                if (visibility){
                    mContainer.setVisibility(View.VISIBLE);
                }else{
                    mContainer.setVisibility(View.GONE);
                }

            }
        });
    }

    /**
     * Both directions act only when WebViewCommonUtil reports system fullscreen support; otherwise
     * the call only logs.
     */
    public void setFullscreen(boolean fullscreen)
    {
        MSDKLog.d("", "set fullscreen:" + fullscreen);

        if (mWindow == null) {
            MSDKLog.e("", "fullscreen failed");
            return;
        }
        if (fullscreen) {
            if (WebViewCommonUtil.isSystemFullScreenSupport(mActivity)) {
                mWindow.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//full screen
            }
        }
        else {
            if (WebViewCommonUtil.isSystemFullScreenSupport(mActivity)) {
                mWindow.clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);//not full screen
            }
        }
    }


    /**
     * Depends on mContainer existing, that is on the constructor having inflated the layout.
     */
    public boolean isShown()
    {
        return (mContainer.getParent() != null);
    }

    // Leaves a full-screen video if one is shown; true if there was one.
    public boolean hideCustomView()
    {
        // mCustomView is non-null only between onShowCustomView and onHideCustomView of the chrome
        // client.
        if (mCustomView != null && mWebChromeClient != null) {
            mWebChromeClient.onHideCustomView();
            return true;
        }
        return false;
    }

    /**
     * ToolBarListener extends ShareListener, so the same object also serves the share panel;
     * initEvent ran before any listener was set, so this is where ShareView gets a real one.
     */
    public void setToolBarListener(ToolBarListener toolBarListener)
    {
        mToolBarListener = toolBarListener;
        mShareView.setShareListener(mToolBarListener);
    }

    public void setToolBarEnable(boolean isEnable)
    {
        mToolBarView.setToolBarEnable(isEnable);
    }

    /**
     * get the url in webView
     */
    public String getUrl()
    {
        return mWebView.getUrl();
    }

    public String getTitle()
    {
        return mWebView.getTitle();
    }

    public void goBack()
    {
        // When there is no history the call only logs an error.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        }
        else {
            MSDKLog.e("", "There is no back page");
        }

    }

    public void goForward()
    {
        if (mWebView.canGoForward()) {
            mWebView.goForward();
        }
        else {
            MSDKLog.e("", "There is no forward page");
        }
    }

    /**
     *
     * @return imagePath
     */
    public String getWebViewImagePath() {
        // Saves the WebView's drawing cache as a bitmap file through IT.saveBitmapToLocal and
        // returns its absolute path; the file is marked for deletion when the process exits, and
        // an empty string means no cache was available.
        mWebView.setDrawingCacheEnabled(true);
        Bitmap drawingCache = mWebView.getDrawingCache();
        if (drawingCache == null) {
            return "";
        }
        File file = IT.saveBitmapToLocal(mActivity, drawingCache, "webview_capture", "capture", 1);
        String imagePath = file.getAbsolutePath();
        file.deleteOnExit();
        mWebView.setDrawingCacheEnabled(false);
        MSDKLog.d("", "the path of capture image : " + imagePath);
        return imagePath;
    }

    /**
     * set WebView Background Color
     * @param color background color value, -1 selects the default color
     */
    public void setWebViewBackgroundColor(int color) {
        // In ARGB ints -1 equals opaque white, so opaque white itself cannot be passed and always
        // maps to the default.
        if (color == -1) {
            color = WEBVIEW_BACKGROUND_COLOR_DEFAULT;
        }

        // parent view recursion setting
        setViewColor(mWebView, color, 2);
    }

    /**
     * Colors the view and then walks up its parents, stopping early at a non-View parent; count 2
     * colors up to three views, with count going 2, 1, 0 before the loop ends.
     */
    private void setViewColor(View view, int color, int count) {
        while (view != null && count >= 0) {
            view.setBackgroundColor(color);
            if (view.getParent() instanceof  View) {
                view = (View) view.getParent();
            } else {
                view = null;
            }

            count--;
        }
    }

    /**
     * @param bg background Bitmap
     */
    public void setWebViewBackground(Bitmap bg) {

        // A null bitmap changes nothing, not even the background colors.
        if (bg == null) {
            MSDKLog.d("", "background bitmap is null");
            return;
        }

        // set WebView Background Color Transparent
        setWebViewBackgroundColor(0);

        // The WebView and its two nearest ancestors have just been made transparent, so only the
        // bitmap set here on the WebView itself shows.
        final BitmapDrawable mBitmapDrawable = new BitmapDrawable(mActivity.getResources(), bg);
        mBitmapDrawable.setAntiAlias(true);// anti_aliasing
        // Below Jelly Bean only the older setBackgroundDrawable exists; both paths clear the old
        // background before setting the new drawable.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mWebView.setBackgroundDrawable(null);
            mWebView.setBackgroundDrawable(mBitmapDrawable);
        } else {
            mWebView.setBackground(null);
            MSDKLog.d("", "mBitmapDrawable isnot null, set background");
            mWebView.setBackground(mBitmapDrawable);
        }
    }

    /**
     * Tears down in order: clear the reflected window manager reference, disable scripts and stop
     * and destroy the WebView, detach the container, dismiss the dialog or notify onClose,
     * unregister callbacks, and destroy the shared loading view. The instance cannot show pages
     * after this.
     */
    public void close()
    {
        setConfigCallback(null);
        mWebView.clearHistory();//system history cleared
        mWebView.getSettings().setJavaScriptEnabled(false);
        mWebView.stopLoading();
        mWebView.destroy();

        if (mContainer.getParent() != null) {
            ((ViewGroup) mContainer.getParent()).removeView(mContainer);
        }

        // onClose is reached once on either branch: through the dismiss listener when a dialog
        // exists, directly otherwise.
        if (webViewDialog != null) {
            webViewDialog.dismiss();
            webViewDialog = null;
        }
        else {
            if (mToolBarListener != null) {
                mToolBarListener.onClose();
            }
        }

        mActivity.getApplication().unregisterComponentCallbacks(mComponentCallback);

        LoadingView.destroy();
        mLoadingView = null;
    }

    /**
     * The host forwards its own lifecycle here so the WebView pauses and resumes with it.
     */
    public void onPause()
    {
        mWebView.onPause();
    }

    public void onResume()
    {
        mWebView.onResume();
    }


    public void loadUrl(String url)
    {
        // Urls rejected by IT.isEmpty are logged and not loaded.
        if (IT.isEmpty(url)) {
            MSDKLog.e("", "url should not empty");
            return;
        }

        MSDKLog.d("", "WebView load url:" + url);
        mWebView.loadUrl(url);
    }


    /**
     * Walks declared fields by name from WebView through mWebViewCore and mBrowserFrame to the
     * static sConfigCallback, then sets that object's mWindowManager; any missing field or access
     * failure throws and is only logged.
     */
    private void setConfigCallback(WindowManager windowManager)
    {
        Field field = null;
        try {
            field = WebView.class.getDeclaredField("mWebViewCore");

            field = field.getType().getDeclaredField("mBrowserFrame");
            field = field.getType().getDeclaredField("sConfigCallback");
            field.setAccessible(true);

            // The field is static, so it is read with a null receiver; no instance means nothing
            // to clear.
            Object configCallback = field.get(null);
            if (null == configCallback) {
                return;
            }

            field = field.getType().getDeclaredField("mWindowManager");
            field.setAccessible(true);
            field.set(configCallback, windowManager);
        }
        catch (Exception e) {
            MSDKLog.e("", e.getMessage());
        }
    }


    private void initEvent()
    {
        // Button clicks are all routed to onClick, which tells them apart by view id.
        mRefreshBtn.setOnClickListener(this);
        mStopBtn.setOnClickListener(this);
        mBackBtn.setOnClickListener(this);
        mForwardBtn.setOnClickListener(this);
        mLandMoreBtn.setOnClickListener(this);
        mReturnAppBtn.setOnClickListener(this);
        mOpenBrowserBtn.setOnClickListener(this);
        mMoreBtn.setOnClickListener(this);
        mShareView.setShareListener(mToolBarListener);
        // Only image hits are consumed; returning false for other hit types leaves the long press
        // to the WebView's own handling.
        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v)
            {
                // two types of pictures
                WebView.HitTestResult result = mWebView.getHitTestResult();
                int type = result.getType();
                if (type == WebView.HitTestResult.IMAGE_TYPE || type == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    // get picture url
                    String url = result.getExtra();
                    // With saving turned off, the press is still consumed, so an image long press
                    // does nothing.
                    if (savePhoto) {
                        ToolBarWebViewSetting.downloadUrlImage(mActivity,url);
                    } else {
                        MSDKLog.d("", "close embed Webview long click save photo");
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Inflates the layout into a fresh FrameLayout that serves as the single root moved between
     * dialog and activity, then looks up every view by id.
     */
    private void initView()
    {
        mContainer = new FrameLayout(mActivity);
        LayoutInflater.from(mActivity).inflate(WebViewResID.layout_webview_activity, mContainer, true);
        mWebView = (WebView) mContainer.findViewById(WebViewResID.webview);
        mWebTitle = (TextView) mContainer.findViewById(WebViewResID.webTitle);

        RelativeLayout titleBar = (RelativeLayout) mContainer.findViewById(WebViewResID.titleBar);
        LinearLayout toolbar = (LinearLayout) mContainer.findViewById(WebViewResID.toolbar);
        mRefreshBtn = (ImageButton) mContainer.findViewById(WebViewResID.refresh);
        mStopBtn = (ImageButton) mContainer.findViewById(WebViewResID.stop);
        mBackBtn = (ImageButton) mContainer.findViewById(WebViewResID.back);
        mBackUnclickableBtn = (ImageButton) mContainer.findViewById(WebViewResID.backUnclickable);
        mForwardBtn = (ImageButton) mContainer.findViewById(WebViewResID.forward);
        mForwardUnclickableBtn = (ImageButton) mContainer.findViewById(WebViewResID.forwardUnclickable);
        mLandMoreBtn = (ImageButton) mContainer.findViewById(WebViewResID.land_more);
        mReturnAppBtn = (ImageButton) mContainer.findViewById(WebViewResID.return_app);
        mOpenBrowserBtn = (ImageButton) mContainer.findViewById(WebViewResID.openByBrowser);
        mMoreBtn = (ImageButton) mContainer.findViewById(WebViewResID.more);

        mToolBarView = new ToolBarAmin(titleBar, toolbar, mWebView);
        mShareView = new ShareView(mActivity, mShareChannels);

        String loadingBackgroundColor = ToolBarWebViewSetting.getLoadingBackgroundColor();
        // The loading view exists only when a non-empty color is configured; LoadingView is driven
        // through static start, cancel and destroy calls, so one loader is shared.
        if (loadingBackgroundColor != null && loadingBackgroundColor.length() > 0) {
            mLoadingView = new LoadingView(mActivity, loadingBackgroundColor);
            ViewGroup loadingContainer = (ViewGroup) mContainer.findViewById(WebViewResID.playout);
            mLoadingView.addViewToGroup(loadingContainer);
            LoadingView.start();
        }
        else {
            MSDKLog.d("", "no set loading background hex color");
        }

        // Sets the initial bar layout from the current orientation; later changes come through
        // mComponentCallback.
        showToolBar(mActivity.getResources().getConfiguration().orientation);
    }


    /**
     * Takes an orientation constant, not a Configuration; it returns early when called before
     * mToolBarView is built.
     */
    private void showToolBar(int newConfig)
    {
        if (mToolBarView == null) {
            return;
        }

        if (Configuration.ORIENTATION_LANDSCAPE == newConfig) {//horizontal
            // Landscape hides the title bar and shows the parent group of the landscape
            // more-button only when share channels are set; portrait shows the title bar and
            // always hides that group.
            mToolBarView.showTitleBar(false);
            ((View) mLandMoreBtn.getParent()).setVisibility(IT.isEmpty(mShareChannels) ? View.GONE : View.VISIBLE);
        }
        else {//vertical
            mToolBarView.showTitleBar(true);
            ((View) mLandMoreBtn.getParent()).setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View view)
    {
        // Views are told apart by resource id; ids with no branch below do nothing.
        int vid = view.getId();

        if (vid == WebViewResID.back) {
            // Back first leaves a full-screen video and only navigates when no video was shown.
            if (!hideCustomView()) {
                goBack();
            }

        }
        else if (vid == WebViewResID.forward) {
            goForward();

        }
        else if (vid == WebViewResID.refresh) {
            mWebView.reload();

        }
        else if (vid == WebViewResID.stop) {
            mWebView.stopLoading();

        }
        else if (vid == WebViewResID.return_app) {
            // Closing from inside the page performs the full teardown, including onClose.
            close();

        }
        else if (vid == WebViewResID.more || vid == WebViewResID.land_more) {
            // The share panel is shown over the container, whether in portrait or landscape.
            mShareView.show(mContainer);//top layer UI

        }
    }



    /**
     * buttons displayed after webView loads
     */
    private void checkBackForwardBtnState()
    {
        // Runs when progress reaches 100, so the button states reflect history after the page has
        // loaded.
        if (mWebView.canGoForward()) {
            mForwardBtn.setVisibility(View.VISIBLE);
            mForwardUnclickableBtn.setVisibility(View.GONE);
        }
        else {
            mForwardBtn.setVisibility(View.GONE);
            mForwardUnclickableBtn.setVisibility(View.VISIBLE);
        }
        if (mWebView.canGoBack()) {
            mBackBtn.setVisibility(View.VISIBLE);
            mBackUnclickableBtn.setVisibility(View.GONE);
        }
        else {
            mBackBtn.setVisibility(View.GONE);
            mBackUnclickableBtn.setVisibility(View.VISIBLE);
        }
    }

    private void refreshUIAfterStop()
    {
        // Visibility is set only when it differs, leaving the stop button hidden and refresh shown
        // after loading.
        if (mStopBtn.getVisibility() != View.GONE) {
            mStopBtn.setVisibility(View.GONE);
        }
        if (mRefreshBtn.getVisibility() != View.VISIBLE) {
            mRefreshBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Registered on the Application in the constructor and removed in close, so it also hears
     * configuration changes while the container is hidden.
     */
    private ComponentCallback mComponentCallback = new ComponentCallback();

    private class ComponentCallback implements ComponentCallbacks
    {
        @Override
        public void onConfigurationChanged(Configuration newConfig)
        {//change screen direction
            MSDKLog.d("", "Toolbar WebView onConfigurationChanged");
            // Relayouts the bars for the new orientation and lets the share panel adjust as well.
            showToolBar(newConfig.orientation);
            mShareView.onConfigurationChanged(newConfig);
        }

        @Override
        public void onLowMemory()
        {
            MSDKLog.e("", "onLowMemory");
        }
    }

    /**
     * WebViewClient process some information
     */
    class WebViewXClient extends WebViewClient
    {
        /**
         * Returning false lets the WebView load the url itself; returning true means an external
         * activity took it.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, String s)
        {
            MSDKLog.d("", "loading url:" + s);
            // A string with no scheme separator, such as "about:blank", is left to the WebView.
            if (!s.contains("://")) {
                MSDKLog.e("", "url format error");
                return false;
            }
            if (!s.startsWith("http") && !s.startsWith("https") && !s.startsWith("file") && !s.startsWith("ftp")) {
                try {
                    Intent intent = Intent.parseUri(s, Intent.URI_INTENT_SCHEME);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addCategory("android.intent.category.BROWSABLE");
                    // Clearing component and selector makes the system resolve the intent from its
                    // data and the browsable category, not from a component named in the url.
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= 15) {
                        intent.setSelector(null);
                    }

                    mActivity.startActivity(intent);
                    return true;
                }
                catch (Exception e) {
                    // Parse or launch failures fall back to letting the WebView try the url
                    // itself.
                    MSDKLog.e("", e.getMessage());
                    return false;
                }
            }
            else {
                return false;
            }
        }

        @Override
        public void onPageFinished(WebView webView, String s)
        {
            // The shared loading view is dismissed once the first page finishes.
            LoadingView.cancel();
            super.onPageFinished(webView, s);
            MSDKLog.d("", "onPageFinished");
        }

        @Override
        public void onPageStarted(WebView webView, String s, Bitmap bitmap)
        {
            super.onPageStarted(webView, s, bitmap);
            MSDKLog.d("", "onPageStarted");
        }
    }

    /**
     * Holds the full-screen video state besides forwarding title, prompt, progress, file chooser
     * and permission events to the toolbar and listener.
     */
    private WebChromeClient mWebChromeClient = new WebChromeClient() {

        // Set in onShowCustomView and told the video is hidden, then cleared, in onHideCustomView.
        private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;
        // Saved when the video is shown and reapplied when it is hidden.
        private int mOriginalOrientation;
        // The decor view flags from before the video, restored when it is hidden.
        private int mOriginalSystemUiVisibility = 0;

        @Override
        public void onReceivedTitle(WebView view, String title)
        {
            super.onReceivedTitle(view, title);
            mWebTitle.setText(title);
        }

        @Override
        public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result)
        {
            // A prompt from the page also dismisses the loading view.
            LoadingView.cancel();

            if (mToolBarListener != null) {
                // A non-null answer means the message was an install query, and the prompt returns
                // "true" or "false" as text; null passes the message on to the listener.
                Boolean isInstalled = JsProcessor.isAppInstall(mActivity, message);
                if (isInstalled != null) {
                    result.confirm(String.valueOf(isInstalled));
                    return true;
                }
                else {
                    if (mToolBarListener.onJsPrompt(message)) {
                        result.confirm();
                        return true;
                    }
                }
            }
            // Without a listener, or when the listener declines, the default prompt handling runs.
            return super.onJsPrompt(view, url, message, defaultValue, result);
        }

        @Override
        public void onProgressChanged(WebView webView, int progress)
        {
            String url = "";
            if (webView != null) {
                url = webView.getUrl();
                if (url == null) {
                    url = "";
                }
            }
            // A null WebView or a null url is logged as an empty string.
            MSDKLog.d("", "progress:" + progress + " url:" + url);

            if (mToolBarListener != null) {
                mToolBarListener.onProgress(progress);
            }

            // Progress of 100 counts as loaded: the arrows are refreshed and refresh replaces
            // stop.
            if (progress >= 100) {
                checkBackForwardBtnState();
                refreshUIAfterStop();
            }
        }

        @Override
        public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams)
        {
            MSDKLog.d("", "onShowFileChooser");
            // An earlier pending request gets null so it is answered before being replaced.
            if (uploadFileArray != null) {
                uploadFileArray.onReceiveValue(null);
            }
            uploadFileArray = filePathCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                mActivity.startActivityForResult(
                        Intent.createChooser(intent, mActivity.getResources().getString(WebViewResID.str_upload_file_title)),
                        REQUESTCODE_FILECHOOSER);
            }
            catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
            // True is returned even when no chooser could be started; the callback then waits for
            // the next request or a cancelled result.
            return true;
        }

        // The older single-file entry point; it fills uploadFile instead of uploadFileArray and
        // otherwise starts the same chooser.
        public void openFileChooser(ValueCallback<Uri> valueCallback, String acceptType, String capture)
        {
            MSDKLog.d("", "openFileChooser " + acceptType + " " + capture);
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
            }
            uploadFile = valueCallback;

            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            intent.setType("*/*");
            try {
                mActivity.startActivityForResult(
                        Intent.createChooser(intent, mActivity.getResources().getString(WebViewResID.str_upload_file_title)),
                        REQUESTCODE_FILECHOOSER);
            }
            catch (ActivityNotFoundException anfe) {
                anfe.printStackTrace();
            }
        }

        // A second show while a video is already shown hides the current one instead of showing
        // the new view.
        public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback)
        {
            MSDKLog.d("", "onShowCustomView");

            if (mCustomView != null) {
                onHideCustomView();
                return;
            }

            mCustomView = view;
            mCustomView.setBackgroundColor(Color.BLACK);
            mCustomViewCallback = customViewCallback;

            if (mWindow != null) {
                // The current flags are saved first so onHideCustomView can restore them.
                mOriginalSystemUiVisibility = mWindow.getDecorView().getSystemUiVisibility();

                ((ViewGroup) mWindow.getDecorView()).addView(mCustomView, new ViewGroup.LayoutParams(-1, -1));

                mWindow.getDecorView().setSystemUiVisibility(3846);
            }
            // Only recorded here, to be reapplied when the video is hidden.
            mOriginalOrientation = mActivity.getRequestedOrientation();
        }

        public void onHideCustomView()
        {
            MSDKLog.d("", "onHideCustomView");

            // With no window, mCustomView is not cleared, and the callback below is still
            // notified.
            if (mWindow != null) {
                mWindow.getDecorView().setSystemUiVisibility(mOriginalSystemUiVisibility);
                ((ViewGroup) mWindow.getDecorView()).removeView(mCustomView);
                mCustomView = null;
            }

            // Puts back the orientation recorded when the video was shown.
            mActivity.setRequestedOrientation(mOriginalOrientation);//window horizontal and vertical switching

            mCustomViewCallback.onCustomViewHidden();
            mCustomViewCallback = null;
        }

        // Below Lollipop no dialog is shown, and the request is neither granted nor denied.
        public void onPermissionRequest(final PermissionRequest permissionRequest)
        {//ask the user, naming the page and the resources it requests; only OK grants them
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
                // The message reads as the origin, a colon, then the resource names joined by
                // commas.
                builder.setMessage(permissionRequest.getOrigin() + ": " + TextUtils.join(", ", permissionRequest.getResources()));
                builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        permissionRequest.grant(permissionRequest.getResources());
                    }
                });
                builder.setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        permissionRequest.deny();
                    }
                });
                // Cancelling with Back also denies, so every way of closing the dialog answers the
                // request.
                builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog)
                    {
                        permissionRequest.deny();
                    }
                });
                builder.create().show();
            }
        }
    };

    /**
     * Shared by hideCustomView and the chrome client; non-null exactly while a video overlay is
     * attached by onShowCustomView.
     */
    private View mCustomView;
    /**
     * Used when setWebViewBackgroundColor receives -1.
     */
    private static final int WEBVIEW_BACKGROUND_COLOR_DEFAULT = 0xE6FFFFFF;
    private static final int WEBVIEW_BACKGROUND_COLOR_INVALID = 0xFFFFFFFF;

    /**
     * The host activity must forward its result here; only the file chooser request code is
     * handled.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        MSDKLog.d("", "WebViewActivity onActivityResult, requestCode = " + requestCode + ", resultCode = " + resultCode);
        // On success the array callback is served first; only one of the two pending callbacks is
        // answered per result.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
            case REQUESTCODE_FILECHOOSER: {
                if (uploadFileArray != null) {
                    // Only intent.getData() is read, so the page receives at most one Uri, and
                    // null when the result has no intent.
                    Uri[] results = intent == null ? null : new Uri[]{intent.getData()};
                    uploadFileArray.onReceiveValue(results);
                    uploadFileArray = null;
                }
                else if (uploadFile != null) {
                    Uri result = intent == null ? null : intent.getData();
                    uploadFile.onReceiveValue(result);
                    uploadFile = null;
                }
                break;
            }
            }

        }
        else if (resultCode == Activity.RESULT_CANCELED) {
            // On cancel both pending callbacks get null so the page stops waiting; other result
            // codes leave them pending.
            if (uploadFileArray != null) {
                uploadFileArray.onReceiveValue(null);
                uploadFileArray = null;
            }
            if (uploadFile != null) {
                uploadFile.onReceiveValue(null);
                uploadFile = null;
            }
        }

    }

}
