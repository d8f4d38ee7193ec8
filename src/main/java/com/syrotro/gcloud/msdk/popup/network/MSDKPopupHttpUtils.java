/*
 * Runs the popup service's HTTP calls (condition query, info fetch and data report) and file
 * downloads, with retries. Each public call takes a request built by MSDKPopupUriUtils and hands
 * it to request. request picks doGet or doPost by request type and parses the body into the given
 * result bean only on status 200. GET, POST and download each retry themselves recursively up to
 * maxTimes attempts, logging failures. Public callers get null instead of a bean whenever the
 * final status is not 200.
 */
package com.syrotro.gcloud.msdk.popup.network;

import android.net.Uri;

import com.syrotro.gcloud.msdk.popup.config.MSDKPopupConfig;
import com.syrotro.gcloud.msdk.popup.network.bean.IJsonHandler;
import com.syrotro.gcloud.msdk.popup.network.bean.PopupsInfoRet;
import com.syrotro.gcloud.msdk.popup.network.bean.QueryConditionRet;
import com.syrotro.gcloud.msdk.popup.network.bean.ReportDataRet;
import com.syrotro.gcloud.msdk.popup.utils.HttpUtils;
import com.syrotro.gcloud.msdk.popup.utils.MSDKPopupLog;
import com.syrotro.gcloud.msdk.popup.utils.TimeUtils;

import java.io.File;

/************************************************************
 *
 * 功能描述 ： HTTP接口
 *
 *************************************************************/
public class MSDKPopupHttpUtils {
    /**
     * Total attempts per GET, POST or download, counting the first; attempt numbers run from 1 to
     * 3.
     */
    private static final int maxTimes = 3;

    /**
     * 请求条件查询接口
     * @param popupConfig
     * @return
     */
    public static QueryConditionRet queryCondition(MSDKPopupConfig popupConfig) {
        QueryConditionRet queryConditionRet = new QueryConditionRet();
        MSDKPopupUriUtils.MSDKRequest queryConditionRequest = MSDKPopupUriUtils.queryCondition(popupConfig);
        int status = request(queryConditionRequest, queryConditionRet);
        if (status != 200) {
            // A non-200 final status, or -1 when no response object came back, yields null, so
            // callers must null-check the result.
            return null;
        }
        return queryConditionRet;
    }

    /**
     * 请求公告信息接口
     * @return
     */
    public static PopupsInfoRet getInfo() {
        PopupsInfoRet popupsInfo = new PopupsInfoRet();
        // initStart runs before the request and initEnd after it, so the pair brackets the round
        // trip; initEnd gets serverTime multiplied by 1000, which treats it as seconds and passes
        // milliseconds.
        TimeUtils.initStart();
        MSDKPopupUriUtils.MSDKRequest request = MSDKPopupUriUtils.getInfo();
        int status = request(request, popupsInfo);
        long startTime = popupsInfo.serverTime * 1000L;
        TimeUtils.initEnd(startTime);
        if (status != 200) {
            return null;
        }
        return popupsInfo;
    }

    /**
     * 上报接口
     * @param popupConfig
     * @param dataExtend
     * @return
     */
    public static ReportDataRet reportData(MSDKPopupConfig popupConfig, String dataExtend) {
        ReportDataRet ret = new ReportDataRet();
        MSDKPopupUriUtils.MSDKRequest queryConditionRequest = MSDKPopupUriUtils.reportData(popupConfig, dataExtend);
        int status = request(queryConditionRequest, ret);
        if (status != 200) {
            return null;
        }
        return ret;
    }

    /**
     * Dispatches on request type and returns the HTTP status, or -1 if no response object was
     * produced; parse fills the bean only on 200, so on other statuses the bean keeps its
     * defaults.
     */
    private static <T extends IJsonHandler> int request(MSDKPopupUriUtils.MSDKRequest msdkRequest, T ret) {
        HttpUtils.Response response = null;
        switch (msdkRequest.requestType) {
            case GET: {
                response = doGet(msdkRequest.uri);
                break;
            }
            case POST: {
                response = doPost(msdkRequest.uri, msdkRequest.postData);
                break;
            }
        }
        if (response == null) {
            return -1;
        }
        if (response.status == 200) {
            ret.parse(response.content);
        }
        return response.status;
    }

    public static HttpUtils.Response doGet(Uri uri) {
        return doGet(1, uri);
    }

    /**
     * currentTime is the 1-based attempt number. Example: attempts 1 and 2 return 500, so it
     * recurses with 2 and then 3; if attempt 3 also fails, the limit is logged and that third
     * failed response is returned rather than null.
     */
    private static HttpUtils.Response doGet(int currentTime, Uri uri) {
        HttpUtils.Response s = HttpUtils.doGet(uri);
        if (s.status != 200) {
            MSDKPopupLog.e(String.format("doGet(%d) failed, status: %d, msg: %s", currentTime, s.status, s.content == null ? "" : s.content));
            if (currentTime >= maxTimes) {
                MSDKPopupLog.e("doGet, The number of failures exceeds the limit!");
            } else {
                return doGet(currentTime + 1, uri);
            }
        }
        return s;
    }

    public static HttpUtils.Response doPost(Uri uri, String postData) {
        return doPost(1, uri, postData);
    }

    /**
     * Same retry scheme as doGet, resending the identical postData on each attempt.
     */
    private static HttpUtils.Response doPost(int currentTime, Uri uri, String postData) {
        HttpUtils.Response s = HttpUtils.doPost(uri, postData);
        if (s.status != 200) {
            MSDKPopupLog.e(String.format("doPost(%d) failed, status: %d, msg: %s", currentTime, s.status, s.content == null ? "" : s.content));
            if (currentTime >= maxTimes) {
                MSDKPopupLog.e("doPost, The number of failures exceeds the limit!");
            } else {
                return doPost(currentTime + 1, uri, postData);
            }
        }
        return s;
    }

    public static boolean downloadFile(Uri uri, String filePath) {
        return downloadFile(uri, new File(filePath));
    }

    public static boolean downloadFile(Uri uri, File downloadFile) {
        return downloadFile(1, uri, downloadFile);
    }

    /**
     * Retries only on a false result, with no per-attempt log since there is no status, just the
     * final exhaustion message; returns true as soon as any of the up to three attempts succeeds.
     */
    private static boolean downloadFile(int currentTime, Uri uri, File downloadFile) {
        boolean success = HttpUtils.downloadFile(uri, downloadFile);
        if (!success) {
            if (currentTime >= maxTimes) {
                MSDKPopupLog.e("downloadFile, The number of failures exceeds the limit!");
            } else {
                return downloadFile(currentTime + 1, uri, downloadFile);
            }
        }
        return success;
    }
}
