package com.belmeno.tgpatask.transceivertool.local;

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

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 向后台获取COS凭证后，压缩本地文件并上传到COS
 */
public class UploadFile implements ILocalTask {
    static class TaskConfig {
        int code ;
        String message;
        HashMap<String, String> data;
        TaskConfig(){
            code = -1;
            message = "";
            data = new HashMap<>();
        }
        boolean parseJson(JSONObject config) {
            try{
                code = config.getInt("code");
                message = config.getString("errmsg");
                JSONObject jsonData = config.getJSONObject("data");
                Iterator<String> keys = jsonData.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    if(!jsonData.isNull(key)) {
                        data.put(key, jsonData.getString(key));
                    }
                }
            }catch (JSONException ex) {
                LogUtil.e("TGPATask", ex.toString());
                return false;
            }
            return true;
        }
    }

    @Override
    public int exceuteLocalTask(LocalTaskParam rawData, String taskUUID, VmpCallback customPipeCallback) {
        int retCode = this.checkParam(rawData.param);
        if(retCode != ErrorCode.SUCCESS.getKey()) {
            return retCode;
        }

        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/getfiletoken");
        AsyncTask asyncTask = new AsyncTask(urlPath, rawData, taskUUID, customPipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> taskParam) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        if (taskParam.get("filename") == null
                || taskParam.get("filename").length() < 2) {
            LogUtil.e("TGPATask", "no filename");
            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }

        String canonicalPath;
        try {
            canonicalPath = new File(taskParam.get("filename")).getCanonicalPath();
        } catch (IOException ex) {
            LogUtil.e("TGPATask", "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }

        // Private means inside a directory named exactly after this package.
        if (!FileUtil.isInDirNamed(canonicalPath, TransceiverManager.getInstance().getAppContext().getPackageName())) {
            LogUtil.e("TGPATask", "can not upload other app data");
            return ErrorCode.ERROR_PRIVATE_FILE.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    private static class AsyncTask implements Runnable{
        private String cosUrl;
        private String cosAccessCode;
        private int resCode;
        private String urlPath;
        private LocalTaskParam rawData;
        private VmpCallback customPipeCallback;
        private String uuid;
        AsyncTask(String urlPath, LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback){
            this.resCode = ErrorCode.SUCCESS.getKey();
            this.urlPath = urlPath;
            this.rawData = rawData;
            this.uuid = uuid;
            this.customPipeCallback = customPipeCallback;
        }
        @Override
        public void run() {
            JSONObject systemInfo = new JSONObject();
            JSONObject res = new JSONObject();
            JSONObject data = new JSONObject();
            long start = System.currentTimeMillis();
            String filePath = rawData.param.get("filename");

            try {
                if(!FileUtil.checkFileExsits(filePath)){
                    String message = "src file is not existed";
                    LogUtil.e("TGPATask", message);
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                HashMap<String , String> newParam = new HashMap<>(rawData.param);
                long fileSize = FileUtil.getFileSize(filePath);
                newParam.put("filesize", String.valueOf(fileSize));
                String md5 = CosSigUtil.getFileMD5(filePath);
                newParam.put("md5", md5);

                TransceiverManager.getInstance().refreshNetworkInfo();
                CustomPipeReq requestData = new CustomPipeReq(newParam);

                String postData =  requestData.generatePostParam();
                if(postData == null) {
                    String message = "generate requestData failed";
                    LogUtil.e("TGPATask",message);
                    resCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                LogUtil.i("TGPATask", String.format("request remote server Data:%s",postData));
                HttpUtil httpUtil = new HttpUtil();
                httpUtil.setmConnectTimeout(1000);
                httpUtil.setmReadTimeout(3000);
                String response = httpUtil.post(urlPath, postData);

                if(response == null) {
                    String message = "no response from remote svr";
                    LogUtil.e("TGPATask", "remote server response:null");
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                // the response carries the COS auth codes, so only its length is logged
                LogUtil.i("TGPATask", String.format("remote server response length:%d",response.length()));
                if(!parseResp(response)) {
                    String message = "invalid response";
                    LogUtil.e("TGPATask","remote server invalid response");
                    resCode = ErrorCode.ERROR_HTTP_RESP_INVALID.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }
                //在外部文件目录下压缩文件，再上传到COS
                String zipDir = String.format("%s/%s",
                        FileUtil.getExFileDir(TransceiverManager.getInstance().getAppContext()),
                        "ENQSDK/upload");
                if(!FileUtil.createDirs(zipDir)) {
                    String message = "create dir failed";
                    LogUtil.e("TGPATask",message);
                    resCode = ErrorCode.ERROR_SYSTEM_NO_FILE.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }
                String zipFile = String.format("%s/uploadFile_%s.zip", zipDir,uuid);
                if(FileUtil.checkFileExsits(zipFile)){
                    String message = "create dir failed";
                    LogUtil.e("TGPATask","zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }

                if(!FileUtil.compress(filePath, zipFile)) {
                    String message = "create dir failed";
                    LogUtil.e("TGPATask","zipfile has been existed");
                    resCode = ErrorCode.ERROR_SYSTEM_IO.getKey();
                    try {
                        data.put("result", String.valueOf(resCode));
                        res.put("code", resCode);
                        res.put("msg", message);
                        res.put("param", LocalTaskParam.generateJsonStr(rawData));
                        res.put("data", data);
                        res.put("cmd", rawData.cmd);

                        systemInfo.put("localTaskApi", res);
                        if(customPipeCallback != null) {
                            customPipeCallback.notifySystemInfo(systemInfo.toString());
                        }
                        long executeTime = System.currentTimeMillis() - start;
                        //上报结果
                        HashMap<String, String> rpRes = new HashMap<>();
                        rpRes.put("type", rawData.type);
                        rpRes.put("cmd", rawData.cmd);
                        rpRes.put("name", rawData.name);
                        rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                        rpRes.put("taskUuid", uuid);
                        rpRes.put("invokeCode", "");
                        rpRes.put("executeCode", String.valueOf(resCode));
                        rpRes.put("executeTime", String.valueOf(executeTime));
                        rpRes.put("executeResult", data.toString());
                        ReportBase.report("localTaskApi", rpRes);
                    }catch (Exception ex) {
                        LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                        ex.printStackTrace();
                    }
                    return;
                }
                httpUtil = new HttpUtil();
                httpUtil.setmReadTimeout(3000);
                httpUtil.setmConnectTimeout(3000);
                int res2 = httpUtil.putFile(cosUrl, cosAccessCode, zipFile);
                FileUtil.deleteFile(zipFile);
                String errorInfo = "";
                if(res2 == 0) {
                    errorInfo = "cosServer resp is null";
                    LogUtil.d("TGPATask",errorInfo);
                    resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                }else if(res2 == 200) {
                        errorInfo = "";
                        LogUtil.d("TGPATask","uplod file to cos, ok");
                } else {
                        errorInfo = "cosServer response: auth fail";
                        LogUtil.e("TGPATask",errorInfo);
                        resCode = ErrorCode.ERROR_AUTH_COS.getKey();
                }
                try {
                    data.put("result", String.valueOf(resCode));
                    res.put("code", resCode);
                    res.put("msg", errorInfo);
                    res.put("param", LocalTaskParam.generateJsonStr(rawData));
                    res.put("data", data);
                    res.put("cmd", rawData.cmd);

                    systemInfo.put("localTaskApi", res);
                    if(customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }
                    long executeTime = System.currentTimeMillis() - start;
                    //上报结果
                    HashMap<String, String> rpRes = new HashMap<>();
                    rpRes.put("type", rawData.type);
                    rpRes.put("cmd", rawData.cmd);
                    rpRes.put("name", rawData.name);
                    rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                    rpRes.put("taskUuid", uuid);
                    rpRes.put("invokeCode", "");
                    rpRes.put("executeCode", String.valueOf(resCode));
                    rpRes.put("executeTime", String.valueOf(executeTime));
                    rpRes.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", rpRes);
                }catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            }catch (Exception e) {
                String message = e.toString();
                LogUtil.e("TGPATask",String.format("Exception:%s", e.toString()));
                resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
                try {
                    data.put("result", String.valueOf(resCode));
                    res.put("code", resCode);
                    res.put("msg", message);
                    res.put("param", LocalTaskParam.generateJsonStr(rawData));
                    res.put("data", data);
                    res.put("cmd", rawData.cmd);

                    systemInfo.put("localTaskApi", res);
                    if(customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }
                    long executeTime = System.currentTimeMillis() - start;
                    //上报结果
                    HashMap<String, String> rpRes = new HashMap<>();
                    rpRes.put("type", rawData.type);
                    rpRes.put("cmd", rawData.cmd);
                    rpRes.put("name", rawData.name);
                    rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                    rpRes.put("taskUuid", uuid);
                    rpRes.put("invokeCode", "");
                    rpRes.put("executeCode", String.valueOf(resCode));
                    rpRes.put("executeTime", String.valueOf(executeTime));
                    rpRes.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", rpRes);
                }catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
            }catch (Error e) {
                //上报当前结果后继续抛出
                try {
                    data.put("result", String.valueOf(resCode));
                    res.put("code", resCode);
                    res.put("msg", "");
                    res.put("param", LocalTaskParam.generateJsonStr(rawData));
                    res.put("data", data);
                    res.put("cmd", rawData.cmd);

                    systemInfo.put("localTaskApi", res);
                    if(customPipeCallback != null) {
                        customPipeCallback.notifySystemInfo(systemInfo.toString());
                    }
                    long executeTime = System.currentTimeMillis() - start;
                    //上报结果
                    HashMap<String, String> rpRes = new HashMap<>();
                    rpRes.put("type", rawData.type);
                    rpRes.put("cmd", rawData.cmd);
                    rpRes.put("name", rawData.name);
                    rpRes.put("param", LocalTaskParam.generateJsonStr(rawData));
                    rpRes.put("taskUuid", uuid);
                    rpRes.put("invokeCode", "");
                    rpRes.put("executeCode", String.valueOf(resCode));
                    rpRes.put("executeTime", String.valueOf(executeTime));
                    rpRes.put("executeResult", data.toString());
                    ReportBase.report("localTaskApi", rpRes);
                }catch (Exception ex) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", ex.toString()));
                    ex.printStackTrace();
                }
                throw e;
            }
        }

        private boolean parseResp(String response){
            if(response == null) {
                return false;
            }
            try {
                JSONObject responseData = new JSONObject(response);
                UploadFile.TaskConfig taskConfig = new UploadFile.TaskConfig();
                if(!taskConfig.parseJson(responseData)) {
                    return false;
                }

                if(taskConfig.code != 0){
                    return false;
                }

                cosAccessCode = taskConfig.data.get("authCodes");
                cosUrl = taskConfig.data.get("cosHost");
                if(cosAccessCode == null || cosAccessCode.length() < 2){
                    return false;
                }
                if(cosUrl== null || cosUrl.length() < 2){
                    return false;
                }
                cosUrl = String.format("https://%s", cosUrl);
            }catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
    }
}
