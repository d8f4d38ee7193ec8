/*
 * Performs the network and cache side of background pre-download. fetchCloudConfigSync gathers
 * device and app fields, form-encodes and AES-encrypts them (encryptParams), posts them, and
 * parseCloudConfig turns the reply into a ReportContext; every missing field or exception on that
 * path falls back to ReportContext.createDefault(). requestDownloadJob and requestTaskDownloadJob
 * post a request through PreDownloadApi onto a TaskScheduler, parse the reply into a
 * PreDownloadJob, and run saveLatestJob before handing the job to the Callback, so packages
 * already on disk arrive marked COMPLETE. The shared-preference cache has one
 * "latestBgPreDownload" entry listing file names, plus one entry per file name written by
 * savePkgInfo; getBgPreDownloadFromCache rebuilds a job summary from those entries.
 */
package com.belmeno.mgpa.bgdownload.core;

import android.os.Build;

import com.belmeno.mgpa.bgdownload.BgPreDownloadManager;
import com.belmeno.mgpa.predownload.PreDownloadApi;
import com.belmeno.mgpa.report.entity.EventReportConfig;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.AppUtil;
import com.belmeno.mgpa.toolkit.util.DeviceUtil;
import com.belmeno.mgpa.toolkit.util.FileUtil;
import com.belmeno.mgpa.toolkit.util.HttpsUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.SharedPrefUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PreDownloadModel {
    /**
     * Folder under the app's external files directory where isInPakFolder looks for .pak and
     * .diffpak files.
     */
    private static final String paksDir = AppUtil.getAppExFilesDir() + File.separator
            + "UE4Game" + File.separator
            + "ShadowTrackerExtra" + File.separator
            + "ShadowTrackerExtra" + File.separator
            + "Saved" + File.separator
            + "Paks";

    /**
     * Joins the pairs as key=value&key=value, each side URL-encoded as UTF-8 in HashMap iteration
     * order, e.g. {a:"1", b:"x y"} gives "a=1&b=x+y" or "b=x+y&a=1". It then encrypts the text to
     * Base64 with DownloadReporter.aesKey and returns only "encrypted_key" and "encrypted_data".
     * On any exception it returns the original, unencrypted map.
     */
    private HashMap<String, String> encryptParams(HashMap<String, String> params) {
        HashMap<String, String> encryptParams = new HashMap<>();
        try {
            StringBuilder stringBuilder = new StringBuilder();

            // Puts "&" between pairs only, never before the first pair.
            boolean isFirstItem = true;
            for (String key : params.keySet()) {
                if (isFirstItem) {
                    isFirstItem = false;
                } else {
                    stringBuilder.append("&");
                }
                // A null value makes URLEncoder.encode throw, which sends the method to the
                // unencrypted fallback.
                String value = params.get(key);
                stringBuilder.append(URLEncoder.encode(key, "UTF-8"));
                stringBuilder.append("=");
                stringBuilder.append(URLEncoder.encode(value, "UTF-8"));
            }

            String encrypedData;
            encrypedData = AESUtil.encryptToBase64(stringBuilder.toString(), DownloadReporter.aesKey);
            encryptParams.put("encrypted_key", DownloadReporter.encryptedKey);
            encryptParams.put("encrypted_data", encrypedData);
            return encryptParams;
        } catch (Exception e) {
            LogUtil.error("[syncRequestCloudConfig]: request CloudCtrl by encrypt error.");
            e.printStackTrace();
        }
        return params;
    }

    /**
     * Stores every file name followed by ";" (e.g. "a.pak;b.pak;", order from the HashMap) under
     * "latestBgPreDownload", replacing the previous list. It also marks packages already present
     * on disk as COMPLETE at 100 so the downloader skips them.
     */
    private void saveLatestJob(PreDownloadJob job) {
        StringBuilder sbFileNames = new StringBuilder();
        Set<String> set = job.getFileTasks().keySet();
        for (String key : set) {
            PreDownloadPkg preDownloadPkg = job.getPkgByUrl(key);
            sbFileNames.append(preDownloadPkg.getFileSource().fileName);
            sbFileNames.append(";");
            // The check short-circuits: a file found in the Paks folder skips the MD5 check in
            // isInPreDownloadDir.
            if (isInPakFolder(preDownloadPkg) || isInPreDownloadDir(preDownloadPkg)) {
                preDownloadPkg.setStatus(PreDownloadPkg.DownloadStatus.COMPLETE);
                preDownloadPkg.progress = 100;
            }
        }
        SharedPrefUtil.put("latestBgPreDownload", sbFileNames.toString());
    }

    /**
     * Accepts only names ending in .pak or .diffpak and checks only that the file exists, not its
     * contents.
     */
    private boolean isInPakFolder(PreDownloadPkg preDownloadPkg) {
        String fileName = preDownloadPkg.getFileName();
        if (StringUtil.isEmpty(fileName) || (!fileName.endsWith(".diffpak")
                && !fileName.endsWith(".pak"))) {
            return false;

        }
        String fullFilePath = paksDir + File.separator + fileName;
        boolean isInPakFolder = FileUtil.isFileExsits(fullFilePath);
        LogUtil.d("MGPA-PreDownloadModel", "[checkInPakFolder]: " + fileName + " find in Paks path result: " + isInPakFolder);
        return isInPakFolder;
    }

    /**
     * A file that exists in the package's folder counts only if its MD5 matches the expected
     * value, ignoring case. On a match the folder path is stored on the package; on a mismatch or
     * an empty hash the file is deleted, so it gets downloaded again.
     */
    private boolean isInPreDownloadDir(PreDownloadPkg preDownloadPkg) {
        if (FileUtil.checkFileExsits(preDownloadPkg.getFileSource().folderPath + File.separator + preDownloadPkg.getFileSource().fileName)) {
            LogUtil.d("MGPA-PreDownloadModel", "[checkInTGPAPreDownloadDir]: " + preDownloadPkg.getFileSource().fileName + " find in " + preDownloadPkg.getFileSource().folderPath);
            File file = new File(preDownloadPkg.getFileSource().folderPath, preDownloadPkg.getFileSource().fileName);
            String md5 = FileUtil.calcMD5(file);
            if (!StringUtil.isEmpty(md5) && md5.equalsIgnoreCase(preDownloadPkg.getMd5())) {
                preDownloadPkg.setFolderPath(preDownloadPkg.getFileSource().folderPath);
                return true;
            }
            file.delete();
        }
        return false;
    }

    /**
     * The game id falls back to "-1" when the manifest entry is missing. "vc" and "vn" are added
     * only when an app context exists. The whole map goes through encryptParams before it is
     * returned.
     */
    private HashMap<String, String> prepareCloudRequestData() {
        String gcloudId = AppUtil.getMetaString("GCloud.GCloud.GameId");
        if (null == gcloudId) {
            gcloudId = "-1";
        }
        HashMap<String, String> mRequest = new HashMap<>();
        mRequest.put("sdk_type", "tgpa");
        mRequest.put("plat_type", "Android");
        mRequest.put("ver_code", String.valueOf(410));
        mRequest.put("ver_name", "4.1.0.1");
        mRequest.put("os_version", Build.VERSION.RELEASE);
        mRequest.put("os_sdk", String.valueOf(Build.VERSION.SDK_INT));
        mRequest.put("manufacturer", Build.MANUFACTURER);
        mRequest.put("brand", Build.BRAND);
        mRequest.put("model", DeviceUtil.getProductModel());
        mRequest.put("pkg_name", AppUtil.getGamePackageName());
        mRequest.put("pkg_version", AppUtil.getAPPVersionName());
        mRequest.put("gcloud_id", gcloudId);
        mRequest.put("xid", SharedPrefUtil.get("XID", ""));
        mRequest.put("open_id", SharedPrefUtil.get("TGPAOID", ""));
        mRequest.put("mv", SharedPrefUtil.get("main_version_code", ""));
        mRequest.put("sv", SharedPrefUtil.get("sub_version_code", ""));
        mRequest.put("caller_pkg", PreDownloadService.currentBindPkg());
        if (AppUtil.getAppContext() != null) {
            mRequest.put("vc", String.valueOf(DeviceUtil.getAPPVersionCode(AppUtil.getAppContext(), AppUtil.getGamePackageName())));
            mRequest.put("vn", DeviceUtil.getAPPVersionName(AppUtil.getAppContext(), AppUtil.getGamePackageName()));
        }
        LogUtil.d("MGPA-PreDownloadModel", "[prepareCloudRequestData]: " + mRequest);
        return encryptParams(mRequest);
    }

    /**
     * Blocking network call, so it must run off the UI thread. The endpoint is the DeviceEnv
     * domain plus the fixed cloud_ctrl_v2 path, and any exception while posting or parsing yields
     * the default context.
     */
    public ReportContext fetchCloudConfigSync() {
        try {
            StringBuffer sb = new StringBuffer();
            sb.append(DeviceEnv.getDomain());
            sb.append("/cloudctrl/cloud_ctrl_v2");
            String url = sb.toString();
            LogUtil.d("MGPA-PreDownloadModel", "[fetchCloudConfigSync]: " + url);
            String response = HttpsUtil.postForm(url, prepareCloudRequestData());
            return parseCloudConfig(response);
        } catch (Exception e) {
            e.printStackTrace();
            return ReportContext.createDefault();
        }
    }

    /**
     * Accepts either plain JSON or Base64 AES text; anything that is not valid JSON is decrypted
     * first with the same key used for the request.
     */
    public ReportContext parseCloudConfig(String response) {
        try {
            if (null == response) {
                return ReportContext.createDefault();
            }

            if (!StringUtil.isJSONValid(response)) {
                response = AESUtil.decryptFromBase64(response, DownloadReporter.aesKey);
            }
            LogUtil.debug("[parseCloudConfig]: download config response content: %s", response);
            JSONObject json = new JSONObject(response);
            // The reply needs "ret" equal to 0 and a "data" field; otherwise the defaults are
            // used.
            if (!json.has("ret") || json.getInt("ret") != 0 || !json.has("data")) {
                return ReportContext.createDefault();
            }
            String strData = json.getString("data");
            // "data" is read as a string and parsed as a second JSON document holding "switch" and
            // "config".
            json = new JSONObject(strData);
            JSONObject switchObject = json.optJSONObject("switch");
            JSONObject configObj = json.optJSONObject("config");

            if (switchObject == null) {
                return ReportContext.createDefault();
            }

            boolean preDownloadSwitch = switchObject.optBoolean("bgServicePreDownload");
            boolean samplingEventReport = switchObject.optBoolean("samplingEventReport");
            // With no "config" block, the manager gets the switch value and an empty library list,
            // and samplingEventReport is not applied to the default event config.
            if (configObj == null) {
                PreDownloadManager preDownloadManager = new PreDownloadManager(preDownloadSwitch, new ArrayList<String>());
                return new ReportContext(preDownloadManager, EventReportConfig.getDefault());
            }
            JSONObject preObj = configObj.optJSONObject("bgServicePreDownloadConfig");
            List<String> jsonArray = new ArrayList<>();
            if (preObj != null) {
                // Once bgServicePreDownloadConfig is present, "download_lib_list" is required;
                // getJSONArray throws without it, and the catch below returns the defaults.
                JSONArray libTypeArray = preObj.getJSONArray("download_lib_list");
                for (int i = 0, n = libTypeArray.length(); i < n; i++) {
                    String libType = libTypeArray.getString(i);
                    jsonArray.add(libType);
                }
            }
            PreDownloadManager preDownloadManager = new PreDownloadManager(preDownloadSwitch, jsonArray);

            JSONObject eventConfig = configObj.optJSONObject("eventReportConfig");
            EventReportConfig eventReportConfig = EventReportConfig.getDefault();
            if (eventConfig != null) {
                eventReportConfig.parse(eventConfig);
            }
            // Set after parse, so the switch value overrides anything the event config block held.
            eventReportConfig.setSamplingEventReport(samplingEventReport);
            return new ReportContext(preDownloadManager, eventReportConfig);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ReportContext.createDefault();
    }

    /**
     * onError receives either the server's nonzero "ret" or one of the local codes -1001 (reply
     * could not be parsed) or -1002 (request failed).
     */
    public interface Callback<T> {
        void onSuccess(T result);

        void onError(int errCode);
    }

    /**
     * With a null scheduler it returns without calling the callback. Otherwise the request runs on
     * the scheduler's thread for the current game package, and the reply's "data" object is keyed
     * by that package name.
     */
    public void requestDownloadJob(TaskScheduler taskScheduler, final Callback<PreDownloadJob> callback) {
        if (null == taskScheduler) {
            return;
        }
        taskScheduler.post(new Runnable() {
            @Override
            public void run() {
                // The API is initialised on every run, before each request.
                PreDownloadApi.init("YOUR_APP_ID", "YOUR_APP_KEY");
                ArrayList<String> games = new ArrayList<>();
                games.add(AppUtil.getGamePackageName());
                LogUtil.d("MGPA-PreDownloadModel", "RequestTask: games=" + games.toString());
                PreDownloadApi.requestTasks(AppUtil.getAppContext(), "sdk_download", games, BgPreDownloadManager.mConfig.getToken(), new ResponseListener() {
                    private final String LOAD_FAIL = "-1001";
                    private final String REQUEST_FAIL = "-1002";

                    @Override
                    public int onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            // A missing "ret" becomes -1 and takes the error path. There, a
                            // missing "msg" throws JSONException, so the callback gets -1001
                            // instead of the ret value.
                            int ret = jsonObject.optInt("ret", -1);
                            switch (ret) {
                                case 0:
                                    // A missing "data" object or package key throws JSONException
                                    // and ends in onError(-1001); on success saveLatestJob runs
                                    // before onSuccess.
                                    PreDownloadJob preDownloadJob = PreDownloadJob.parseDownloadJob(jsonObject.getJSONObject("data").getJSONObject(AppUtil.getGamePackageName()));

                                    saveLatestJob(preDownloadJob);
                                    if (null != callback) {
                                        callback.onSuccess(preDownloadJob);
                                    }
                                    break;
                                default:
                                    LogUtil.e("MGPA-PreDownloadModel", "msg: " + jsonObject.getString("msg"));
                                    if (null != callback) {
                                        callback.onError(ret);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onError(Integer.parseInt(LOAD_FAIL));
                            }
                        }
                        // Returns 0 on every path, whatever the outcome.
                        return 0;
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onError(Integer.parseInt(REQUEST_FAIL));
                        CrashInsightProxy.reportException(exception);
                    }
                });
            }
        });
    }

    /**
     * Same flow as requestDownloadJob, but the request names a task id and uses the
     * "task_download" channel. The reply is parsed with parseTaskJob, so the job gets jobType 2
     * and downloads are allowed unless "isDownload" says otherwise.
     */
    public void requestTaskDownloadJob(String taskId, TaskScheduler taskScheduler, final Callback<PreDownloadJob> callback) {
        if (null == taskScheduler) {
            return;
        }
        taskScheduler.post(new Runnable() {
            @Override
            public void run() {
                PreDownloadApi.init("YOUR_APP_ID", "YOUR_APP_KEY");
                ArrayList<String> games = new ArrayList<>();
                games.add(AppUtil.getGamePackageName());
                LogUtil.d("MGPA-PreDownloadModel", "RequestTask: games=" + games.toString());
                PreDownloadApi.requestTasksById(AppUtil.getAppContext(), "task_download", games, BgPreDownloadManager.mConfig.getToken(), taskId, new ResponseListener() {
                    private final String LOAD_FAIL = "-1001";
                    private final String REQUEST_FAIL = "-1002";

                    @Override
                    public int onResponse(String result) {
                        try {
                            JSONObject jsonObject = new JSONObject(result);
                            int ret = jsonObject.optInt("ret", -1);
                            switch (ret) {
                                case 0:
                                    PreDownloadJob preDownloadJob = PreDownloadJob.parseTaskJob(jsonObject.getJSONObject("data").getJSONObject(AppUtil.getGamePackageName()));
                                    saveLatestJob(preDownloadJob);
                                    if (null != callback) {
                                        callback.onSuccess(preDownloadJob);
                                    }
                                    break;
                                default:
                                    LogUtil.e("MGPA-PreDownloadModel", "msg: " + jsonObject.getString("msg"));
                                    if (null != callback) {
                                        callback.onError(ret);
                                    }
                                    break;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            if (null != callback) {
                                callback.onError(Integer.parseInt(LOAD_FAIL));
                            }
                        }
                        return 0;
                    }

                    @Override
                    public void onFailure(Exception exception) {
                        callback.onError(Integer.parseInt(REQUEST_FAIL));
                        CrashInsightProxy.reportException(exception);
                    }
                });
            }
        });
    }

    /**
     * Rebuilds a toJsonString-style summary from preferences alone. With no cached list it returns
     * {"needBgPreDownload":0}. If anything throws, it returns the fixed
     * "init_BgPreDownloadInfo_fromCache" string instead of a partial summary.
     */
    public String getBgPreDownloadFromCache() {
        String status = "init_BgPreDownloadInfo_fromCache";
        try {
            JSONObject rootObject = new JSONObject();
            String bgPreDownloadFileStr = SharedPrefUtil.get("latestBgPreDownload", "");
            if ("".equals(bgPreDownloadFileStr)) {
                rootObject.put("needBgPreDownload", 0);
                status = rootObject.toString();
                LogUtil.d("MGPA-PreDownloadModel", "getBgPreDownloadFromCache sp get latestBgPreDownload is empty:" + status);
                return status;
            }
            // String.split drops the trailing empty piece, so "a.pak;b.pak;" gives two names.
            String bgPreDownloadFileArray[] = bgPreDownloadFileStr.split(";");
            JSONArray jsonArray = new JSONArray();
            boolean needBgPreDownload = false;
            long tmpTotalSize = 0L;
            for (int i = 0; i < bgPreDownloadFileArray.length; i++) {
                // Names without a saved entry from savePkgInfo are skipped and add nothing to the
                // total.
                String downLoadStr = SharedPrefUtil.get(bgPreDownloadFileArray[i], "");
                if ("".equals(downLoadStr)) {
                    continue;
                }
                JSONObject downLoadObj = new JSONObject(downLoadStr);
                // A missing or wrongly typed field throws, and the catch then discards the whole
                // summary, not just this entry.
                long fileSize = ((Number) downLoadObj.get("fileSize")).longValue();
                tmpTotalSize += fileSize;
                String downloadStatus = (String) downLoadObj.get("downloadStatus");
                boolean isSuc = downloadStatus.equalsIgnoreCase(PreDownloadPkg.DownloadStatus.COMPLETE.toString());
                if (isSuc) {
                    // A cached COMPLETE entry is checked against DeviceEnv's pre-download
                    // directory. If the file is gone, it is reported as FAILED with progress 0,
                    // but only in the returned JSON; the stored entry is not changed.
                    boolean check = FileUtil.checkFileExsits(DeviceEnv.getPreDownloadDir() + "/" + bgPreDownloadFileArray[i]);
                    if (check) {
                        downLoadObj.put("progress", 100);
                    } else {
                        downloadStatus = PreDownloadPkg.DownloadStatus.FAILED.toString();
                        downLoadObj.put("progress", 0);
                        downLoadObj.put("downloadStatus", downloadStatus);
                    }
                }
                // Unlike toJsonString, FAILED entries count as still needed here: any non-COMPLETE
                // entry with a nonzero size sets the flag. Example: one COMPLETE and one FAILED of
                // 200 bytes gives needBgPreDownload 1.
                if (!downloadStatus.equalsIgnoreCase(PreDownloadPkg.DownloadStatus.COMPLETE.toString()) && fileSize != 0)
                    needBgPreDownload = true;
                jsonArray.put(downLoadObj);
            }
            rootObject.put("needBgPreDownload", needBgPreDownload ? 1 : 0);
            rootObject.put("totalSize", tmpTotalSize);
            rootObject.put("fileList", jsonArray);
            status = rootObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        LogUtil.d("MGPA-PreDownloadModel", "getBgPreDownloadFromCache:" + status);
        return status;
    }

    /**
     * Keyed by bare file name, the same names saveLatestJob lists, which is how
     * getBgPreDownloadFromCache finds each entry; a null package is ignored.
     */
    public void savePkgInfo(PreDownloadPkg preDownloadPkg) {
        if (preDownloadPkg == null) return;
        String downloadPkgObjString = preDownloadPkg.toJson().toString();
        SharedPrefUtil.putCommit(preDownloadPkg.getFileSource().fileName, downloadPkgObjString);
    }
}
