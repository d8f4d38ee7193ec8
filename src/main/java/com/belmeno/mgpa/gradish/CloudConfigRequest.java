package com.belmeno.mgpa.gradish;

import android.content.Context;
import android.os.Build;

import com.belmeno.mgpa.bgdownload.core.DeviceEnv;
import com.belmeno.mgpa.toolkit.util.AppDataUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;

import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Asks the cloud for a config on a background thread: a form POST to the domain in the "tgpa"
 * preferences (DeviceEnv.getDomain) plus the type's path, the reply handed to the callback.
 */
public class CloudConfigRequest {
    private static final ExecutorService executor = Executors.newSingleThreadExecutor();

    public enum CloudConfigType {
        CloudContrl("/cloudctrl/cloud_ctrl_v2");

        private final String path;

        CloudConfigType(String path) {
            this.path = path;
        }
    }

    private final CloudConfigType type;

    public CloudConfigRequest(CloudConfigType type) {
        this.type = type;
    }

    /** The data reporter's context: the app's. */
    public static Context getReporterParam() {
        return AppUtil.getAppContext();
    }

    public void execute(final ConfigDownloadCallback callback) {
        executor.execute(new Runnable() {
            @Override
            public void run() {
                String response = null;
                try {
                    response = HttpsUtil.postForm(DeviceEnv.getDomain() + type.path, params());
                } catch (Exception e) {
                    LogUtil.error("cloud config request exception: " + e.getMessage());
                }
                callback.onDownloadResult(response == null ? DownloadResult.VMP_NETWORK_ERROR
                        : DownloadResult.VMP_SUCCESS, response);
            }
        });
    }

    private static HashMap<String, String> params() {
        HashMap<String, String> params = new HashMap<>();
        params.put("sdk_type", "tgpa");
        params.put("plat_type", "Android");
        params.put("os_sdk", String.valueOf(Build.VERSION.SDK_INT));
        params.put("manufacturer", Build.MANUFACTURER);
        params.put("model", Build.MODEL);
        params.put("pkg_name", AppUtil.getGamePackageName());
        params.put("pkg_version", AppUtil.getAPPVersionName());
        String gcloudId = AppUtil.getMetaString("GCloud.GCloud.GameId");
        params.put("gcloud_id", gcloudId == null ? "-1" : gcloudId);
        params.put("xid", SharedPrefUtil.get("XID", ""));
        params.put("open_id", AppDataUtil.getOpenId());
        return params;
    }
}
