/*
 * Reads WebView feature switches and applies them to an X5 WebView, and saves images from a page
 * URL to external storage. Each switch is looked up first in a per-page JSON string and then in
 * app-wide config through IT. initX5WebViewSetting then sets up the view's settings, user-agent
 * suffix and cookie sync, and starts the X5 environment. It takes the X5 and upload flags as
 * arguments, so callers evaluate isX5Enable and isX5UploadEnable first. Saving an image goes from
 * a confirm dialog to IT.queryBitmap, a JPEG write under an app-named folder and a media-scan
 * broadcast; all members are static and share no state.
 */
package com.syrotro.gcloud.msdk.pelronix.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.core.MSDKInnerCallback;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;
import com.syrotro.gcloud.msdk.pelronix.webview.ResourceUtil;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.QbSdk;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ToolBarWebViewSetting {

	/**
	 * Returns null rather than false when the JSON is empty, cannot be parsed, lacks the key or
	 * holds a value that cannot be read as a boolean. Callers can therefore tell a missing value
	 * from an explicit false, because JSONException is swallowed here.
	 */
	private static Boolean getJsonBoolean(String jsonData, String key){
		if(IT.isEmpty(jsonData)){
			return null;
		}
		try {
			JSONObject json = new JSONObject(jsonData);
			if(json.has(key)){
				return json.getBoolean(key);
			}
		} catch (JSONException e) {
		}
		return null;
	}
	/**
	 * Precedence is the JSON value, then IT.getConfig, then defaultValue; for example
	 * {"WEBVIEW_TOOL_BAR_ENABLE":false} in isToolBarEnable yields false whatever the config holds.
	 */
	public static boolean getBooleanConfig(String key, String jsonData, boolean defaultValue){
		Boolean result = getJsonBoolean(jsonData, key);
		if(result != null){
			return result;
		}
		return IT.getConfig(key, defaultValue);
	}

	/**
	 * The key stores a close flag, so the result is negated; with no JSON value and IT.getConfig
	 * returning the default true, this yields false.
	 */
	public static boolean isX5Enable(String jsonData) {
		return !getBooleanConfig("WEBVIEW_X5_CLOSE_ANDROID", jsonData, true);
	}

	public static boolean isX5UploadEnable(String jsonData) {
		return getBooleanConfig("WEBVIEW_X5_UPLOAD_ANDROID", jsonData, true);
	}

	public static boolean isPortraitBarEnable(String jsonData) {
		return getBooleanConfig("WEBVIEW_PORTRAIT_BAR_HIDEABLE", jsonData, false);
	}

	public static boolean isLandscapeBarEnable(String jsonData) {
		return getBooleanConfig("WEBVIEW_LANDSCAPE_BAR_HIDEABLE", jsonData, false);
	}

	public static boolean isFullscreenEnable(String jsonData){
		return getBooleanConfig("WEBVIEW_IS_FULLSCREEN", jsonData, false);
	}

	/**
	 * An empty string in the JSON counts as unset, so the config value is used instead.
	 */
	public static String getShareChannels(String jsonData){
		String result = IT.getJsonString(jsonData, "WEBVIEW_SHARE_CHANNEL", "");
		if(IT.isEmpty(result)){
			result = IT.getConfig("WEBVIEW_SHARE_CHANNEL", "");
		}
		return result;
	}
	
	public static String getLoadingBackgroundColor() {
		return IT.getConfig("WEBVIEW_LOADING_BACKGROUND_COLOR", "010C0F");
	}

	/**
	 * Uses three lookups: the JSON disable key (negated), then JSON canBackPressed (used as is),
	 * then the config disable key (negated, default false). For example, {"canBackPressed":false}
	 * gives false, and if both JSON keys are present the disable key wins.
	 */
	public static boolean isBackpressEnable(String jsonData){
		Boolean result = getJsonBoolean(jsonData, "CONFIG_KEY_BACK_DISABLE");
		if(result != null){
			return ! result;
		}

		result = getJsonBoolean(jsonData, "canBackPressed");
		if(result != null){
			return result;
		}

		return ! IT.getConfig("CONFIG_KEY_BACK_DISABLE", false);
	}


	public static boolean isToolBarEnable(String jsonData){
		return getBooleanConfig("WEBVIEW_TOOL_BAR_ENABLE", jsonData, true);
	}



    /**
     * Must run before the view loads content. The upload switch and forced system core are issued
     * before initX5Environment is called at the end.
     */
    public static void initX5WebViewSetting(WebView webView, boolean isX5Enable, boolean isX5UploadEnable){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webView.removeJavascriptInterface("searchBoxJavaBridge_");
            webView.removeJavascriptInterface("accessibility");
            webView.removeJavascriptInterface("accessibilityTraversal");
        }
        WebSettings settings = webView.getSettings();

        settings.setJavaScriptEnabled(true);// 设置是否允许执行JS脚本
        settings.setAllowFileAccess(true);// 允许访问文件
        settings.setAllowUniversalAccessFromFileURLs(true);// 设置运行在 file 域中的 JavaScript 是否能够访问任意来源
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        settings.setSupportZoom(true);// 支持缩放
        settings.setBuiltInZoomControls(true); // 设置显示缩放按钮
        settings.setUseWideViewPort(true);
        settings.setSupportMultipleWindows(false);

        settings.setDefaultTextEncodingName("UTF-8");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            settings.setDisplayZoomControls(false); // 隐藏原生的缩放控件
        }

        // A check of > 16 means API 17 and up, where media may start playing without a user tap.
        if (Build.VERSION.SDK_INT > 16) {
            settings.setMediaPlaybackRequiresUserGesture(false);
        }

        settings.setAllowFileAccessFromFileURLs(false);

        settings.setAllowUniversalAccessFromFileURLs(false);

        settings.setLoadWithOverviewMode(true);

        settings.setAppCacheEnabled(true);

        settings.setDatabaseEnabled(true);

        settings.setDomStorageEnabled(true);

        settings.setGeolocationEnabled(true);

        // The app cache has no size limit, and the cache and database live in private app
        // directories that getDir creates with mode 0.
        settings.setAppCacheMaxSize(Long.MAX_VALUE);

        settings.setCacheMode(WebSettings.LOAD_DEFAULT);

        settings.setAppCachePath(webView.getContext().getDir("webviewxcache", 0).getPath());

        settings.setDatabasePath(webView.getContext().getDir("webviewxcachedatabases", 0).getPath());

        settings.setPluginState(WebSettings.PluginState.ON_DEMAND);

        settings.setRenderPriority(WebSettings.RenderPriority.HIGH);

        //修改UA
		String msdkInfo = " MSDK/5.38.104.6536 mQQAppId/" +
				IT.getConfig("QQ_APP_ID","") + " mWXAppId/" + IT.getConfig("WECHAT_APP_ID","") +
				" mGameId/" + IT.getConfig("MSDK_GAME_ID", "");
		// Appends to the existing user agent rather than replacing it; a missing config ID leaves
		// an empty value after its slash.
		settings.setUserAgentString(settings.getUserAgentString() + msdkInfo);

        // createInstance has to come before getInstance, and sync then pushes cookies to storage.
        CookieSyncManager.createInstance(webView.getContext());
        CookieSyncManager.getInstance().sync();

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
			CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
		}

		// A null extension means the system core is rendering; this branch only logs and changes
		// no behaviour.
		if (webView.getX5WebViewExtension() != null) {
			MSDKLog.d("", "Using Tbs webview core. TbsCoreVersion:" + WebView.getTbsCoreVersion(webView.getContext())
					+ " TbsSDKVersion:" + WebView.getTbsSDKVersion(webView.getContext()));
		} else {
			MSDKLog.d("", "Using System webview core.");
		}
		// The call goes through reflection, so the code still runs when QbSdk lacks
		// canGetSubscriberId; any failure is logged, not thrown.
		try {
			Class<?> clazz = Class.forName("com.tencent.smtt.sdk.QbSdk");
			Method method = clazz.getMethod("canGetSubscriberId", boolean.class);
			method.invoke(null, false);
			MSDKLog.d("", "canGetSubscriberId  invoked");

		} catch (Exception e) {
			MSDKLog.e("", "no class com.tencent.smtt.sdk.QbSdk canGetSubscriberId method found: " + e.getMessage());
		}

        // The settings map is passed only when upload is turned off; otherwise initTbsSettings is
        // not called here.
        if (!isX5UploadEnable) {

            Map<String, Object> settingMap = new HashMap<String, Object>();
            settingMap.put("SET_SENDREQUEST_AND_UPLOAD", false);

            QbSdk.initTbsSettings(settingMap);

        }

        if (!isX5Enable) {
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }

        QbSdk.initX5Environment(webView.getContext(), new QbSdk.PreInitCallback() {
            @Override
            public void onCoreInitFinished() {
                MSDKLog.d("", "Qbsdk onCoreInitFinished");
            }

            @Override
            public void onViewInitFinished(boolean b) {
                MSDKLog.d("", "Qbsdk onViewInitFinished : " + b );
            }

        });
    }

    /**
     * Performs the same forced switch as initX5WebViewSetting, for callers that need only the core
     * choice.
     */
    public static void x5forceSystemWebView(boolean isX5Enable) {
        if (!isX5Enable) {
            MSDKLog.d("", "QbSdk forceSysWebView");
            QbSdk.forceSysWebView();
        }
    }

	/**
	 * Returns without a dialog on an empty url or null context; nothing is fetched unless the
	 * positive button is pressed.
	 */
	public static void downloadUrlImage(final Context context, final String url){
		MSDKLog.d("", "Save photo from urlStr:" + url);
		if(IT.isEmpty(url) || context == null){
			return;
		}

        final AlertDialog.Builder builder = new AlertDialog.Builder(context);


        // A resource id of 0 means the string is not defined, so an English literal is used
        // instead.
        int rid = ResourceUtil.getStringId(context, "msdk_webview_save_photo");
        String msdk_save_photo =  rid != 0 ? context.getString(rid) : "Save Photo";

        rid = ResourceUtil.getStringId(context, "msdk_webview_sure");
        String msdk_sure = rid != 0 ? context.getString(rid) : "Sure";

        rid = ResourceUtil.getStringId(context, "msdk_webview_cancel");
        String msdk_cancel = rid != 0 ? context.getString(rid) : "Cancel";

        builder.setMessage(msdk_save_photo);

        builder.setPositiveButton(msdk_sure, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
				MSDKLog.d("", "Positive button clicked, start to save photo");

				IT.queryBitmap(new MSDKInnerCallback<HashMap<String, Bitmap>>() {
					@Override
					public void onResult(MSDKRet arg) {
					}

					@Override
					public void onNotify(HashMap<String, Bitmap> arg) {
						// The callback map is keyed by URL; a missing entry for this url aborts
						// the save.
						Bitmap bitmap = arg.get(url);
						if (bitmap == null) {
							MSDKLog.e("", "Download image from url failed：" + url);
							return;
						}

						String[] strArr = url.split("/");
						if (strArr.length < 1) {
							MSDKLog.e("", "Download image from url failed, url invalid:" + url);
							return;
						}
						String filename = strArr[strArr.length - 1];
						if (!filename.endsWith(".jpg") && !filename.endsWith(".jpeg") && !filename.endsWith(".png")) {
							filename += ".jpeg";
						}

						String appName = IT.getAppName(context);
						File fileDir = new File(Environment.getExternalStorageDirectory(), appName);
						// mkdir creates only this one level under external storage; if the folder
						// is absent and cannot be made, the save stops.
						if (!fileDir.exists() && !fileDir.mkdir()) {
							MSDKLog.e("", "Download image from url failed, no sdcard permissions");
							return;
						}
						File file = new File(fileDir, filename);
						//保存图片操作
						saveToAlbum(bitmap, file.getAbsolutePath());

						// The broadcast asks the media scanner to index the new file so gallery
						// apps can list it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
						Uri uri = Uri.fromFile(file);
						intent.setData(uri);
						context.sendBroadcast(intent);
						MSDKLog.d("", "Send broadcast done");

					}
				}, url);
            }
        });

        builder.setNegativeButton(msdk_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface arg0, int arg1) {
                MSDKLog.d("", "Negative button clicked, cancel save");
            }
        });
        builder.create().show();
	}


	/**
	 * Always encodes the bitmap as JPEG at quality 100, whatever extension the path has, and
	 * overwrites any existing file. An IOException is logged, not thrown, and the stream is
	 * flushed and closed in finally when it was opened.
	 */
	public static void saveToAlbum(Bitmap bitmap, String strFileName) {
		FileOutputStream output = null;
		try {
			File file = new File(strFileName);
			MSDKLog.d("", "Save photo to path:" + Uri.fromFile(file).getPath());
			output = new FileOutputStream(file);
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, output);
			MSDKLog.d("", "Save photo success");
		} catch (IOException e) {
			MSDKLog.e("", "Save photo failed! fileName:" + strFileName);
		} finally {
			if (output != null) {
				try {
					output.flush();
					output.close();
				} catch (IOException e) {
					MSDKLog.e("", e.getMessage());
				}
			}
		}
	}
}
