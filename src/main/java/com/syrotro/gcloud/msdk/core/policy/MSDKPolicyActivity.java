/*
 * Startup gate activity that shows a privacy policy dialog and then a permission dialog before
 * calling the inherited navigateTargetActivity. On create it first resets the stored consent when
 * the policy version in the activity metadata is higher than the stored one. It then inflates the
 * screen, sets up the policy dialog and lets shouldShowPolicyLayout decide whether that dialog
 * stays visible. Consent, the policy version and whether the permission dialog was confirmed are
 * kept in the private MSDK_POLICY_PREFERENCES file, so later launches skip steps already done.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;

import java.util.Map;

public class MSDKPolicyActivity extends MSDKPolicyBaseActivity {

    // 政策内容文件名
    private static final String MSDK_POLICY_CONTENT_FILE = "msdk_policy_content.html";

    // 隐私政策内容版本号
    private static final String MSDK_POLICY_VERSION_KEY = "MSDK_POLICY_VERSION";
    /**
     * Preference key for the stored consent flag; the policy confirm button sets it to true and
     * resetAllowedFlagIfVersionUpdate clears it to false.
     */
    private static final String MSDK_POLICY_ALLOWED_KEY = "MSDK_POLICY_ALLOWED";

    MSDKPolicyLayout policyLayout; // 政策弹窗
    MSDKPermissionLayout permissionLayout; // 权限弹窗

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 隐私政策内容更新后，重置用户交互flag
        resetAllowedFlagIfVersionUpdate();

        // The content view must be set before initPolicyLayout, which finds the policy view by id
        // inside it; the reset above runs first, so shouldShowPolicyLayout reads the updated
        // consent.
        setContentView(MSDKPolicyResourceUtil.getLayoutId(this, "activity_msdk_policy"));

        initPolicyLayout();
        // initPolicyLayout has already run, so the policy view exists. Every false result means
        // the permission dialog was set up or navigation was started instead, and here the policy
        // view is only hidden.
        if (!shouldShowPolicyLayout() && policyLayout != null) {
            policyLayout.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    protected void dismissPermissionContent() {
        if (permissionLayout != null) {
            permissionLayout.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * @return true = should show policy, false = skip policy layout
     */
    private boolean shouldShowPolicyLayout() {
        MSDKPolicyLog.i("shouldShowPolicyLayout");
        Context context = getApplicationContext();
        SharedPreferences sharedPreferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);

        boolean isPolicyAllowed = sharedPreferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false);
        if (isPolicyAllowed) {  // 同意
            // Stored consent turns device info back on through MSDKPolicyTDMHelper on every launch
            // where it is found.
            MSDKPolicyTDMHelper.enableDeviceInfo(true);
        }

        String strResult = MSDKPolicyHelper.getMetaDataInActivity(this).getString("MSDK_RESULT_FILE_NAME");
        MSDKPolicyLog.d("MSDK_RESULT_FILE_NAME : " + strResult);
        boolean isFileExist = false;
        // A result file named in metadata counts like stored consent and skips the policy dialog;
        // a missing or empty name leaves isFileExist false.
        if (strResult != null && strResult.length() > 0) {
            isFileExist = MSDKPolicyHelper.isFileExist(MSDKPolicyActivity.this, strResult);
        }

        MSDKPolicyLog.d("policy allowed: " + isPolicyAllowed + ", file exists: " + isFileExist);
        Map<String, String> map = MSDKPolicyTDMHelper.getEventMap("shouldShowPolicyLayout");
        MSDKPolicyTDMHelper.reportEvent(map);

        boolean isPermissionConfirmed = sharedPreferences.getBoolean("MSDK_PERMISSION_CONFIRMED", false);

        // 未同意隐私政策且结果文件不存在时，需要弹隐私政策
        if (!isPolicyAllowed && !isFileExist) {
            // Example: on a fresh install, with no consent and no result file, this returns true
            // and the policy dialog stays visible; every branch below returns false.
            return true;
        } else {
            // Past the policy step, empty permission text leaves nothing to show, so the activity
            // moves straight on.
            if (isPermissionContentEmpty) {
                MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                navigateTargetActivity();
                return false;
            }
            //检查权限是否开启 否则继续走权限申请
            String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
            // An empty requiredPermissions list skips the grant check and falls to the else
            // branch, so it behaves as if every permission were granted.
            if (!requiredPermissions.isEmpty() && !checkPermissionAllGranted(permissionArray)) {
                // if any permission not granted, init permission layout
                MSDKPolicyLog.d("shouldShowPolicyLayout - not all permission granted, go to permission layout");
                initPermissionLayout();
            } else {
                // all permissions granted: navigate if already confirmed, otherwise show permission layout
                MSDKPolicyLog.d("shouldShowPolicyLayout - all permission already granted");
                // Example: with consent given and all permissions granted but
                // MSDK_PERMISSION_CONFIRMED still false, the permission dialog is shown again; its
                // confirm sets the flag, so the next such launch navigates directly.
                if (isPermissionConfirmed) {
                    navigateTargetActivity();
                    return false;
                } else {
                    initPermissionLayout();
                }
            }
        }
        return false;
    }

    private void initPolicyLayout() {
        MSDKPolicyLog.i("initPolicyLayout");

        int layoutId = MSDKPolicyResourceUtil.getId(this, "msdk_policy_layout");
        // The id is looked up by resource name at run time; the view must be in
        // activity_msdk_policy, or the next line throws.
        policyLayout = findViewById(layoutId);
        policyLayout.setOnClickListener(new MSDKPolicyLayout.OnClickListener() {

            @Override
            public void onRejectBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo(false);
                MSDKPolicyLog.i("initPolicyLayout - user click reject button");
                Map<String, String> map = MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onRejectBtnClick");
                MSDKPolicyTDMHelper.reportEvent(map);

                // Consent is not stored on reject, so the policy dialog appears again on the next
                // launch unless the result file exists.
                policyLayout.onDestroy();
                // 不同意隐私政策，退出应用
                finish();
            }

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyTDMHelper.enableDeviceInfo(true);
                MSDKPolicyLog.i("initPolicyLayout - user click confirm button");
                Map<String, String> map = MSDKPolicyTDMHelper.getEventMap("PolicyLayout-onConfirmBtnClick");
                MSDKPolicyTDMHelper.reportEvent(map);
                Context context = getApplicationContext();
                SharedPreferences sharedPreferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, true);
                // apply writes to disk in the background but updates the in-memory preferences at
                // once, so a later read in this process already sees true.
                editor.apply();

                // 同意，跳转页面，或者启动权限弹窗
                if (isPermissionContentEmpty) {
                    MSDKPolicyLog.d("permission content is empty, navigate to target activity");
                    navigateTargetActivity();
                    return;
                }

                if (policyLayout != null) {
                    policyLayout.setLayoutVisibility(View.INVISIBLE);
                }

                // Null here when the policy dialog was shown, because shouldShowPolicyLayout then
                // returned true without setting up the permission view.
                if (permissionLayout == null) {
                    initPermissionLayout();
                }
                permissionLayout.setLayoutVisibility(View.VISIBLE);
            }
        });

        // 构造隐私政策内容，支持html格式
        String content = readFromHtml(this, MSDK_POLICY_CONTENT_FILE);
        policyLayout.setPolicyContentWithHtml(content);
    }

    protected void initPermissionLayout() {
        MSDKPolicyLog.i("initPermissionLayout");
        Map<String, String> map = MSDKPolicyTDMHelper.getEventMap("initPermissionLayout");
        MSDKPolicyTDMHelper.reportEvent(map);
        int layoutId = MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout");
        permissionLayout = findViewById(layoutId);
        permissionLayout.setVisibility(View.VISIBLE);
        permissionLayout.setOnClickListener(new MSDKPermissionLayout.OnClickListener() {

            @Override
            public void onConfirmBtnClick() {
                Context context = getApplicationContext();

                SharedPreferences sharedPreferences = context.getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);

                SharedPreferences.Editor editor = sharedPreferences.edit();
                // Confirmation is stored before the system request, so it counts even when the
                // user then denies permissions.
                editor.putBoolean("MSDK_PERMISSION_CONFIRMED", true);
                editor.apply();

                MSDKPolicyLog.i("initPermissionLayout - user click confirm button");
                Map<String, String> map = MSDKPolicyTDMHelper.getEventMap("PermissionLayout-onConfirmBtnClick");
                MSDKPolicyTDMHelper.reportEvent(map);
                // 动态申请权限
                String[] permissionArray = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissionArray);

            }
        });

        String content = readFromHtml(this, "msdk_permission_content.html");

        permissionLayout.setPermissionContentWithHtml(content);
    }


    private boolean compareVersion(int versionInManifest, int versionInPreference) {
        // Strictly greater, so an equal or lower metadata version never triggers a reset.
        return versionInManifest > versionInPreference;
    }

    private void resetAllowedFlagIfVersionUpdate() {
        try {
            SharedPreferences sharedPreferences = getSharedPreferences("MSDK_POLICY_PREFERENCES", Context.MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();

            boolean isPolicyAllowed = sharedPreferences.getBoolean(MSDK_POLICY_ALLOWED_KEY, false); // 是否已同意隐私政策
            int versionInPreference = sharedPreferences.getInt(MSDK_POLICY_VERSION_KEY, 0);
            // Example: stored 1 and metadata 2 with consent true resets consent and stores 2; the
            // next launch compares 2 with 2 and keeps consent. A lower metadata version is stored
            // without a reset.
            int versionInManifest = MSDKPolicyHelper.getMetaDataInActivity(MSDKPolicyActivity.this).getInt("MSDK_POLICY_VERSION");
            boolean needPopupPolicy = compareVersion(versionInManifest, versionInPreference);
            MSDKPolicyLog.d("isPolicyAllowed: " + isPolicyAllowed
                    + "  versionInManifest: " + versionInManifest
                    + " versionInPreference: " + versionInPreference
                    + " needPopupPolicy: " + needPopupPolicy);
            if (needPopupPolicy && isPolicyAllowed) { // 用户交互flag置为false，需要重新弹框提示用户并判断是否同意
                editor.putBoolean(MSDK_POLICY_ALLOWED_KEY, false);
            }
            editor.putInt(MSDK_POLICY_VERSION_KEY, versionInManifest);
            // The editor is applied only here, so an exception anywhere before this line leaves
            // the preferences unchanged.
            editor.apply();
        } catch (Exception e) {
            // ignore all error and just skip it.
            MSDKPolicyLog.e("error and skip to continue: " + e.getMessage());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases both dialogs' views and listeners, then drops the activity's own references to
        // them.
        if (policyLayout != null) {
            policyLayout.onDestroy();
        }
        if (permissionLayout != null) {
            permissionLayout.onDestroy();
        }
        policyLayout = null;
        permissionLayout = null;
    }
}
