// Stand-in for the ad SDK (outside code): opens an advertised app, by its schema or package, through the
// PackageManager.
package com.qq.e.comm.plugin.base.ad.jump.deeplink;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.qq.e.comm.managers.setting.GlobalSetting;

public final class DeepLinkService {
    private DeepLinkService() {
    }

    /** Whether an activity answers the schema (in the package, when one is given), or else the package's launcher. */
    public static boolean canLaunch(Context context, String packageName, String activityName, String schemaUrl) {
        if (context == null) {
            return false;
        }
        Intent intent = buildLaunchIntent(context, packageName, activityName,
                TextUtils.isEmpty(schemaUrl) ? null : Uri.parse(schemaUrl), true);
        return intent != null && intent.resolveActivity(context.getPackageManager()) != null;
    }

    /** The schema to open; the SDK adds no click parameters to it here. */
    public static String buildSchemaUrl(String schemaUrl, String clickParam, String reportData) {
        return schemaUrl;
    }

    /**
     * With a router activity set and not yet routed, the router; else the schema's view intent, or the package's
     * launch intent (null when it has none).
     */
    public static Intent buildLaunchIntent(Context context, String packageName, String activityName, Uri schemaUri,
            boolean jumpToRouter) {
        Intent intent;
        if (!jumpToRouter && GlobalSetting.getLandingPageRouterClass() != null) {
            intent = new Intent(context, GlobalSetting.getLandingPageRouterClass());
        } else if (schemaUri != null) {
            intent = new Intent(Intent.ACTION_VIEW, schemaUri);
            if (!TextUtils.isEmpty(packageName)) {
                intent.setPackage(packageName);
            }
        } else if (!TextUtils.isEmpty(packageName)) {
            intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        } else {
            intent = null;
        }
        if (intent != null) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
