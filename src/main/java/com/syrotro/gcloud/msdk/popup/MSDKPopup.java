package com.syrotro.gcloud.msdk.popup;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.popup.base.MSDKPopupLoginState;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigManager;
import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfigSet;
import com.syrotro.gcloud.msdk.popup.network.MSDKPopupUriConstants;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;

import java.util.ArrayList;

/**
 * The popup module's entry, which MSDKPolicyV2Activity reaches by name: init loads the configs
 * (the cached server set merged with assets/popup/MSDKPopupLocal.config), havePopupWindow and
 * showDialogs work on the configs of one scene type, requestRemoteConfig asks the server for new
 * ones in the background.
 */
public class MSDKPopup {
    private static MSDKPopupConfigManager configManager;
    private static MSDKPopupManager popupManager;

    public static synchronized void init(Context context) {
        Context applicationContext = context.getApplicationContext();
        MSDKPopupLoginState.getInstance().init(applicationContext);
        configManager = new MSDKPopupConfigManager(applicationContext);
        configManager.loadPopupConfig();
        popupManager = new MSDKPopupManager(applicationContext);
    }

    /** The configs of the scene type that may show now (valid, channel, time and frequency). */
    private static synchronized ArrayList<MSDKPopupConfig> popupsToShow(Context context, int sceneType) {
        if (configManager == null) {
            init(context);
        }
        ArrayList<MSDKPopupConfig> popups = new ArrayList<>();
        MSDKPopupConfigSet configSet = configManager.getPopupConfigSet();
        ArrayList<MSDKPopupConfig> configs = configSet == null ? null
                : configSet.getPopupsBySceneType(MSDKPopupConfig.SceneType.valueOf(sceneType));
        if (configs != null) {
            for (MSDKPopupConfig config : configs) {
                if (popupManager.shouldPopup(config, false)) {
                    popups.add(config);
                }
            }
        }
        return popups;
    }

    public static boolean havePopupWindow(Context context, int sceneType) {
        return !popupsToShow(context, sceneType).isEmpty();
    }

    /**
     * Shows the scene type's popups one after another; the callback hears the last one's action,
     * or the cancel that stopped them. The manager waits for each player's answer, so it runs on a
     * thread of its own, never the main thread the dialogs need.
     */
    public static void showDialogs(final Activity activity, int sceneType, final IMSDKPopupWindowCallback callback) {
        final ArrayList<MSDKPopupConfig> popups = popupsToShow(activity, sceneType);
        if (popups.isEmpty()) {
            if (callback != null) {
                callback.onComplete(IMSDKPopupWindowCallback.Action.ERROR, "no popup for scene type " + sceneType);
            }
            return;
        }
        final MSDKPopupManager manager = popupManager;
        new Thread(new Runnable() {
            @Override
            public void run() {
                manager.show(activity, popups, callback, false);
            }
        }, "MSDKPopup").start();
    }

    /** popUrl is the popup server (MSDK_POP_URL), gameId and sdkKey sign the requests. */
    public static void requestRemoteConfig(String popUrl, String gameId, String sdkKey) {
        MSDKPopupLoginState loginState = MSDKPopupLoginState.getInstance();
        loginState.gameID = gameId;
        loginState.sdkKey = sdkKey;
        MSDKPopupUriConstants.HOST = popUrl;
        MSDKPopupConfigManager manager = configManager;
        if (TextUtils.isEmpty(popUrl) || manager == null) {
            MSDKPopupLog.e("requestRemoteConfig: no popup server or not initialised");
            return;
        }
        manager.startUpdateConfigSet();
    }
}
