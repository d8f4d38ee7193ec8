/*
 * Opens a web page for a game request, either in the external browser or in the in-app
 * WebViewActivity, and passes the request and the WebViewConfiguration to that activity as Intent
 * extras. openUrl builds the extras, including a user-agent suffix and a JSON config string from
 * getWebViewConfig, then starts the activity. A successful start sets the shared flag
 * WebViewUtils.isRunning, and callJS delivers JavaScript payloads only while that flag is true, so
 * openUrl must succeed before callJS does anything. Share results come back through
 * onShareCallback, which shows a toast on the UI thread, and parseColor is a static helper for
 * color strings with a fallback.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Color;

import com.syrotro.gcloud.msdk.api.MSDKRet;
import com.syrotro.gcloud.msdk.api.webview.MSDKWebViewReqInfo;
import com.syrotro.gcloud.msdk.pelronix.base.WebViewUtils;
import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Singleton holding the Intent extra keys, config keys and message codes shared with the web view
 * side, plus the open and call entry points.
 */
public class WebViewManager {
	/**
	 * Created on the first getInstance call and reused afterwards.
	 */
	private static WebViewManager sInstance;

	// 调用 webview 模块的 key
	public static final String MSDK_KEY_OPEN_URL = "open_url";

	public static final String IPC_WEBVIEW_MSG_TYPE = "ipc_webview_msg_type";
	public static final String IPC_WEBVIEW_MSG = "ipc_webview_msg";

	public static final int EXTRA_KEY_FROM_JS = 1;
	public static final int EXTRA_KEY_FROM_NATIVE = 2;

	public static final String EXTRA_KEY_FROM_KEY = "from_key";
	public static final String EXTRA_KEY_URL = "webview_url";
	public static final String EXTRA_KEY_SCREEN = "webview_screen";
	public static final String EXTRA_KEY_TIELE_BAR_COLOR = "webview_key_title_bar_color";
	public static final String EXTRA_KEY_TIELE_BAR_ALPHA = "webview_key_title_bar_alpha";
	public static final String EXTRA_KEY_TOOL_BAR_COLOR = "webview_key_tool_bar_color";
	public static final String EXTRA_KEY_TOOL_BAR_ALPHA = "webview_key_tool_bar_alpha";
	public static final String EXTRA_KEY_LOADING_COLOR = "webview_key_loading_color";
	public static final String EXTRA_KEY_SEQ_ID = "webview_key_seq_id";
	public static final String EXTRA_KEY_OBSERVER_ID = "webview_key_observer_id";
	public static final String EXTRA_KEY_WEBVIEW_CONFIG = "webview_config";
	public static final String EXTRA_USER_AGENT = "user_agent";

	public static final String EXTRA_KEY_CALLJS_CONFIG = "webview_calljs";

	public static final String WX_APP_ID = "WECHAT_APP_ID";
	public static final String QQ_APP_ID = "QQ_APP_ID";
	public static final String MSDK_GAME_ID = "MSDK_GAME_ID"; // 游戏 id
	// webview 模式配置 key
	public static final String MSDK_WEBVIEW_MODE_FLAG = "MSDK_WEBVIEW_MODE";

	public static final String MSDK_KEY_PORT = "port";
	public static final String MSDK_KEY_PROVIDER = "Provider";
	public static final String MSDK_KEY_CARRIER = "carrier";

	protected static final String KEY_JS_DATA = "jsonData";
	public static final String KEY_JS_CHANNEL = "channel";
	public static final String KEY_JS_IMGDATA = "imgData";
	public static final String KEY_JS_TOAST = "isToastShow";
	protected static final String KEY_JS_SCREEN_ORIENTATION = "screenOrientation";
	public static final String KEY_JS_FULLSCREEN = "isFullScreen";
	protected static final String KEY_JAVA_TO_JS_MSG = "java_to_js_msg";

	protected static final int MSG_A2S_WEBVIEW_OPEN = 20;
	protected static final int MSG_A2S_WEBVIEW_CLOSED = 21;
	protected static final int MSG_A2S_RECEIVE_MESSENGER = 22;
	protected static final int MSG_A2S_JS_RETURN = 23;
	protected static final int MSG_S2A_JAVA_CALL_JS = 30;

	public static final String TITLE_BAR_BACKGROUND_COLOR = "WEBVIEW_TITLE_BAR_BACKGROUND_COLOR";
	public static final String TOOL_BAR_BACKGROUND_COLOR = "WEBVIEW_TOOL_BAR_BACKGROUND_COLOR";
	/**
	 * These defaults are meant as the fallback argument to parseColor when a configured color is
	 * empty.
	 */
	public static final String TOOL_BAR_BACKGROUND_COLOR_DEFAULT = "#333333";
	public static final String TITLE_BAR_BACKGROUND_COLOR_DEFAULT = "#333333";
	public static final String LOADING_BACKGROUND_COLOR = "WEBVIEW_LOADING_BACKGROUND_COLOR";
	public static final String TITLE_BAR_ALPHA = "WEBVIEW_TITLE_BAR_ALPHA";
	public static final String TOOL_BAR_ALPHA = "WEBVIEW_TOOL_BAR_ALPHA";
	public static final String CONFIG_KEY_X5_CLOSE = "WEBVIEW_X5_CLOSE_ANDROID";
	public static final String CONFIG_KEY_X5_UPLOAD = "WEBVIEW_X5_UPLOAD_ANDROID";

	public static final String CONFIG_KEY_SHARE_CHANNEL = "WEBVIEW_SHARE_CHANNEL";
	public static final String CONFIG_KEY_PORTRAIT_BAR = "WEBVIEW_PORTRAIT_BAR_HIDEABLE";
	public static final String CONFIG_KEY_LANDSCAPE_BAR = "WEBVIEW_LANDSCAPE_BAR_HIDEABLE";
	public static final String CONFIG_KEY_BACK_DISABLE = "CONFIG_KEY_BACK_DISABLE";
	public static final String CONFIG_KEY_IS_DEBUG = "CONFIG_KEY_IS_DEBUG";
	public static final String CONFIG_KEY_IS_FULLSCREEN = "WEBVIEW_IS_FULLSCREEN";

	public static final String CONFIG_KEY_LONG_CLICK_SAVE_PHOTO = "WEBVIEW_LONG_CLICK_SAVE_PHOTO";

	/**
	 * Screen direction codes; the chosen value reaches the activity unchanged through screenType
	 * in openUrl.
	 */
	public static final int SCREEN_DIRECTION_SENSOR = 1;
	public static final int SCREEN_DIRECTION_PORTRAIT = 2;
	public static final int SCREEN_DIRECTION_LANDSCAPE = 3;

	private WebViewManager() {
		MSDKLog.d("", "init");
	}

	public static WebViewManager getInstance() {
		if (sInstance == null) {
			sInstance = new WebViewManager();
		}
		return sInstance;
	}

	/**
	 * 打开 URL：外部浏览器或内置 WebViewActivity
	 */
	public void openUrl(String jobFlag, MSDKWebViewReqInfo pMsdkWebViewReqInfo, WebViewConfiguration pWebViewConfiguration) {
		MSDKLog.d(jobFlag, "openUrl with url: " + pMsdkWebViewReqInfo.url + " screenType: " + pMsdkWebViewReqInfo.screenType
				+ " isBrowser: " + pMsdkWebViewReqInfo.isBrowser + " isFullScreen: " + pMsdkWebViewReqInfo.isFullScreen
				+ " isUseURLEncode: " + pMsdkWebViewReqInfo.isUseURLEncode + " extraJson: " + pMsdkWebViewReqInfo.extraJson + " " + pWebViewConfiguration);
		// An activity is needed both as the Intent context and to call startActivity, so without
		// one the request is dropped after logging.
		if (MSDKPlatform.getActivity() == null) {
			MSDKLog.e(jobFlag, "Must execute USDKPlatform.initialize() first !!!");
			return;
		}
		// The browser branch uses only the URL; the configuration and extraJson are ignored and
		// isRunning is not touched.
		if (pMsdkWebViewReqInfo.isBrowser) {// 打开外部浏览器
			ShareManager.shareToBrowser(MSDKPlatform.getActivity().getApplicationContext(), pMsdkWebViewReqInfo.url);
			return;
		}
		Intent j4gWeb = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
		// 传入webView 的启动 url
		j4gWeb.putExtra(EXTRA_KEY_URL, pMsdkWebViewReqInfo.url);
		// 传入 screen 的参数
		j4gWeb.putExtra(EXTRA_KEY_SCREEN, pMsdkWebViewReqInfo.screenType);

		// The caller's jobFlag travels as the sequence id so the activity can tie its work back to
		// this request.
		j4gWeb.putExtra(EXTRA_KEY_SEQ_ID, jobFlag);

		// 传入webView 配置参数
		j4gWeb.putExtra(EXTRA_KEY_LOADING_COLOR, pWebViewConfiguration.loadingColor);
		j4gWeb.putExtra(EXTRA_KEY_TIELE_BAR_COLOR, pWebViewConfiguration.toolbarBackgroundColor);
		j4gWeb.putExtra(EXTRA_KEY_TIELE_BAR_ALPHA, pWebViewConfiguration.titleBarAlpha);
		j4gWeb.putExtra(EXTRA_KEY_TOOL_BAR_COLOR, pWebViewConfiguration.toolbarColor);
		j4gWeb.putExtra(EXTRA_KEY_TOOL_BAR_ALPHA, pWebViewConfiguration.toolbarAlpha);

		// 传入用户设置的 User-Agent
		String extraUserAgent = " MSDK/5.38.104.6536" + " mQQAppId/" + pWebViewConfiguration.qqAppID + " mWXAppId/" + pWebViewConfiguration.wechatAppID + " mGameId/"
				+ pWebViewConfiguration.msdkGameID;
		if (MSDKPlatform.getActivity() != null) {
			extraUserAgent += " MSDKdeviceId/" + pWebViewConfiguration.msdkDeviceID;
		}
		// The suffix is built by string concatenation, so any null app id, game id or device id
		// appears literally as "null" in the user agent.
		j4gWeb.putExtra(EXTRA_USER_AGENT, extraUserAgent);
		// 取观察者 id
		int iObsID = IT.getJsonInt(pMsdkWebViewReqInfo.extraJson, "MSDK_KEY_OBSERVER_ID", -1);
		// The observer id is read from extraJson under the literal key "MSDK_KEY_OBSERVER_ID" and
		// is -1 when the key or the JSON is missing.
		j4gWeb.putExtra(EXTRA_KEY_OBSERVER_ID, iObsID);

		// 取 webview 模式
		String sWebviewMode = IT.getJsonString(pMsdkWebViewReqInfo.extraJson, MSDK_WEBVIEW_MODE_FLAG, "");
		j4gWeb.putExtra(MSDK_WEBVIEW_MODE_FLAG, sWebviewMode);

		// Precedence is global config first, then extraJson only when it contains the key. For
		// example, config false plus extra {"WEBVIEW_LONG_CLICK_SAVE_PHOTO":true} yields true,
		// while config false with no such key stays false.
		boolean isEnable = IT.getConfig(CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, true);
		try {
			// Malformed extraJson throws JSONException here; it is only logged, so the config
			// value is kept.
			if (IT.isNonEmpty(pMsdkWebViewReqInfo.extraJson)) {
				JSONObject jsonExtra = new JSONObject(pMsdkWebViewReqInfo.extraJson);
				// 读取 extra 中是否配置
				if (jsonExtra.has(CONFIG_KEY_LONG_CLICK_SAVE_PHOTO)) {
					isEnable = IT.getJsonBoolean(pMsdkWebViewReqInfo.extraJson, CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, true);
				}
			}
		} catch (JSONException ex) {
			MSDKLog.d("", ex.getMessage());
		}
		j4gWeb.putExtra(CONFIG_KEY_LONG_CLICK_SAVE_PHOTO, isEnable);

		// The activity receives the layout and behaviour flags as one JSON string rather than as
		// separate extras.
		j4gWeb.putExtra(EXTRA_KEY_WEBVIEW_CONFIG, getWebViewConfig(pMsdkWebViewReqInfo, pWebViewConfiguration));

		try {
			MSDKPlatform.getActivity().startActivity(j4gWeb);
			// The flag is set only after startActivity returns; an ActivityNotFoundException
			// leaves it unchanged, so later callJS calls are still ignored.
			WebViewUtils.isRunning = true;
		} catch (ActivityNotFoundException e) {
			MSDKLog.d(jobFlag, "can't start WebViewActivity，Make sure you have register \"WebViewActivity\"");
		}
	}

	/**
	 * Sends a JavaScript payload by starting WebViewActivity again with only the calljs extra and
	 * no URL or config extras.
	 */
	public void callJS(String jobFlag, String jsonJsPara) {
		// A null or empty payload is rejected before any Intent is built.
		if (!IT.isNonEmpty(jsonJsPara)) {
			MSDKLog.e(jobFlag, "jsonJsPara is null, return");
			return;
		}
		// Gated on the flag set by openUrl; before a successful open, the payload is only logged
		// and discarded.
		if (WebViewUtils.isRunning) {
			MSDKLog.d(jobFlag, "jsonJsPara = " + jsonJsPara);
			Intent intent = new Intent(MSDKPlatform.getActivity(), WebViewActivity.class);
			// 传入 js 的消息内容
			intent.putExtra(EXTRA_KEY_CALLJS_CONFIG, jsonJsPara);
			try {
				MSDKPlatform.getActivity().startActivity(intent);
			} catch (ActivityNotFoundException e) {
				MSDKLog.d(jobFlag, "can't start WebViewActivity，Make sure you have register \"WebViewActivity\"");
			} catch (Exception e) {
				MSDKLog.e(jobFlag, "send message by start activity error : " + e.getMessage());
			}
		} else {
			MSDKLog.e(jobFlag, "webview instance is not running , ignore message : " + jsonJsPara);
		}
	}

	/**
	 * Parses the share result as JSON into an MSDKRet and shows a toast chosen by its retCode.
	 */
	public void onShareCallback(final String webViewResult) {
		MSDKLog.d("", "onResult webViewResult = " + webViewResult);
		final Activity aty = MSDKPlatform.getActivity();
		if (aty != null) {
			// The toast is posted with runOnUiThread, so this callback can be invoked from any
			// thread.
			aty.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						ShareManager.showToast(aty.getApplicationContext(), new MSDKRet(webViewResult).retCode);
					} catch (JSONException e) {
						MSDKLog.e("", "share result is no JSON: " + webViewResult);
					}
				}
			});
		} else {
			MSDKLog.e("", "MSDKPlatform.getActivity() return null");
		}
	}

	/**
	 * Builds the config JSON in three layers: configuration values first, then the request's
	 * fullscreen flag, then overrides from extraJson.
	 */
	private String getWebViewConfig(MSDKWebViewReqInfo pMsdkWebViewReqInfo, WebViewConfiguration pWebViewConfiguration) {
		JSONObject json = new JSONObject();
		try {
			json.put(CONFIG_KEY_X5_CLOSE, pWebViewConfiguration.x5Close);
			json.put(CONFIG_KEY_X5_UPLOAD, pWebViewConfiguration.x5Upload);
			json.put(CONFIG_KEY_PORTRAIT_BAR, pWebViewConfiguration.portraitBar);
			json.put(CONFIG_KEY_LANDSCAPE_BAR, pWebViewConfiguration.landscapeBar);
			json.put(CONFIG_KEY_IS_FULLSCREEN, pWebViewConfiguration.isFullScreen);
			json.put(CONFIG_KEY_SHARE_CHANNEL, pWebViewConfiguration.shareChannel);
			json.put(CONFIG_KEY_BACK_DISABLE, pWebViewConfiguration.backDisable);
			json.put(CONFIG_KEY_IS_DEBUG, pWebViewConfiguration.isDebug);

			// The request can only switch fullscreen on. With config false and request true the
			// result is true; with request false the config value stays.
			if (pMsdkWebViewReqInfo.isFullScreen) {
				json.put(CONFIG_KEY_IS_FULLSCREEN, true);
			}
			// Only the back, portrait-bar and landscape-bar keys can be overridden from extraJson;
			// other keys in it are ignored here.
			if (!IT.isEmpty(pMsdkWebViewReqInfo.extraJson)) {
				JSONObject extraJson = new JSONObject(pMsdkWebViewReqInfo.extraJson);
				if (extraJson.has(CONFIG_KEY_BACK_DISABLE)) {
					// getBoolean throws on a value that is not a boolean. The catch below then
					// returns whatever was already put, so the configuration values survive.
					json.put(CONFIG_KEY_BACK_DISABLE, extraJson.getBoolean(CONFIG_KEY_BACK_DISABLE));
				}
				if (extraJson.has(CONFIG_KEY_PORTRAIT_BAR)) {
					json.put(CONFIG_KEY_PORTRAIT_BAR, extraJson.getBoolean(CONFIG_KEY_PORTRAIT_BAR));
				}
				if (extraJson.has(CONFIG_KEY_LANDSCAPE_BAR)) {
					json.put(CONFIG_KEY_LANDSCAPE_BAR, extraJson.getBoolean(CONFIG_KEY_LANDSCAPE_BAR));
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json.toString();
	}
	
	/**
	 * Returns an ARGB int. An empty or null value falls back to the default, and any exception
	 * during parsing leaves 0.
	 */
	public static int parseColor(String pColorValue, String pColorDefaultValue) {
		if (pColorValue == null || pColorValue.isEmpty()) {
			// For example, parseColor("", "#333333") parses the default and returns 0xFF333333.
			pColorValue = pColorDefaultValue;
		}

		int color = 0;
		try {
			color = Color.parseColor(pColorValue);
		} catch (Exception e) {
			MSDKLog.d("", e.getMessage());
		}
		return color;
	}
}
