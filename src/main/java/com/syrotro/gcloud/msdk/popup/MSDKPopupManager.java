/*
 * Shows a list of popup dialogs one after another and reports the user's answers through one
 * callback. show builds the needed layouts on the main thread, then walks the configs on the
 * calling thread. For each config, shouldPopup and, for conditional configs, a server query decide
 * whether it appears; its content is loaded and checked against the config's MD5 signature. The
 * dialog is then shown on the main thread while the calling thread waits on a latch until the user
 * answers. A cancel sets a shared volatile flag that ends the list and passes the cancel to the
 * caller; otherwise only the last config's result is passed on. Answers also record once-only
 * popups in preferences and send committed answers to a report URL on a background thread.
 */
package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.IMSDKDialogLayout;
import com.syrotro.gcloud.msdk.popup.base.MSDKDialogFragment;
import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupHttpUtils;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.policy.MSDKPolicyLayout;
import com.syrotro.gcloud.msdk.popup.policy.OnPolicyCallback;
import com.syrotro.gcloud.msdk.popup.richtext.MSDKRichTextLayout;
import com.syrotro.gcloud.msdk.popup.richtext.OnRichTextCallback;
import com.syrotro.gcloud.msdk.popup.utils.CommonUtils;
import com.syrotro.gcloud.msdk.popup.utils.FileUtils;
import com.syrotro.gcloud.msdk.popup.utils.JsonUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKCryptUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupSpUtils;
import com.syrotro.gcloud.msdk.popup.utils.Md5;
import com.syrotro.gcloud.msdk.popup.utils.ResUtils;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;
import com.syrotro.gcloud.msdk.popup.utils.UriUtils;
import com.syrotro.gcloud.msdk.popup.webview.IMSDKJSCall;
import com.syrotro.gcloud.msdk.popup.webview.MSDKWebLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

import org.json.JSONObject;

/**
 * MSDK 弹窗管理器
 * 1. 在调用线程加载模板数据，界面相关的调用都放到主线程中，以免线程问题
 * 2. 协议弹窗部分交互做固化写死，非协议弹窗部分通过html做自定义配置
 */
public class MSDKPopupManager {

    /**
     * Created on the main thread by show and reset to null at the start of each run; one instance
     * is reused by every config of its kind in that run. The show helpers read these fields only
     * from the main thread.
     */
    private MSDKWebLayout webLayout;
    private MSDKRichTextLayout richTextLayout;

    /**
     * Serves every config whose scene is DEFAULT, whatever its content type.
     */
    private MSDKPolicyLayout policyLayout;

    /**
     * Written by main-thread answer callbacks and read by show's loop and wrapper callback on the
     * calling thread, hence volatile. Once true, no further popup is started, and the result of
     * the popup in progress reaches the caller even if it is not the last.
     */
    private volatile boolean preventShowDialogs = false;

    // 保证所有的缓存以及弹窗的次数等等长期保留，只需要在Application上下文中获取即可
    private final Context applicationContext;
    /**
     * Tag under which the dialog fragment is added to the activity's fragment manager.
     */
    private static final String DIALOG_FRAGMENT_TAG = "msdk_dialog_fragment";

    /**
     * Drawable name for policy dialog backgrounds, turned into a resource id at runtime through
     * ResUtils.getDrawableId.
     */
    private static final String MSDK_POLICY_DIALOG_BG = "msdk_policy_dialog_bg";
    /**
     * ARGB string: alpha CC is 204 of 255, so non-policy dialogs get a white background about 80%
     * opaque.
     */
    private static final String MSDK_POP_DEFAULT_COLOR = "#CCFFFFFF";

    public MSDKPopupManager(Context context) {
        // Only the application context is kept; the activity is passed in on each show call
        // instead.
        applicationContext = context.getApplicationContext();
    }

    /**
     * 展示单个弹窗配置
     *
     * @param activity           目标context
     * @param popupConfig        弹窗配置信息
     * @param callback           弹窗结果回调
     * @param excludeCountStatus true-忽略“仅一次”频率的已弹出记录
     */
    public void show(Activity activity, MSDKPopupConfig popupConfig, IMSDKPopupWindowCallback callback,
                     boolean excludeCountStatus) {
        // A one-element list makes index 0 the last index, so whatever result this popup produces
        // reaches the callback.
        ArrayList<MSDKPopupConfig> configs = new ArrayList<>();
        configs.add(popupConfig);
        show(activity, configs, callback, excludeCountStatus);
    }

    /**
     * 处理流程：依次展示弹窗逻辑，callback在最后一个弹窗操作后或弹窗被取消时才回调
     * configs弹窗配置信息
     */
    public synchronized void show(final Activity activity, final ArrayList<MSDKPopupConfig> configs, final IMSDKPopupWindowCallback callback,
                                  final boolean excludeCountStatus) {
        // Reset so that a cancel from an earlier run does not stop this one. The method is
        // synchronized, so a second call on the same manager waits until this run has gone through
        // all its configs.
        preventShowDialogs = false;

        // runOnUiThread either runs this at once on the main thread or queues it there, and each
        // helper's later main-thread runnable queues behind it. The layouts therefore exist before
        // any helper reads them. The calling thread does not wait for this runnable.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Dropping the previous run's layouts ties every layout to the activity of this
                // call.
                richTextLayout = null;
                webLayout = null;
                policyLayout = null;
                for (MSDKPopupConfig config : configs) {
                    MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
                    // Same validity and platform filter as shouldPopup, so no layout is built for
                    // a config that fails it. Time and frequency are not checked here, so a layout
                    // can still be built for a popup that later does not show.
                    if (!config.isValid() ||
                            !CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
                        continue;
                    }
                    // The DEFAULT scene takes the policy layout before contentType is looked at,
                    // matching the dispatch in showDialogAtMainThread.
                    if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
                        // 布局对象在主线程中创建
                        if (policyLayout == null) {
                            policyLayout = new MSDKPolicyLayout(activity);
                        }
                    } else {
                        switch (config.contentType) {
                            case RICH_TEXT:
                                if (null == richTextLayout) {
                                    richTextLayout = new MSDKRichTextLayout(activity);
                                }
                                break;
                            case HTML:
                            case URL:
                                if (null == webLayout) {
                                    webLayout = new MSDKWebLayout(activity);
                                }
                                break;
                            // Other content types get no layout; showDialogAtMainThread reports
                            // them as errors.
                            default:
                                break;
                        }
                    }
                }
            }
        });

        // With an empty list nothing is shown and the caller's callback is never called.
        final int configLen = configs.size();
        // Runs on the calling thread. Each showDialogAtMainThread call returns only after its
        // popup has been answered, rejected or failed, so popups appear one at a time in list
        // order.
        for (int i = 0; i < configLen; i++) {
            // Checked before each popup: after a cancel has set the flag, the remaining configs
            // are skipped and produce no callback.
            if (preventShowDialogs) {
                break;
            }
            final int index = i;
            // 各个弹窗依次处理，后续的展示都等待上一个操作完成
            // 最后一个弹窗会进行回调
            showDialogAtMainThread(activity, configs.get(i), excludeCountStatus, new IMSDKPopupWindowCallback() {
                @Override
                public void onComplete(Action action, String message) {
                    MSDKPopupLog.e(String.format("action = %s, message = %s", action.toString(), message));
                    // Example with three configs: a SKIP from index 0 is dropped because 0 is
                    // below 2. A CANCEL from index 1 has already set the flag, so it is forwarded,
                    // and the loop then breaks before index 2. ERROR results from earlier configs,
                    // such as a shouldPopup rejection, are dropped the same way.
                    if (index >= (configLen - 1) || preventShowDialogs) {
                        if (callback != null) {
                            callback.onComplete(action, message);
                        }
                    }
                }
            });
        }
        // Runs once after the loop, when every popup has finished. No dismiss is issued between
        // popups; the next layout is loaded into the fragment instead.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MSDKDialogFragment dialogFragment = MSDKDialogFragment.getInstance();
                if (dialogFragment != null) {
                    dialogFragment.dismiss();
                }
            }
        });
    }

    /**
     * 获取有效的解密后的html内容
     * 使用前请保证已初始化相关数据
     *
     * @return 成功返回解密后的内容，失败返回空字符串
     */
    private String getValidDecryptedHtmlContent(Context context, MSDKPopupConfig config) {
        // The empty string is the failure value, and every caller treats empty content as an
        // error.
        String validContent = "";
        // Assets content is checked as read, while file content is decrypted first. In both cases
        // the MD5 is taken over the final text and compared with sig after lowercasing both sides,
        // so letter case does not matter.
        if (config.isAssetsConfig()) {
            // assets下的配置
            byte[] data = FileUtils.readAssets(context, config.uri);
            if (data != null && data.length > 0) {
                // Decoded with the platform default charset; the signature check runs on this
                // decoded text.
                String dataString = new String(data);
                if (!TextUtils.isEmpty(dataString) &&
                        TextUtils.equals(config.sig.toLowerCase(), Md5.md5(dataString).toLowerCase())) {
                    validContent = dataString;
                } else {
                    MSDKPopupLog.e(String.format("assets config is invalid, uri: %s", config.uri));
                }
            } else {
                MSDKPopupLog.e(String.format("assets html content is empty, uri: %s", config.uri));
            }
        } else {
            // 本地文件配置
            File file = new File(config.getPopupFilePath(context));
            if (file.exists()) {
                byte[] buffer = FileUtils.read(file);
                if (buffer != null && buffer.length > 0) {
                    // 解密
                    String decryptedContent = MSDKCryptUtils.decrypt(context, buffer);
                    if (!TextUtils.isEmpty(decryptedContent) &&
                            TextUtils.equals(config.sig.toLowerCase(), Md5.md5(decryptedContent).toLowerCase())) {
                        validContent = decryptedContent;
                    } else {
                        MSDKPopupLog.e(String.format("html content is invalid, uri: %s", config.uri));
                    }
                } else {
                    MSDKPopupLog.e(String.format("html content is empty, uri: %s", config.uri));
                }
            } else {
                MSDKPopupLog.e(String.format("no html file, uri: %s", config.uri));
            }
        }

        return validContent;
    }

    /**
     * 在弹窗中加载布局，并根据场景设置背景
     */
    private void showDialogFragment(Activity activity, IMSDKDialogLayout layout, MSDKPopupConfig config) {
        // The fragment is shown first, then the layout is loaded and the background set. If either
        // the instance or the layout is null, nothing is shown.
        MSDKDialogFragment dialogFragment = MSDKDialogFragment.getInstance();
        if (dialogFragment != null && layout != null) {
            dialogFragment.show(activity.getFragmentManager(), DIALOG_FRAGMENT_TAG);

            dialogFragment.loadLayout(layout);
            // Policy dialogs get an image background; every other scene gets the translucent white
            // color.
            if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
                dialogFragment.setBackgroundRes(MSDKDialogFragment.BG_IMAGE_RES,
                        ResUtils.getDrawableId(activity, MSDK_POLICY_DIALOG_BG));
            } else {
                dialogFragment.setBackgroundRes(MSDKDialogFragment.BG_COLOR,
                        Color.parseColor(MSDK_POP_DEFAULT_COLOR));
            }
        }

    }

    /**
     * 展示协议用户弹窗
     */
    private void showPolicyDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        // Content is read and verified on the calling thread; only the layout work is posted to
        // the main thread.
        final String richTextContent = getValidDecryptedHtmlContent(activity, config);
        if (!TextUtils.isEmpty(richTextContent)) {
            // The calling thread waits here until a policy button counts the latch down; this is
            // what holds back the next popup in show's loop.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (policyLayout != null) {
                        policyLayout.setPolicyCallback(new OnPolicyCallback() {
                            @Override
                            public void onCancel() {
                                // Set before the callback so that show's wrapper forwards this
                                // cancel even when the popup is not last, and the loop stops after
                                // it. Policy cancel bypasses handleAction, so nothing is recorded
                                // or reported.
                                preventShowDialogs = true;
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.CANCEL, "");
                                }
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onConfirm() {
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
                                }
                                countDownLatch.countDown();

                                // 记录已弹出过一次
                                MSDKPopupSpUtils.putString(activity, "MSDKPopupFrequencyOnce", config.sig, "");
                            }
                        });
                        policyLayout.setHTML(richTextContent);
                        // The config's nativeStyle styles the policy buttons.
                        policyLayout.setButtonStyle(config.nativeStyle);
                        showDialogFragment(activity, policyLayout, config);
                    } else {
                        if (callback != null) {
                            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, policyLayout is null");
                        }
                        MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog error: policyLayout is null");
                    }

                }
            });
            try {
                // If interrupted, the callback gets ERROR and show's loop moves on to the next
                // config.
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (callback != null) {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, countDownLatch.wait error");
                }
                MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showPolicyDialog, richTextContent is empty");
            }
            MSDKPopupLog.e("MSDKPopupManager.showPolicyDialog, richTextContent is empty");
        }
    }


    /**
     * Shows verified rich-text content with native close, negative and positive controls, and
     * blocks the calling thread until one is used. Close maps to SKIP. Both buttons map to COMMIT
     * and differ only in the message, cancel or confirm, which is also the data sent to the report
     * URL. No control yields CANCEL, so this dialog never ends the list early.
     */
    private void showRichTextDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        // 本地文件内容作为content展示，配合RichText进行使用
        final String richTextContent = getValidDecryptedHtmlContent(activity, config);
        if (!TextUtils.isEmpty(richTextContent)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != richTextLayout) {
                        richTextLayout.setRichTextCallback(new OnRichTextCallback() {
                            @Override
                            public void onClose() {
                                // handleAction runs before the caller's callback and the latch
                                // release, so the ONCE record is written and any report thread is
                                // started before show's loop can move on.
                                handleAction(config, IMSDKPopupWindowCallback.Action.SKIP, "");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.SKIP, "");
                                }
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onNegative() {
                                handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "cancel");
                                }
                                countDownLatch.countDown();
                            }

                            @Override
                            public void onPositive() {
                                handleAction(config, IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
                                if (callback != null) {
                                    callback.onComplete(IMSDKPopupWindowCallback.Action.COMMIT, "confirm");
                                }
                                countDownLatch.countDown();
                            }
                        });
                        richTextLayout.setHTML(richTextContent);
                        // Both windowType and nativeStyle from the config shape the rich-text
                        // view.
                        richTextLayout.setStyle(config.windowType, config.nativeStyle);
                        showDialogFragment(activity, richTextLayout, config);
                    } else {
                        if (callback != null) {
                            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, richTextLayout is null");
                        }
                        MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog error: richTextLayout is null");
                    }
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (callback != null) {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, countDownLatch.wait error");
                }
                MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog (countDownLatch.wait) error: " + e.toString());
            }

        } else {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRichTextDialog, richTextContent is empty");
            }
            MSDKPopupLog.e("MSDKPopupManager.showRichTextDialog, richTextContent is empty");
        }
    }

    /**
     * 加载本地h5配置文件在webview中展示
     */
    private void showLocalHtmlDialog(final Activity activity, final MSDKPopupConfig config, final IMSDKPopupWindowCallback callback) {
        // 本地文件内容作为html在webview进行展示
        final String localHtmlContent = getValidDecryptedHtmlContent(activity, config);
        // Same flow as the rich-text dialog, but the verified content is loaded as a page in the
        // web layout and the page chooses the action.
        if (!TextUtils.isEmpty(localHtmlContent)) {
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webLayout != null) {
                        webLayout.setWindowType(config.windowType);
                        // The page's script reports an action and message through IMSDKJSCall.
                        // Each one passes through handleAction, so a CANCEL from the page ends the
                        // list, and a COMMIT message is what gets reported.
                        webLayout.loadHtml(localHtmlContent, new IMSDKJSCall() {
                            @Override
                            public void onJSCall(IMSDKPopupWindowCallback.Action action, String message) {
                                handleAction(config, action, message);
                                if (callback != null) {
                                    callback.onComplete(action, message);
                                }
                                // The latch count is 1, so only the first JS call releases the
                                // waiting thread. Later calls still reach handleAction and the
                                // callback, but they no longer affect the wait.
                                countDownLatch.countDown();
                            }
                        });
                        showDialogFragment(activity, webLayout, config);
                    } else {
                        if (callback != null) {
                            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, webLayout is null");
                        }
                        MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog error: webLayout is null");
                    }
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (callback != null) {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, countDownLatch.wait error");
                }
                MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showLocalHtmlDialog, localHtmlContent is empty");
            }
            MSDKPopupLog.e("MSDKPopupManager.showLocalHtmlDialog, localHtmlContent is empty");
        }
    }

    /**
     * 加载远程h5配置文件在webview中展示
     */
    private void showRemoteHtmlDialog(final Activity activity, final MSDKPopupConfig config, final String extra, final IMSDKPopupWindowCallback callback) {
        // 远程html，先追加extra参数，再追加语言和地区参数
        if (!TextUtils.isEmpty(config.uri)) {
            // The extra from the server condition query is merged in first, then the four locale
            // fields are added. For example, a stored lang of en and region JSON {"country":"US"}
            // make the URL end with lang=en&country=US&province=&city=.
            String tempUrl = config.uri;
            if (!TextUtils.isEmpty(extra)) {
                tempUrl = UriUtils.appendParamsByJson(tempUrl, extra);
            }
            String popupLang = "";
            String popupCountry = "";
            String popupProvince = "";
            String popupCity = "";

            // Read from the itop preference file. The empty default makes new JSONObject throw,
            // and the catch below then leaves country, province and city empty.
            popupLang = MSDKPopupSpUtils.getString(activity, "itop", "lang_popup",
                    "");
            String popupRegion = MSDKPopupSpUtils.getString(activity, "itop", "region_popup",
                    "");
            try {
                JSONObject jsonObject = new JSONObject(popupRegion);
                popupCountry = JsonUtils.getString(jsonObject, "country", "");
                popupProvince = JsonUtils.getString(jsonObject, "province", "");
                popupCity = JsonUtils.getString(jsonObject, "city", "");
            } catch (Exception e) {
                MSDKPopupLog.e("shouldAppendRegion error");
            }

            // appendQueryParameter encodes each value and adds its key even when the value is
            // empty.
            Uri.Builder builder = Uri.parse(tempUrl).buildUpon();
            builder.appendQueryParameter("lang", popupLang);
            builder.appendQueryParameter("country", popupCountry);
            builder.appendQueryParameter("province", popupProvince);
            builder.appendQueryParameter("city", popupCity);

            final String popupUri = builder.build().toString();
            MSDKPopupLog.d("popupRegionCountry = " + popupCountry + ",popupRegionProvince = " + popupProvince
                    + ",popupRegionCity = " + popupCity);
            MSDKPopupLog.d("webView will loadRequest the popupUri = " + popupUri);
            // All URL building above runs on the calling thread; only the web view load is posted
            // to the main thread.
            final CountDownLatch countDownLatch = new CountDownLatch(1);
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (webLayout != null) {
                        webLayout.setWindowType(config.windowType);
                        webLayout.loadUrl(popupUri, new IMSDKJSCall() {
                            @Override
                            public void onJSCall(IMSDKPopupWindowCallback.Action action, String message) {
                                handleAction(config, action, message);
                                if (callback != null) {
                                    callback.onComplete(action, message);
                                }
                                countDownLatch.countDown();
                            }
                        });
                        showDialogFragment(activity, webLayout, config);
                    } else {
                        if (callback != null) {
                            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, webLayout is null");
                        }
                        MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog error: webLayout is null");
                    }
                }
            });
            try {
                countDownLatch.await();
            } catch (InterruptedException e) {
                if (callback != null) {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, countDownLatch.wait error");
                }
                MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog (countDownLatch.wait) error: " + e.toString());
            }
        } else {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "showRemoteHtmlDialog, uri is empty");
            }
            MSDKPopupLog.e("MSDKPopupManager.showRemoteHtmlDialog, uri is empty");
        }
    }

    /**
     * Decides whether one config appears and dispatches it. It runs on the thread that called
     * show, so the shouldPopup check, the condition query and content loading all happen there. It
     * returns only after the chosen helper has finished waiting. Every rejection calls the
     * callback with ERROR and returns.
     */
    private void showDialogAtMainThread(final Activity activity, final MSDKPopupConfig config, final boolean excludeCountStatus,
                                        final IMSDKPopupWindowCallback callback) {
        if (!shouldPopup(config, excludeCountStatus)) {
            callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "should not show this dialog");
            return;
        }
        // 条件频率需向服务端查询是否调起弹窗
        String extra = "";
        // CONDITION popups need a blocking server query. Only code 0 together with needPopup 1
        // lets them show, and the returned extra is used only by URL content, where it is added to
        // the page address.
        if (config.frequency == MSDKPopupConfig.Frequency.CONDITION) {
            MSDKPopupLog.d("checkCanShow, scene = " + config.sceneType.name());
            QueryConditionRet queryConditionRet = MSDKPopupHttpUtils.queryCondition(config);
            if (queryConditionRet != null && queryConditionRet.code == 0) {
                if (queryConditionRet.needPopup == 1) {
                    extra = queryConditionRet.extra;
                } else {
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                            String.format("should not show this conditional dialog, queryConditionRet = %s", queryConditionRet.toString()));
                    return;
                }
            } else {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                        String.format("should not show this conditional dialog, queryConditionRet = %s", queryConditionRet == null ? "null" : queryConditionRet.toString()));
                return;
            }
        }
        // The DEFAULT scene picks the policy dialog whatever the content type.
        if (config.sceneType == MSDKPopupConfig.SceneType.DEFAULT) {
            showPolicyDialog(activity, config, callback);
        } else {
            switch (config.contentType) {
                case RICH_TEXT:
                    showRichTextDialog(activity, config, callback);
                    break;
                case HTML:
                    showLocalHtmlDialog(activity, config, callback);
                    break;
                case URL:
                    showRemoteHtmlDialog(activity, config, extra, callback);
                    break;
                default:
                    callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR,
                            String.format("should not show this dialog, contentType is error: %s", config.contentType));
                    MSDKPopupLog.e("MSDKPopupManager.showDialogAtMainThread, richTextContent is empty");
                    break;
            }
        }

    }

    /**
     * 判断当前的弹窗配置信息是否能弹窗
     */
    public boolean shouldPopup(MSDKPopupConfig config, boolean excludeCountStatus) {
        // Checks run in order: validity, platform against the login channel, time window, then the
        // once-only record. The first failure returns false.
        if (config == null || !config.isValid()) {
            MSDKPopupLog.d("config is invalid");
            return false;
        }
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        if (!CommonUtils.checkValidPlatform(config.validPlatform, loginState.channelID)) {
            MSDKPopupLog.d("channelID is invalid");
            return false;
        }
        // The current time is divided by 1000 before being compared with validTime and expireTime.
        // A bound of zero or less is ignored, and both bounds are inclusive. Example: validTime
        // 100 and expireTime 200 accept now values 100 through 200 and reject 99 and 201.
        long now = TimeUtils.currentTime() / 1000L;
        if ((config.validTime > 0 && now < config.validTime) ||
                (config.expireTime > 0 && now > config.expireTime)) {
            MSDKPopupLog.d("time is incorrect");
            return false;
        }
        // excludeCountStatus bypasses only this once-only check. The record is a key equal to the
        // config's sig in the preferences named MSDKPopupFrequencyOnce, which the policy confirm
        // writes under that name.
        if (!excludeCountStatus && config.frequency == MSDKPopupConfig.Frequency.ONCE &&
                MSDKPopupSpUtils.contains(applicationContext, "MSDKPopupFrequencyOnce", config.sig)) {
            MSDKPopupLog.d("dialog can not show again");
            return false;
        }

        return true;
    }

    /**
     * 处理弹窗操作：取消时阻止后续弹窗，提交时在后台线程上报数据
     */
    private void handleAction(final MSDKPopupConfig config, IMSDKPopupWindowCallback.Action action, final String data) {
        // CANCEL stops the list and returns early, so a cancelled ONCE popup is not recorded and
        // nothing is reported.
        if (action == IMSDKPopupWindowCallback.Action.CANCEL) {
            preventShowDialogs = true;
            return;
        }
        // Any other answer counts as shown, as the policy's confirm does, so a ONCE popup is not
        // shown again.
        if (config.frequency == MSDKPopupConfig.Frequency.ONCE) {
            MSDKPopupSpUtils.putString(applicationContext, MSDKPopupSpUtils.POPUP_FREQUENCY_ONCE, config.sig, "");
        }

        // Only COMMIT is reported, and only when the config has a reportUrl; any other action only
        // gets the ONCE record.
        if (action == IMSDKPopupWindowCallback.Action.COMMIT) {
            if (!TextUtils.isEmpty(config.reportUrl)) {
                // The report runs on its own thread and nothing waits for it. The callback and
                // latch release follow at once, and the result is only logged.
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        ReportDataRet reportDataRet = MSDKPopupHttpUtils.reportData(config, data);
                        if (reportDataRet != null) {
                            MSDKPopupLog.d(String.format("handleWebViewMessage, reportDataRet = %s", reportDataRet.stringify()));
                        }
                    }
                });
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();

            }
        }
    }

}
