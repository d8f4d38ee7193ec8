/*
 * Hosts a runtime permission request: an intent names one permission, the activity asks the system
 * for it, forwards a matching result to MSDKPlatform and closes. onCreate and onNewIntent both
 * hand their intent to handlerIntent, which stores the sequence ID and request code in fields that
 * onRequestPermissionsResult later checks. A request for fine location also asks for coarse
 * location. Every path that starts no request ends with finish(), and so does every result.
 */
package com.syrotro.gcloud.msdk.pelronix.lbs;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;

import com.syrotro.gcloud.msdk.pelronix.core.MSDKPlatform;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.util.ArrayList;
import java.util.List;

public class PermissionActivity extends Activity implements ActivityCompat.OnRequestPermissionsResultCallback {
    public static final String INTENT_KEY_PERMISSION = "permission";
    public static final String INTENT_KEY_REQ_CODE = "requestCode";
    public static final String INTENT_KEY_SEQ_ID = "seqID";

    /**
     * Used when the intent carries no request code.
     */
    private final int DEFAULT_REQUEST_CODE = 1000000;
    /**
     * Only used to tag logs; a later intent without the extra keeps the previous value.
     */
    private String seqID = "";
    /**
     * Kept in a field because the result callback compares its code against it.
     */
    private int requestCode = DEFAULT_REQUEST_CODE;

    public static Class<?> getClazz() {
        return PermissionActivity.class;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handlerIntent(this.getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        handlerIntent(intent);
    }

    private void handlerIntent(Intent intent) {
        try {
            // An intent without the permission extra has nothing to request, so the activity
            // closes at once.
            if (intent != null && intent.hasExtra(INTENT_KEY_PERMISSION)) {
                if (intent.hasExtra(INTENT_KEY_SEQ_ID)) {
                    seqID = intent.getStringExtra(INTENT_KEY_SEQ_ID);
                }

                String permission = intent.getStringExtra(INTENT_KEY_PERMISSION);
                MSDKLog.d(seqID, "request permission is \uff1a" + permission);
                if (TextUtils.isEmpty(permission)) {
                    MSDKLog.e(seqID, "request permission is empty !");
                    this.finish();
                    return;
                }
                List<String> permissions = new ArrayList<>();
                permissions.add(permission);
                // With coarse location added, the result arrays hold two entries for a
                // fine-location request.
                if (permission.equals("android.permission.ACCESS_FINE_LOCATION")) {
                    MSDKLog.d(seqID, "add fine coarse permission while request fine location !");
                    permissions.add("android.permission.ACCESS_COARSE_LOCATION");
                }

                if (intent.hasExtra(INTENT_KEY_REQ_CODE)) {
                    requestCode = intent.getIntExtra(INTENT_KEY_REQ_CODE, DEFAULT_REQUEST_CODE);
                }
                // The system answers through onRequestPermissionsResult with this same code.
                ActivityCompat.requestPermissions(this, permissions.toArray(new String[permissions.size()]), requestCode);
            } else {
                this.finish();
            }
        } catch (Exception e) {
            MSDKLog.e(seqID, "request permission error : " + e.getMessage());
            this.finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        MSDKLog.d(seqID, "onRequestPermissionsResult, requestCode : " + requestCode);
        // Results for any other code are not forwarded, but the activity still finishes below.
        if (this.requestCode == requestCode) {
            // Empty or missing arrays leave nothing to forward, so the activity closes without
            // calling MSDKPlatform.
            if (permissions == null || permissions.length == 0 || grantResults == null || grantResults.length == 0) {
                MSDKLog.d(seqID, "permission is null");
                this.finish();
                return;
            }

            // Bounded by both lengths so arrays of different size can't be indexed past their end.
            for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
                MSDKLog.d(seqID, "grant permission : " + permissions[i] + " grantResults : " + grantResults[i]);
            }
            MSDKPlatform.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
        this.finish();
    }
}
