/*
 * Holds back a target activity until Android runtime permissions are granted. onCreate reads the
 * target class name and debug flag from this activity's manifest metadata and starts reporting. It
 * then builds requiredPermissions from a string-array resource, keeping only entries the manifest
 * declares, and records whether the permission HTML asset is empty. requestPermissions starts the
 * check: if nothing is pending or everything is granted, it forwards to the target and finishes.
 * Otherwise the system dialog runs, and onRequestPermissionsResult either forwards or shows a
 * second layout with quit, settings and retry buttons. requiredPermissions is shared state that
 * shrinks as permissions are found granted.
 */
package com.syrotro.gcloud.msdk.core.policy;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Abstract; dismissPermissionContent is a hook that runs each time the second layout is shown
 * after a refusal.
 */
public abstract class MSDKPolicyBaseActivity extends Activity {
    /**
     * Result of the latest check made by requestPermissions; stays false until one runs, and the
     * confirm button reads it to decide whether to toast.
     */
    protected boolean isAllGranted = false;

    /**
     * Configured permissions that the manifest declares and that are not yet known to be granted;
     * checkPermissionAllGranted and onRequestPermissionsResult remove granted entries.
     */
    protected ArrayList<String> requiredPermissions = new ArrayList<>();

    /**
     * Fully qualified class name from metadata; null when the key is absent.
     */
    private String targetActivityName;

    /**
     * True when the permission HTML asset cannot be opened or has no bytes available.
     */
    protected boolean isPermissionContentEmpty;

    protected MSDKPermissionLayoutSecond permissionLayoutSecond;

    private static final String MSDK_POLICY_TARGET_ACTIVITY_KEY = "MSDK_POLICY_TARGET_ACTIVITY";
    static final String MSDK_PERMISSION_CONFIRMED = "MSDK_PERMISSION_CONFIRMED";
    static final String MSDK_PERMISSION_CONTENT_FILE = "msdk_permission_content.html";
    /**
     * Tags the runtime request so onRequestPermissionsResult ignores results for other requests.
     */
    private static final int MSDK_PERMISSION_REQUEST_CODE = 10000;

    protected static final String MSDK_POLICY_PREFERENCES = "MSDK_POLICY_PREFERENCES";
    protected static final String MSDK_RESULT_FILE_NAME_KEY = "MSDK_RESULT_FILE_NAME";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Logging is set up first so the metadata debug flag governs every later log call.
        MSDKPolicyLog.init(MSDKPolicyHelper.isDebug(this));
        Bundle metaData = MSDKPolicyHelper.getMetaDataInActivity(this);
        targetActivityName = metaData.getString(MSDK_POLICY_TARGET_ACTIVITY_KEY);
        MSDKPolicyLog.d(MSDK_POLICY_TARGET_ACTIVITY_KEY + " : "+targetActivityName);
        super.onCreate(savedInstanceState);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // Only on API 28 and later does content extend into the display cutout along short edges,
        // with system bars hidden in immersive mode; older versions keep the default window.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
        // Must come before the first reportEvent, because it reads the report-disable flag from
        // metadata and starts the reporter.
        MSDKPolicyTDMHelper.init(this);
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onCreate"));
        // Builds state only; no permission is requested during onCreate.
        initPermissionsList();
        checkPermissionContent();
    }

    /**
     * Built lazily on the first refusal. It finds the second layout in the current content view by
     * resource name, shows it, wires its three buttons and fills it with the HTML asset. The
     * content view must contain that id.
     */
    private void initPermissionSecondLayout() {
        MSDKPolicyLog.i("initPermissionSecondLayout");
        permissionLayoutSecond = (MSDKPermissionLayoutSecond) findViewById(MSDKPolicyResourceUtil.getId(this, "msdk_perimission_layout_second"));
        permissionLayoutSecond.setVisibility(View.VISIBLE);
        permissionLayoutSecond.setOnClickListener(new MSDKPermissionLayoutSecond.OnClickListener() {

            @Override
            public void onQuitBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click quit button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onQuitBtnClick"));
                permissionLayoutSecond.onDestroy();
                finish();
            }

            @Override
            public void onSettingBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click setting button");
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onSettingBtnClick"));
                // Opens the system details page for this package so the user can grant permissions
                // by hand; this activity stays open behind it.
                Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                Uri uri = Uri.fromParts("package", getPackageName(), null);
                intent.setData(uri);
                startActivity(intent);
            }

            @Override
            public void onConfirmBtnClick() {
                MSDKPolicyLog.i("initPermissionSecondLayout - user click confirm button");
                // disabled button click until response from permission request
                permissionLayoutSecond.enableConfirmButton(false);
                MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("PermissionSecondLayout-onConfirmBtnClick"));
                // Granted entries were already removed, so a retry asks only for what is still
                // pending.
                String[] permissions = requiredPermissions.toArray(new String[requiredPermissions.size()]);
                requestPermissions(permissions);
                int toastStringId = MSDKPolicyResourceUtil.getStringId(MSDKPolicyBaseActivity.this, "msdk_permission_layout_second_request_permission_msg");
                String toast = getResources().getString(toastStringId);
                // requestPermissions sets isAllGranted synchronously, before the system dialog
                // appears, so the toast shows whenever some permission was ungranted at click
                // time. With an empty list it navigates without touching the flag.
                if (!isAllGranted) {
                    MSDKPolicyHelper.showToast(MSDKPolicyBaseActivity.this, toast);
                }
            }
        });
        String htmlPath = MSDK_PERMISSION_CONTENT_FILE;
        String htmlContent = readFromHtml(this, htmlPath);
        permissionLayoutSecond.setPermissionContentWithHtml(htmlContent);
    }

    /**
     * Decodes the asset's bytes with the platform default charset; returns an empty string when
     * the asset cannot be opened.
     */
    protected  String readFromHtml(Context context, String filename) {
        MSDKPolicyLog.d("readFromHtml with filename: "+filename);
        byte[] readData = MSDKPolicyHelper.readFileFromAssets(context, filename);
        if(readData == null) {
            return "";
        }
        return new String(readData);
    }

    private void initPermissionsList() {
        MSDKPolicyLog.i("initPermissionsList");
        // A resource id of 0 means the array is not defined, which leaves the list empty.
        int permissionListId = MSDKPolicyResourceUtil.getArrayId(this, "msdk_permission_list");
        if (permissionListId != 0) {
            String[] permissions = getResources().getStringArray(permissionListId);
            // Copied into a new list because Arrays.asList is fixed-size and entries are removed
            // below.
            requiredPermissions = new ArrayList<>(Arrays.asList(permissions));
            MSDKPolicyLog.d("initPermissionsList with configured permission: "+requiredPermissions);
            // make sure permissions are all in manifest
            for(String permission : permissions) {
                // Example: configured [CAMERA, RECORD_AUDIO] with only CAMERA in the manifest
                // leaves [CAMERA]. A duplicated undeclared entry is removed on each pass, since
                // remove drops one occurrence per call.
                if(!MSDKPolicyHelper.hasPermissionInManifest(this, permission)) {
                    // if not remove
                    requiredPermissions.remove(permission);
                }
            }
        } else {
            requiredPermissions = new ArrayList<>();
        }
        MSDKPolicyLog.d("initPermissionList permissions after filter: "+requiredPermissions);
    }

    private void checkPermissionContent() {
        // An unchecked exception leaves the field at its previous value, which is false on a fresh
        // instance.
        try{
            isPermissionContentEmpty = isPermissionContentEmpty(this);
        } catch (Exception e) {
            MSDKPolicyLog.d("permission content is empty");
        }
        MSDKPolicyLog.d("isPermissionContentEmpty: "+isPermissionContentEmpty);
    }

    private boolean isPermissionContentEmpty(Context context) {
        MSDKPolicyLog.d("check if permission content valid");
        InputStream is = null;
        try {
            is = context.getAssets().open(MSDK_PERMISSION_CONTENT_FILE);
            // Zero available bytes counts as empty.
            return is.available() <= 0;
        } catch (IOException e) {
            MSDKPolicyLog.e("exception when check "+MSDK_PERMISSION_CONTENT_FILE+e.getMessage());
        } finally {
            if (is != null){
                try {
                    is.close();
                } catch (IOException e) {
                    MSDKPolicyLog.e("close input stream failed with error: " +e.getMessage());
                }
            }
        }
        // Reached only after an IOException, so an asset that cannot be opened counts as empty.
        return true;
    }

    /**
     * Passes this activity's intent extras on to the target and finishes either way; if the name
     * is null or unknown, the helper only logs and no activity starts.
     */
    protected void navigateTargetActivity() {
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("navigateTargetActivity"));
        MSDKPolicyHelper.gotoActivityByName(MSDKPolicyBaseActivity.this, targetActivityName, getIntent());
        MSDKPolicyBaseActivity.this.finish();
    }

    protected void requestPermissions(String[] permissions) {
        MSDKPolicyLog.d("requestPermissions: "+Arrays.toString(permissions));

        // An empty list means nothing to ask for, which counts as success.
        if (permissions.length == 0) {
            navigateTargetActivity();
            return;
        }
        boolean isAllPermissionGranted = checkPermissionAllGranted(permissions);
        isAllGranted = isAllPermissionGranted;
        if (isAllPermissionGranted) {
            navigateTargetActivity();
        } else {
            // Requests requiredPermissions rather than the argument: checkPermissionAllGranted has
            // just removed the granted entries, so only ungranted ones reach the system dialog.
            ArrayList<String> permissionsPending = requiredPermissions;
            ActivityCompat.requestPermissions(MSDKPolicyBaseActivity.this,
                    permissionsPending.toArray(new String[permissionsPending.size()]),
                    MSDK_PERMISSION_REQUEST_CODE);
        }
    }

    /**
     * Returns true only if every given permission is granted, and true for empty input. As a side
     * effect it removes granted ones from requiredPermissions, then reports what remains.
     */
    protected boolean checkPermissionAllGranted(String[] permissions) {
        MSDKPolicyLog.d("checkPermissionAllGranted: "+Arrays.toString(permissions));
        boolean isAllGranted = true;
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) {
                isAllGranted = false;
            } else {
                requiredPermissions.remove(permission);
            }
        }
        Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("checkPermissionAllGranted");
        eventMap.put("permissionsPending", requiredPermissions.toString());
        MSDKPolicyTDMHelper.reportEvent(eventMap);
        return isAllGranted;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKPolicyLog.d("onRequestPermissionsResult requestCode : "+requestCode);
        MSDKPolicyLog.d("onRequestPermissionsResult permissions : "+Arrays.toString(permissions));
        MSDKPolicyLog.d("onRequestPermissionsResult permissions : "+Arrays.toString(permissions));
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == MSDK_PERMISSION_REQUEST_CODE) {
            // An empty grantResults, as from an interrupted request, counts as refused.
            boolean isAllGranted = grantResults.length > 0;
            int index = 0;
            for (int result : grantResults) {
                if (result != PackageManager.PERMISSION_GRANTED) {
                    isAllGranted = false;
                } else {
                    // permissions and grantResults are parallel arrays, so index pairs each result
                    // with its name. Example: [A, B] with [GRANTED, DENIED] removes A, leaves B
                    // pending and shows the second layout.
                    requiredPermissions.remove(permissions[index]);
                }
                index++;
            }
            Map<String, String> eventMap = MSDKPolicyTDMHelper.getEventMap("onRequestPermissionsResult");
            eventMap.put("permissionsPending", requiredPermissions.toString());
            MSDKPolicyTDMHelper.reportEvent(eventMap);
            if (isAllGranted) {
                MSDKPolicyLog.d("onRequestPermissionsResult - all permission granted");
                navigateTargetActivity();
            } else {
                MSDKPolicyLog.d("onRequestPermissionsResult - not all granted, go to PermissionLayoutSecond");
                // The second layout is built on the first refusal and reused afterwards.
                if(permissionLayoutSecond != null) {
                    permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
                } else{
                    initPermissionSecondLayout();
                    permissionLayoutSecond.setLayoutVisibility(View.VISIBLE);
                }
                // Turns the confirm button back on after onConfirmBtnClick turned it off before
                // requesting.
                permissionLayoutSecond.enableConfirmButton(true);
                dismissPermissionContent();
            }
        }
    }

    /**
     * Empty here; called after the second layout is made visible.
     */
    protected void dismissPermissionContent() {
    }

    @Override
    protected void onDestroy() {
        MSDKPolicyLog.i("onDestroy");
        MSDKPolicyTDMHelper.reportEvent(MSDKPolicyTDMHelper.getEventMap("onDestroy"));
        super.onDestroy();
        // Releases the layout's references and clears the field so the destroyed activity holds no
        // layout.
        if (permissionLayoutSecond != null) {
            permissionLayoutSecond.onDestroy();
        }
        permissionLayoutSecond = null;
    }
}
