package com.belmeno.mgpa.predownload;

import android.content.Context;

import com.belmeno.mgpa.bgdownload.core.DeviceEnv;
import com.belmeno.mgpa.bgdownload.core.ResponseListener;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;

import org.json.JSONArray;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

/**
 * Client of the pre-download task server at the cloud domain: POSTs a form to
 * {@code <domain>/predownload/<action>} and hands the reply,
 * {@code {"ret":0,"data":{<package>:{isDownload,maxSpeed,retryIntervalTime,pkgList}}}}, to the
 * listener. Requests run on the caller's thread.
 */
public class PreDownloadApi {
    private static final String TAG = "MGPA-PreDownloadApi";
    private static String sAppId = "";

    /** The app id the requests are sent under; the key is the server's, not sent. */
    public static void init(String appId, String appKey) {
        sAppId = appId;
    }

    /** The jobs of the given games. */
    public static void requestTasks(Context context, String action, List<String> games, String token,
                                    ResponseListener listener) {
        request(action, games, token, null, listener);
    }

    /** The job of one task of the given games. */
    public static void requestTasksById(Context context, String action, List<String> games, String token,
                                        String taskId, ResponseListener listener) {
        request(action, games, token, taskId, listener);
    }

    private static void request(String action, List<String> games, String token, String taskId,
                                ResponseListener listener) {
        HashMap<String, String> form = new HashMap<>();
        form.put("app_id", sAppId);
        form.put("games", new JSONArray(games).toString());
        form.put("token", token == null ? "" : token);
        if (taskId != null) {
            form.put("task_id", taskId);
        }
        String url = DeviceEnv.getDomain() + "/predownload/" + action;
        LogUtil.d(TAG, "[request]: " + url);
        String response;
        try {
            response = HttpsUtil.postForm(url, form);
        } catch (IOException e) {
            listener.onFailure(e);
            return;
        }
        if (response == null) {
            listener.onFailure(new IOException("no response from " + url));
            return;
        }
        listener.onResponse(response);
    }
}
