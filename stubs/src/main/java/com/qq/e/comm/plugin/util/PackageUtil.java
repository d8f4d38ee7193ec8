// Stand-in for the ad SDK (outside code): the advertised app, read from the ad's "app_info".
package com.qq.e.comm.plugin.util;

import org.json.JSONObject;

public final class PackageUtil {
    private PackageUtil() {
    }

    public static AppInfo getAppInfo(JSONObject adInfo) {
        JSONObject appInfo = adInfo == null ? null : adInfo.optJSONObject("app_info");
        return new AppInfo(JsonUtil.getString(appInfo, "package_name"));
    }

    public static final class AppInfo {
        private final String mPackageName;

        AppInfo(String packageName) {
            mPackageName = packageName;
        }

        public String getPackageName() {
            return mPackageName;
        }
    }
}
