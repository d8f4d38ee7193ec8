/*
 * Validates a local task's parameters, keeps only the given log, photo and video paths that exist,
 * then on a cached thread pool zips each group into an upload directory under the external files
 * dir. For each zip it asks the configured host's task/getfiletoken endpoint for an upload URL and
 * access code, and PUTs the zip there. Log files are mandatory: validation fails without an
 * existing one, and the background run stops on any log-step error, while photo and video uploads
 * run only when files exist and their failures are only logged. The existence lists are filled by
 * checkParamPro and handed by reference to the background task, so validation must finish before
 * the task is built. After the run the result is sent to the game callback as JSON and reported to
 * the cloud with zip names, sizes and MD5 values.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.CustomPipeReq;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class UploadTapdFile implements ILocalTask {

    private static final String TAG = "TGPATask";
    /**
     * Each list holds only paths that passed FileUtil.checkFileExsits in checkParamPro; AsyncTask
     * receives these same list objects, not copies.
     */
    private ArrayList<String> mExistLogFileList = new ArrayList<>();
    private ArrayList<String> mExistPhotoFileList = new ArrayList<>();
    private ArrayList<String> mExistVideoFileList = new ArrayList<>();

    /**
     * The returned code covers validation only: SUCCESS means the upload job was queued, and the
     * real outcome reaches the caller later through customPipeCallback. checkParam runs first so a
     * missing app context or missing field is reported before any file is checked.
     */
    @Override
    public int exceuteLocalTask(LocalTaskParam localParam, final String taskUUID, final VmpCallback customPipeCallback) {
        // check param/data is all available
        int code;
        if (ErrorCode.SUCCESS.getKey() != (code = checkParam(localParam.param))) {
            return code;
        }

        // check param/data is all available
        if (ErrorCode.SUCCESS.getKey() != (code = checkParamPro(localParam.paramArrayList))) {
            return code;
        }

        // The URL is https, the host from the base config, then the path task/getfiletoken; every
        // token request in AsyncTask posts to it.
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/getfiletoken");
        AsyncTask asyncTask = new AsyncTask(urlPath, localParam, taskUUID, customPipeCallback, mExistLogFileList, mExistPhotoFileList, mExistVideoFileList);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Only logPath is required: a missing or empty list gives ERROR_PARAM_TASK_INVALID, and a list
     * with no existing file gives ERROR_SYSTEM_NO_FILE, both returned before photos and videos are
     * examined. Example: logPath [a, b] with only b on disk leaves the log list as [b] and
     * continues. Missing photo or video entries, or none existing, are only logged.
     */
    public int checkParamPro(HashMap<String, ArrayList<String>> paramArrayList) {
        int code = ErrorCode.SUCCESS.getKey();
        int i;
        ArrayList<String> list;
        String filePath;

        list = paramArrayList.get("logPath");
        if (list != null && list.size() > 0) {
            for (i = 0; i < list.size(); i++) {
                filePath = list.get(i);
                if (FileUtil.checkFileExsits(filePath)) {
                    mExistLogFileList.add(filePath);
                }else{
                    LogUtil.w(TAG, "src log file is not existed, filePath: " + filePath);
                }
            }

            if(mExistLogFileList.size() <= 0){
                LogUtil.e(TAG, "no log file is existed!");
                return  ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
            }
        } else {
            LogUtil.e(TAG, "logPath field was not found or empty!");
            return  ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        list = paramArrayList.get("photoPath");
        if(list != null && list.size() > 0){
            for (i = 0; i < list.size(); i++) {
                filePath = list.get(i);
                if (FileUtil.checkFileExsits(filePath)) {
                    mExistPhotoFileList.add(filePath);
                }else{
                    LogUtil.w(TAG, "src photo file is not existed, filePath: " + filePath);
                }
            }
        }else{
            LogUtil.w(TAG, "photoPath field was not found or empty!");
        }

        // An empty photo list is logged as an error but does not change the result; AsyncTask
        // simply skips the photo upload.
        if(mExistPhotoFileList.size() <= 0){
            LogUtil.e(TAG, "no photo file is existed!");
        }

        list = paramArrayList.get("videoPath");
        if(list != null && list.size() > 0){
            for (i = 0; i < list.size(); i++) {
                filePath = list.get(i);
                if (FileUtil.checkFileExsits(filePath)) {
                    mExistVideoFileList.add(filePath);
                }else{
                    LogUtil.w(TAG, "src video file is not existed, filePath: " + filePath);
                }
            }
        }else{
            LogUtil.w(TAG, "videoPath field was not found or is empty!");
        }

        if(mExistVideoFileList.size() <= 0){
            LogUtil.e(TAG, "no video file is existed!");
        }

        // code is never changed from SUCCESS here; every failure leaves through an early return
        // above.
        return code;
    }


    /**
     * Each of the seven keys must map to a non-null value; a missing key and a key mapped to null
     * both fail, while empty strings pass. The app context check comes first because the upload
     * paths and toasts later depend on it.
     */
    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        if (param.get("apkVersion") == null || param.get("resVersion") == null || param.get("pipelineName") == null ||
                param.get("buildID") == null || param.get("testerName") == null || param.get("testerAccount") == null ||
                param.get("openID") == null) {
            LogUtil.e(TAG, "param field is not all matched! ple check!");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds a parsed token-server response; code starts at -1 so a config that was never filled
     * cannot pass the code == 0 test in parseGetFileTokenResp.
     */
    static class TaskConfig {
        int code;
        String message;
        HashMap<String, String> data;

        TaskConfig() {
            code = -1;
            message = "";
            data = new HashMap<>();
        }

        /**
         * Requires an int "code", a string "errmsg" and an object "data"; if any is missing or of
         * the wrong type, a JSONException makes the method return false. Null entries in data are
         * skipped, and non-string values are stored through getString, so a number 5 becomes "5".
         */
        boolean parseJson(JSONObject jsonObject) {
            try {
                JSONObject jsonData;
                Iterator<String> its;
                String key;

                code = jsonObject.getInt("code");
                message = jsonObject.getString("errmsg");

                jsonData = jsonObject.getJSONObject("data");
                its = jsonData.keys();
                while (its.hasNext()) {
                    key = its.next();
                    if (!jsonData.isNull(key)) {
                        data.put(key, jsonData.getString(key));
                    }
                }

            } catch (JSONException e) {
                LogUtil.e(TAG, e.toString());
                return false;
            }
            return true;
        }
    }


    /**
     * url is the upload target and accessCode the credential sent with the PUT in uploadFile2Cos;
     * both come from the cosHost and authCodes fields of the token response.
     */
    private static class CosInfo {
        public String url;
        public String accessCode;

        public CosInfo(String url, String accessCode) {
            this.url = url;
            this.accessCode = accessCode;
        }
    }

    /**
     * Runs the whole upload on a pool thread. taskExecuteResult is written both by run and as a
     * side effect of failed requests, so the last assignment before the finally block decides what
     * is reported.
     */
    private static class AsyncTask implements Runnable {

        /**
         * Relative to the external files dir; both prepareUploadDir and prepareTestFiles2Zip build
         * their paths from it.
         */
        private final static String TAPD_UPLOAD_DIR = "TGPA/ENQ/tapdUpload";

        private String urlPath;
        private LocalTaskParam localParam;
        private String uuid;
        private VmpCallback customPipeCallback;

        private ArrayList<String> existLogFileList;
        private ArrayList<String> existPhotoFileList;
        private ArrayList<String> existVideoFileList;
        /**
         * Also overwritten by tryGetCosInfo and uploadFile2Cos on failure, but run assigns it
         * again on every exit path, so those intermediate values survive only when no later
         * assignment follows.
         */
        private LocalTaskResult taskExecuteResult;
        private long taskExecuteTime;

        /**
         * Every key starts as an empty string so the cloud report carries the same fields even
         * when a group is skipped or fails early; the *ZipCosPath keys are added only once a token
         * has been received.
         */
        private HashMap<String, String> reportData = new HashMap<String, String>() {
            {
                put("exsitLogFiles", "");
                put("logZipName", "");
                put("logZipSize", "");
                put("logZipMD5", "");

                put("exsitPhotoFiles", "");
                put("photoZipName", "");
                put("photoZipSize", "");
                put("photoZipMD5", "");

                put("exsitVideoFiles", "");
                put("videoZipName", "");
                put("videoZipSize", "");
                put("videoZipMD5", "");
            }
        };

        public AsyncTask(String urlPath, LocalTaskParam localParam, String taskUUID, VmpCallback customPipeCallback,
                         ArrayList<String> existLogFileList, ArrayList<String> existPhotoFileList, ArrayList<String> existVideoFileList) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = taskUUID;
            this.customPipeCallback = customPipeCallback;
            this.existLogFileList = existLogFileList;
            this.existPhotoFileList = existPhotoFileList;
            this.existVideoFileList = existVideoFileList;
            taskExecuteTime = 0;
        }

        /**
         * Steps run in a fixed order: prepare the directory, upload logs, then photos, then
         * videos. Only the directory and log steps can change the final result; any thrown
         * exception becomes ERROR_TASK_FAIL_UNKNOWN.
         */
        public void run() {
            long tick_start = System.currentTimeMillis();
            try {
                LocalTaskResult logTaskResult;

                // Besides creating the directory, this clears an existing one before new zips are
                // written into it.
                if (!prepareUploadDir()) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE, "create enq tapd dir failed");
                    return;
                }

                // Checked again here because the task only receives the list, and an empty list
                // would have nothing to zip.
                if(existLogFileList.size() <= 0){
                    taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_SYSTEM_NO_FILE, "no log file is existed!");
                    return;
                }

                logTaskResult = uploadLog2Cos();
                if(logTaskResult.errorCode != ErrorCode.SUCCESS){
                    taskExecuteResult = logTaskResult;
                    return;
                }

                LogUtil.d(TAG, "upload all log files to cos success!");

                // Photo and video failures are only logged; the SUCCESS result assigned after them
                // replaces any failure result set inside their upload calls.
                if(existPhotoFileList.size() <= 0){
                    LogUtil.d(TAG, "no photo file is exist!");
                }else {
                    if(uploadPhoto2Cos()){
                        LogUtil.d(TAG, "upload all photo files to cos success!");
                    }else {
                        LogUtil.d(TAG, "upload all photo files to cos failed!");
                    }
                }

                if(existVideoFileList.size() <= 0){
                    LogUtil.d(TAG, "no video file is exist!");
                }else {
                    if(uploadVideo2Cos()){
                        LogUtil.d(TAG, "upload all video files to cos success!");
                    }else {
                        LogUtil.d(TAG, "upload all video files to cos failed!");
                    }
                }

                taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd task success!");
            } catch (Exception e) {
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                // Each path through the try and catch has assigned taskExecuteResult by this
                // point, so the reports below can read it; the inner catch keeps a reporting
                // failure from escaping the pool thread.
                try{
                    // Elapsed milliseconds covering zipping, token requests and uploads, but not
                    // the two reports that follow.
                    taskExecuteTime = System.currentTimeMillis() - tick_start;
                    LogUtil.d(TAG, "execute task for tapd finished! code: " + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(TAG, "execute task for tapd finished! total time: " + taskExecuteTime);
                    reportTaskExecuteResult2Game();
                    reportTaskExecuteResult2Cloud();
                } catch (Throwable t) {
                    LogUtil.e(TAG, String.format("Exception:%s", t.toString()));
                    t.printStackTrace();
                }
            }
        }

        /**
         * Follows the same zip, token and upload steps as uploadLog2Cos but returns only a
         * boolean. The zip is deleted only after a successful upload; on failure it stays on disk
         * and its path is logged for manual upload.
         */
        private boolean uploadPhoto2Cos(){
            String photoZipName;
            reportData.put("exsitPhotoFiles", existPhotoFileList.toString());
            // One name per task, so uuid "abc" gives "uploadPhotoFile_abc.zip"; the same name is
            // sent to the server as filename.
            photoZipName = String.format("uploadPhotoFile_%s.zip", uuid);
            String zipFilePath = prepareTestFiles2Zip(existPhotoFileList, photoZipName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e(TAG, "compress photo files to zip error!");
                return false;
            }

            // Size and MD5 are taken from the finished zip so the values sent to the server match
            // the bytes that will be uploaded.
            long compressedZipSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);
            reportData.put("photoZipName", photoZipName);
            reportData.put("photoZipSize", String.valueOf(compressedZipSize));
            reportData.put("photoZipMD5", zipFileMD5);

            CosInfo photoCosInfo = prepareCosInfo(photoZipName, compressedZipSize, zipFileMD5);
            if (photoCosInfo == null) {
                LogUtil.e(TAG, "get photo cosinfo from server failed!");
                return false;
            }
            reportData.put("photoZipCosPath", photoCosInfo.url);

            if (!tryUploadFiles2Cos(zipFilePath, photoCosInfo)) {
                Log.e(TAG, "upload photo zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return false;
            }

            FileUtil.deleteFile(zipFilePath);
            return true;
        }

        /**
         * Same steps as uploadPhoto2Cos for the video list; a failure here is only logged by run
         * and does not change the task result.
         */
        private boolean uploadVideo2Cos(){
            String videoZipName;
            reportData.put("exsitVideoFiles", existVideoFileList.toString());
            videoZipName = String.format("uploadVideoFile_%s.zip", uuid);
            String zipFilePath = prepareTestFiles2Zip(existVideoFileList, videoZipName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e(TAG, "compress video files to zip error!");
                return false;
            }

            long compressedZipSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);
            reportData.put("videoZipName", videoZipName);
            reportData.put("videoZipSize", String.valueOf(compressedZipSize));
            reportData.put("videoZipMD5", zipFileMD5);

            CosInfo videoCosInfo = prepareCosInfo(videoZipName, compressedZipSize, zipFileMD5);
            if (videoCosInfo == null) {
                LogUtil.e(TAG, "get video cos info from server failed!");
                return false;
            }
            reportData.put("videoZipCosPath", videoCosInfo.url);

            if (!tryUploadFiles2Cos(zipFilePath, videoCosInfo)) {
                Log.e(TAG, "upload video zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return false;
            }

            FileUtil.deleteFile(zipFilePath);
            return true;
        }

        /**
         * Each failing step maps to its own code: compression to ERROR_SYSTEM_COMPRESS, no token
         * to ERROR_HTTP_RESP_NULL, and failed upload attempts to ERROR_HTTP_UPLOAD_TIMEOUT. run
         * returns any of these as the task result.
         */
        private LocalTaskResult uploadLog2Cos() {
            String logZipName;
            reportData.put("exsitLogFiles", existLogFileList.toString());
            logZipName = String.format("uploadLogFile_%s.zip", uuid);
            String zipFilePath = prepareTestFiles2Zip(existLogFileList, logZipName);
            if (!FileUtil.checkFileExsits(zipFilePath)) {
                LogUtil.e(TAG, "compress log files to zip error! filename: " + logZipName);
                return new LocalTaskResult(ErrorCode.ERROR_SYSTEM_COMPRESS, "zip files error! filename: " + logZipName);
            }


            long compressedZipSize = FileUtil.getFileSize(zipFilePath);
            String zipFileMD5 = CosSigUtil.getFileMD5(zipFilePath);
            reportData.put("logZipName", logZipName);
            reportData.put("logZipSize", String.valueOf(compressedZipSize));
            reportData.put("logZipMD5", zipFileMD5);


            // Refreshed once before the first server request of the run; the photo and video
            // requests that follow do not refresh it again.
            TransceiverManager.getInstance().refreshNetworkInfo();
            CosInfo logCosInfo = prepareCosInfo(logZipName, compressedZipSize, zipFileMD5);
            if (logCosInfo == null) {
                LogUtil.e(TAG, "get log cosinfo from server failed!");
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "get log cosinfo from server failed!");
            }
            reportData.put("logZipCosPath", logCosInfo.url);

            if (!tryUploadFiles2Cos(zipFilePath, logCosInfo)) {
                LogUtil.e(TAG, "upload log zip file to cos try 3 times failed! ple manual upload it, path: " + zipFilePath);
                return new LocalTaskResult(ErrorCode.ERROR_HTTP_UPLOAD_TIMEOUT, "upload log zip file to cos try 3 times failed!");
            }
            FileUtil.deleteFile(zipFilePath);
            return new LocalTaskResult(ErrorCode.SUCCESS, "upload log zip file to cos success!");
        }

        /**
         * prepare enq tapd dir in external files dir
         *
         * @return true: dir is available; false: error
         */
        private boolean prepareUploadDir() {
            // Returns true when the directory already existed or could be created; only a failed
            // creation gives false, which run turns into ERROR_SYSTEM_NO_FILE.
            boolean bOk = false;
            String upload_path = String.format("%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), TAPD_UPLOAD_DIR);
            if (FileUtil.checkDirExsits(upload_path)) {
                bOk = true;
                FileUtil.clearFiles(upload_path, 1);
            } else {
                if (FileUtil.createDirs(upload_path)) {
                    bOk = true;
                }
            }
            return bOk;
        }

        /**
         * compress/zip files to .zip file
         *
         * @param zipName zip file name
         * @return upload file path, or null if compressing failed
         */
        private String prepareTestFiles2Zip(ArrayList<String> existFileList, String zipName) {
            // The full zip path is external files dir, then TGPA/ENQ/tapdUpload, then zipName,
            // inside the directory prepared at the start of run.
            String upload_path = String.format("%s/%s/%s", FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()), TAPD_UPLOAD_DIR, zipName);
            boolean bZipSuccess = FileUtil.compressMultiFiles(existFileList, upload_path);
            if (!bZipSuccess) {
                return null;
            }

            return upload_path;
        }

        /**
         * request cos upload url and signature for the zip file from server, up to 3 times
         *
         * @param zipName     zip file name
         * @param zipFileSize zip file size
         * @param zipFileMD5  zip file md5 value
         * @return CosInfo
         */
        private CosInfo prepareCosInfo(String zipName, long zipFileSize, String zipFileMD5) {
            // Retries only when tryGetCosInfo returns null. A non-null response that fails parsing
            // or carries a non-zero code returns null at once, with no further attempts. There are
            // at most three attempts, with no delay between them.
            int times = 0;
            String respTxt;
            while (times < 3) {
                respTxt = tryGetCosInfo(zipName, zipFileSize, zipFileMD5);
                if (respTxt != null) {
                    LogUtil.i(TAG, "remote server response received");
                    return parseGetFileTokenResp(respTxt);
                }
                times++;
                LogUtil.d(TAG, "get tapd cos token response null! times:" + times);
            }

            LogUtil.e(TAG, "get tapd cos token failed!");
            return null;
        }

        private String tryGetCosInfo(String zipName, long zipFileSize, String zipFileMD5) {
            String postParam;
            // Copies the task's params so adding filename, filesize and md5 leaves
            // localParam.param unchanged; the server receives all task fields plus these three.
            HashMap<String, String> reqParam = new HashMap<>(localParam.param);
            reqParam.put("filename", zipName);
            reqParam.put("filesize", String.valueOf(zipFileSize));
            reqParam.put("md5", zipFileMD5);

            CustomPipeReq customPipeReq = new CustomPipeReq(reqParam);
            postParam = customPipeReq.generatePostParam();
            if (postParam == null) {
                LogUtil.e(TAG, "generate requestData failed");
                // Sets the task result as a side effect, but prepareCosInfo still retries, and run
                // replaces this value before reporting.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }

            LogUtil.i(TAG, String.format("request remote server Data: %s", postParam));

            HttpUtil httpUtil = new HttpUtil();
            // Connect timeout is 1 second and read timeout 3 seconds, so a slow server produces a
            // null response and triggers a retry in prepareCosInfo.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);
            return httpUtil.post(urlPath, postParam);
        }

        /**
         * Tries the PUT up to three times back to back and stops at the first success; for
         * example, a failure then a success returns true after two calls.
         */
        private boolean tryUploadFiles2Cos(String zipFilePath, CosInfo cosInfo) {
            boolean bUploadSuccess = false;
            int times = 0;
            while (times < 3) {
                if (uploadFile2Cos(zipFilePath, cosInfo)) {
                    bUploadSuccess = true;
                    break;
                } else {
                    times++;
                    LogUtil.e(TAG, "upload files to cos failed! times: " + times);
                }
            }

            return bUploadSuccess;
        }

        /**
         * upload zip file to cos server
         *
         * @param zipFilePath zipFilePath for upload
         * @param cosInfo info to upload
         * @return true if cos server answered 200
         */
        private boolean uploadFile2Cos(String zipFilePath, CosInfo cosInfo) {
            // A code of 0 is treated as no response; any other non-200 code, such as 403 or 500,
            // is recorded as ERROR_AUTH_COS.
            int iHttpCode = 0;
            HttpUtil httpUtil = new HttpUtil();
            httpUtil.setmReadTimeout(3000);
            httpUtil.setmConnectTimeout(3000);
            iHttpCode = httpUtil.putFile(cosInfo.url, cosInfo.accessCode, zipFilePath);
            if (iHttpCode == 0) {
                LogUtil.d(TAG, "cosServer resp is null");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_HTTP_RESP_NULL, "cosServer resp is null");
                return false;
            }

            if (iHttpCode != 200) {
                LogUtil.e(TAG, "cosServer response: auth fail");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_AUTH_COS, "cosServer response: auth fail");
                return false;
            }

            LogUtil.d(TAG, "upload file to cos ok");
            return true;
        }

        /**
         * parse cos upload url and signature from server resp
         *
         * @param respTxt resp text
         * @return CosInfo
         */
        private CosInfo parseGetFileTokenResp(String respTxt) {
            // Returns null for malformed JSON, a failed TaskConfig parse, a non-zero code, or
            // authCodes or cosHost that are missing or shorter than two characters; an empty
            // cosHost therefore yields null.
            if (null == respTxt)
                return null;

            try {
                JSONObject jsonObj = new JSONObject(respTxt);
                TaskConfig taskConfig = new TaskConfig();
                if (!taskConfig.parseJson(jsonObj)) {
                    return null;
                }

                if (taskConfig.code != 0) {
                    return null;
                }

                String upSignature = taskConfig.data.get("authCodes");
                String upUrl = taskConfig.data.get("cosHost");
                if (upSignature == null || upSignature.length() < 2 || upUrl == null || upUrl.length() < 2) {
                    return null;
                }

                return new CosInfo(upUrl, upSignature);
            } catch (JSONException e) {
                e.printStackTrace();
                return null;
            }
        }

        /**
         * run executes on a pool thread, so the toast is posted to the main looper, because
         * Android shows toasts from a thread with a Looper.
         */
        private void showTaskExecuteResultByToast(LocalTaskResult taskResult){
            Handler handler=new Handler(Looper.getMainLooper());
            handler.post(new Runnable(){
                public void run(){
                    String showTxt = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", taskResult.errorCode.getKey(), taskResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), showTxt, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Sends JSON shaped as localTaskApi containing data.result, code, msg, param and cmd,
         * where result and code hold the same error key string. Exceptions are caught here so the
         * cloud report in run still happens.
         */
        private void reportTaskExecuteResult2Game() {
            try {
                if(TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()){
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject finalResultPro = new JSONObject();
                JSONObject localTaskApiRet = new JSONObject();
                JSONObject innerDesc = new JSONObject();
                localTaskApiRet.put("result", taskExecuteResult.errorCode.getKeyStr());
                innerDesc.put("data", localTaskApiRet);
                innerDesc.put("code", taskExecuteResult.errorCode.getKeyStr());
                innerDesc.put("msg", taskExecuteResult.errorDesc);
                innerDesc.put("param", LocalTaskParam.generateJsonStr(localParam));
                innerDesc.put("cmd", localParam.cmd);

                finalResultPro.put("localTaskApi", innerDesc);
                if (customPipeCallback != null) {
                    LogUtil.e(TAG, "callback data for game data: " + finalResultPro.toString());
                    customPipeCallback.notifySystemInfo(finalResultPro.toString());
                } else {
                    LogUtil.e(TAG, "callback data for game failed, callback is null!");
                }
            } catch (Exception e) {
                LogUtil.e(TAG, "make report data for game exception!");
            }
        }

        /**
         * report task execute result to cloud
         */
        public void reportTaskExecuteResult2Cloud() {
            // Works on a copy so the task identity and result keys are not added to reportData.
            // The same map is sent twice, once through ReportBase.report and once through
            // report2SelfServer, both under the event name localTaskApiTapd.
            try {
                HashMap<String, String> _report_data = new HashMap<>(reportData);
                _report_data.put("type", localParam.type);
                _report_data.put("cmd", localParam.cmd);
                _report_data.put("name", localParam.name);
                _report_data.put("param", LocalTaskParam.generateJsonStr(localParam));
                _report_data.put("taskUuid", uuid);
                // Sent as an empty string.
                _report_data.put("invokeCode", "");
                _report_data.put("executeCode", taskExecuteResult.errorCode.getKeyStr());
                _report_data.put("executeTime", String.valueOf(taskExecuteTime));
                JSONObject localExecuteRet = new JSONObject();
                localExecuteRet.put("result", taskExecuteResult.errorCode.getKeyStr());
                _report_data.put("executeResult", localExecuteRet.toString());
                ReportBase.report("localTaskApiTapd", _report_data);
                ReportBase.getInstance().report2SelfServer("localTaskApiTapd", _report_data);
            } catch (Throwable throwable) {
                LogUtil.d(TAG, "report task execute result exception!");
            }
        }
    }
}
