/*
 * Shows a policy screen that first binds by reflection to an optional popup library and asks it
 * whether a scene-0 popup exists. If one does, the popup is shown with a dynamic-proxy callback:
 * confirm requests remote popup config, enables device info and asks for permissions, while cancel
 * disables device info and finishes. If none does, device info is enabled, remote config is
 * requested and the activity navigates onward. initMSDKPopup must run before initPopupCallback and
 * haveDialog, since both read the reflected handles it stores in fields. The remote-config
 * arguments come from key lines in an ini file under assets.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class MSDKPolicyV2Activity extends MSDKPolicyBaseActivity {

    /**
     * Asset file scanned by requestPopupRemoteConfig for the popup URL, game id and SDK key.
     */
    private static final String CONFIG_INI = "MSDKConfig.ini";

    /**
     * Reflected handles filled in order by initMSDKPopup; an exception stops the assignments, so
     * every handle after the failing lookup stays null.
     */
    private Class msdkPopupClazz;
    private Method havePopupMethod;
    private Class popupCallbackClazz;
    private Method showDialogMethodBySceneType;
    private Method requestRemoteConfigMethod;

    /**
     * Proxy implementing the popup library's callback interface, passed to showDialogs; it stays
     * null when that interface was not loaded.
     */
    private Object policyPopupCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy_v2"));

        initMSDKPopup(this);
        initPopupCallback();

        // Scene type 0 is both the scene queried here and the scene shown by showPolicyDialog.
        if (haveDialog(0)) {
            showPolicyDialog();
        } else {
            // Without a popup there is no user choice to wait for, so device info is enabled and
            // the flow moves straight on.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
            requestPopupRemoteConfig();
            navigateTargetActivity();
        }
    }

    private void initMSDKPopup(Context context) {
        try {
            msdkPopupClazz = Class.forName("com.syrotro.gcloud.msdk.popup.MSDKPopup");
            if (msdkPopupClazz != null) {
                // init is invoked with a null receiver, so it is called as a static method with
                // this context, before any other popup method is looked up.
                Method initMethod = msdkPopupClazz.getMethod("init", Context.class);
                if (initMethod != null) {
                    initMethod.invoke(null, context);
                }
                havePopupMethod = msdkPopupClazz.getMethod("havePopupWindow", Context.class, int.class);
                popupCallbackClazz = Class.forName("com.syrotro.gcloud.msdk.popup.IMSDKPopupWindowCallback");
                if (popupCallbackClazz != null) {
                    // showDialogs takes the callback interface as a parameter type, so it can only
                    // be resolved once that interface class is loaded.
                    showDialogMethodBySceneType = msdkPopupClazz.getMethod("showDialogs", Activity.class, int.class, popupCallbackClazz);
                }
                requestRemoteConfigMethod = msdkPopupClazz.getMethod("requestRemoteConfig", String.class, String.class, String.class);
            }
        } catch (ClassNotFoundException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (NoSuchMethodException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    private void initPopupCallback() {
        // Serves as the InvocationHandler of the proxy built below, so popup button events reach
        // onConfirm and onCancel.
        MSDKPolicyPopupCallbackProxy callbackProxy = new MSDKPolicyPopupCallbackProxy() {
            @Override
            public void onConfirm() {
                // Confirm loads remote config and enables device info before requesting the
                // permissions held in the base class's requiredPermissions.
                requestPopupRemoteConfig();
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick"));
                // requiredPermissions为动态申请的权限名称列表
                String[] permissionList = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissionList);
            }

            @Override
            public void onCancel() {
                // Reject disables device info and closes the activity without navigating onward.
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick"));
                finish();
            }
        };
        // With no interface class, no proxy is built and policyPopupCallback stays null.
        if (popupCallbackClazz == null) {
            return;
        }
        policyPopupCallback = Proxy.newProxyInstance(getClassLoader(), new Class[] { popupCallbackClazz }, callbackProxy);
    }

    private boolean haveDialog(int sceneType) {
        // Returns false when the library or method is missing or the call fails, which sends
        // onCreate down the no-popup path.
        if (havePopupMethod == null) {
            return false;
        }
        boolean haveDialog = false;
        try {
            haveDialog = (boolean) havePopupMethod.invoke(null, this, sceneType);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
        return haveDialog;
    }

    private void showPolicyDialog() {
        // 这里进行弹窗
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("showPolicyDialog"));
        try {
            // Static call with scene 0 and the proxy, so button clicks in the library's dialog
            // reach the handler above.
            showDialogMethodBySceneType.invoke(null, this, 0, policyPopupCallback);
        } catch (IllegalAccessException e) {
            MSDKPolicyLog.e(e.toString());
        } catch (InvocationTargetException e) {
            MSDKPolicyLog.e(e.toString());
        }
    }

    /**
     * Scans every trimmed line of the ini and tests URL, game id, then key, so the first pattern
     * that matches claims the line and later lines for the same key overwrite earlier ones. For
     * example, "MSDK_GAME_ID = 123" gives appId "123", but "MSDK_GAME_ID=abc" fails the digit
     * pattern and leaves appId empty. Keys never found are passed as empty strings.
     */
    private void requestPopupRemoteConfig() {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        try {
            is = getAssets().open(CONFIG_INI);
            isr = new InputStreamReader(is);
            br = new BufferedReader(isr);
            String line, popUrl = "", appId = "", appKey = "";
            // The URL must be a single run of non-whitespace up to the end of the line, and the
            // key may hold only letters, digits and underscores.
            Pattern msdkPopUrlPattern = Pattern.compile("^MSDK_POP_URL\\s*=\\s*(\\S+)$");
            Pattern msdkAppIdPattern = Pattern.compile("^MSDK_GAME_ID\\s*=\\s*(\\d+)$");
            Pattern msdkAppKeyPattern = Pattern.compile("^MSDK_SDK_KEY\\s*=\\s*(\\w+)$");
            Matcher matcher;
            while ((line = br.readLine()) != null) {
                line = line.trim();
                matcher = msdkPopUrlPattern.matcher(line);
                final Matcher matcher1 = msdkAppIdPattern.matcher(line);
                final Matcher matcher2 = msdkAppKeyPattern.matcher(line);
                if (matcher.find()) {
                    popUrl = matcher.group(1);
                } else if (matcher1.find()) {
                    appId = matcher1.group(1);
                } else if (matcher2.find()) {
                    appKey = matcher2.group(1);
                }
            }
            // The request runs only after the whole file has been read; if opening or reading the
            // asset throws IOException, the request is skipped.
            if (requestRemoteConfigMethod != null) {
                try {
                    requestRemoteConfigMethod.invoke(null, popUrl, appId, appKey);
                } catch (IllegalAccessException e) {
                    MSDKPolicyLog.e(e.toString());
                } catch (InvocationTargetException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }

        } catch (IOException e) {
            MSDKPolicyLog.e(e.toString());
        } finally {
            // Each reader is closed in its own try, so a failed close still lets the inner streams
            // be closed.
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
            if (isr != null) {
                try {
                    isr.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
            if (is != null) {
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e(e.toString());
                }
            }
        }
    }

}
