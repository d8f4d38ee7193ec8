// Stand-in for the ad SDK (outside code): whether an ad's app may be opened by its package name.
package com.qq.e.comm.plugin.base.ad.clickcomponent.helper;

import android.text.TextUtils;

import com.qq.e.comm.plugin.util.PackageUtil;

import org.json.JSONObject;

public final class ClickPackageHelper {
    private ClickPackageHelper() {
    }

    public static boolean canLaunchByPackage(JSONObject adInfo) {
        return !TextUtils.isEmpty(PackageUtil.getAppInfo(adInfo).getPackageName());
    }
}
