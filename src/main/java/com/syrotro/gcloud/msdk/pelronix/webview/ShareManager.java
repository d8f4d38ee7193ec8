package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

/**
 * What the web views do with a share on the device itself: the toast with the share's result and
 * the hand-over of a page to the browser.
 */
public class ShareManager {
    /**
     * Shows whether the share the game made went through (retCode 0) or not.
     */
    public static void showToast(Context context, int retCode) {
        int rid = ResourceUtil.getStringId(context, retCode == 0 ? "msdk_webview_share_success" : "msdk_webview_share_fail");
        Toast.makeText(context, rid, Toast.LENGTH_SHORT).show();
    }

    /**
     * Opens the url in the browser; the context may be the application's, so the browser starts
     * in its own task.
     */
    public static void shareToBrowser(Context context, String url) {
        if (IT.isEmpty(url)) {
            MSDKLog.e("", "url is empty, nothing to open in the browser");
            return;
        }
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            MSDKLog.e("", "no browser to open " + url);
        }
    }
}
