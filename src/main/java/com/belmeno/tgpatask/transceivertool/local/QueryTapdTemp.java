/*
 * Runs a local task that asks a remote server for TAPD templates on a pooled background thread and
 * hands the outcome back to the game through a callback. exceuteLocalTask checks the request
 * parameters synchronously and returns an error code at once, then schedules the nested Runnable,
 * which does all network work. The Runnable builds a JSON payload and encrypts it with a fresh
 * random AES key, which is itself RSA-encrypted. It posts the payload and makes up to three
 * attempts, stopping at the first reply whose code matches success. Its fields carry the last
 * reply and the result between these steps, and the report to the game runs from a finally block,
 * optionally showing a toast.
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
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class QueryTapdTemp implements ILocalTask {

    @Override
    public int exceuteLocalTask(LocalTaskParam localTaskParam, String orderId, VmpCallback pipeCallback) {
        // A failed check returns its error code without scheduling anything, so pipeCallback is
        // never called in that case.
        int ret = checkParam(localTaskParam.param);
        if (ret != ErrorCode.SUCCESS.getKey()) {
            return ret;
        }

        String orderTaskUrl = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/query_tapd_template");

        AsyncTask asyncTask = new AsyncTask(orderTaskUrl, localTaskParam, orderId, pipeCallback);
        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        // SUCCESS here only means the task was queued; the real outcome reaches the game later
        // through pipeCallback.
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * 检查参数
     *
     * @param reqParam 执行任务需要的参数
     * @return 检查错误时，返回具体的错误码；所有检查无误时，返回ErrorCode.SUCCESS的errorCode
     */
    @Override
    public int checkParam(HashMap<String, String> reqParam) {
        // 检查初始化接口是否被调用
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e("TGPATask", "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        // testerName is the only required field, and only a missing or null value is rejected, so
        // an empty string passes.
        String key = "testerName";
        if (reqParam.get(key) == null) {
            LogUtil.e("TGPATask", "param field is not matched! ple check " + key + "!");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Holds the state of a single request; one instance is built per call and run once on a pool
     * thread.
     */
    private static class AsyncTask implements Runnable {
        private String urlPath;
        private LocalTaskParam localParam;
        private VmpCallback customPipeCallback;
        private long taskExecuteTime = 0;
        /**
         * Set by getTempsFromCos or by the catch in run, then read by the logging and the report
         * in the finally block.
         */
        private LocalTaskResult taskExecuteResult;
        private HashMap<String, String> paramEncrypt = new HashMap<>();
        private String uuid;
        /**
         * Last raw server reply, kept so that the report can parse its "data" field again after a
         * successful query.
         */
        private String responseData;

        public AsyncTask(String urlPath, LocalTaskParam localParam, String uuid, VmpCallback pipeCallback) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = pipeCallback;
        }

        @Override
        public void run() {
            long taskStartExecuteTime = System.currentTimeMillis();
            try {
                // 开始发送tapd参数到cos服务器
                taskExecuteResult = getTempsFromCos();
                // Only the success message is replaced; a FAILED result from the retry loop is
                // reported unchanged.
                if (taskExecuteResult.errorCode == ErrorCode.SUCCESS) {
                    LogUtil.d("TGPATask", "pass parameters to cos success!");
                    taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd template query task successfully!");
                }
            } catch (Exception e) {
                // Any exception from the query, such as a malformed reply, becomes
                // ERROR_TASK_FAIL_UNKNOWN with the exception text as the description.
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    // The measured time covers every attempt, including network timeouts.
                    taskExecuteTime = System.currentTimeMillis() - taskStartExecuteTime;
                    LogUtil.d("TGPATask", "execute task for tapd finished! code: " + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d("TGPATask", "execute task for tapd finished! total time: " + taskExecuteTime);
                    reportTaskExecuteResult2Game();
                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
                    e.printStackTrace();
                }
            }
        }

        private LocalTaskResult getTempsFromCos() throws JSONException {
            String response;
            // 刷新网络信息
            TransceiverManager.getInstance().refreshNetworkInfo();

            // 请求向cos要temp失败，则再重试2次
            for (int i = 0; i < 3; i++) {
                // Reset on each attempt so that an exception from tryGetCosInfo counts as a null
                // reply for that attempt.
                response = null;
                try {
                    response = tryGetCosInfo();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Overwritten on every attempt, so after three failures it holds the last
                // attempt's reply, which may be null.
                responseData = response;
                if (response != null) {
                    // A reply whose code is not success also leads to another attempt; three such
                    // replies end in FAILED.
                    if (parseResponse()) {
                        LogUtil.i("TGPATask", String.format("remote server response: %s", response));
                        return new LocalTaskResult(ErrorCode.SUCCESS, "Request cos succeed!");
                    } else {
                        LogUtil.d("TGPATask", String.format("remote server response: %s", response));
                    }
                } else {
                    LogUtil.d("TGPATask", "get tapd cos token response null! times:" + (i + 1));
                }
            }
            return new LocalTaskResult(ErrorCode.FAILED, "Request cos failed!");
        }

        private boolean parseResponse() {
            LogUtil.i("TGPATask", String.format("remote server response: %s", responseData));
            try {
                JSONObject resObj = new JSONObject(responseData);
                String resCode = resObj.getString("code");
                // A "code" that is not numeric makes parseInt throw NumberFormatException, which
                // is not caught here or in the retry loop and so reaches run's catch as
                // ERROR_TASK_FAIL_UNKNOWN.
                if (ErrorCode.SUCCESS.getKey() != Integer.parseInt(resCode)) {
                    return false;
                }
                return true;
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }
        }

        /**
         * 开始发送参数到cos服务器
         *
         * @return 服务器的响应数据，生成请求数据失败时返回null
         */
        private String tryGetCosInfo() throws Exception {
            JSONObject jsonParam = new JSONObject(localParam.param);
            JSONObject jsonParamJson = new JSONObject();
            // The inner object is stringified into userData's "param", so the server receives the
            // task parameters as a JSON string, not as a nested object.
            jsonParamJson.put("param", jsonParam);
            jsonParamJson.put("cmd", localParam.cmd);
            jsonParamJson.put("type", localParam.type);
            jsonParamJson.put("name", localParam.name);
            JSONObject userDataJson = new JSONObject();
            userDataJson.put("appid", AppUtil.getGamePackageName());
            userDataJson.put("param", jsonParamJson.toString());

            // A new 32-character key is made for every attempt, so each retry is encrypted under a
            // different key.
            String report_key = prepareReportKey();
            String encrypt_key = RSAUtil.encrypt(report_key, getPubKey());
            String params_data = AESUtil.encryptToBase64(userDataJson.toString(), report_key);

            // paramEncrypt is a field reused across attempts; each attempt overwrites both
            // entries.
            paramEncrypt.put("encrypted_key", encrypt_key);
            paramEncrypt.put("event_data", params_data);

            CustomPipeReq customPipeReq = new CustomPipeReq(paramEncrypt);
            String requestData = customPipeReq.generatePostParam();
            // Returning null here makes the caller treat the attempt like an empty reply and try
            // again.
            if (null == requestData) {
                final String errorDesc = "generate requestData failed";
                LogUtil.e("TGPATask", errorDesc);
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, errorDesc);
                return null;
            }

            /* 将数据上报给指定服务器 */
            LogUtil.i("TGPATask", String.format("request remote server Data: %s", requestData));

            HttpUtil httpUtil = new HttpUtil();
            // 设置请求和响应超时时间
            httpUtil.setmConnectTimeout(1 * 1000);
            httpUtil.setmReadTimeout(3 * 1000);
            return httpUtil.post(urlPath, requestData);
        }

        /**
         * Base64 public key used to RSA-encrypt the per-request AES key so that only the server
         * can recover it.
         */
        private static String getPubKey() {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }

        // 生成用于AES加密上报数据的随机密钥
        private static String prepareReportKey() {
            String strReportKey = "";
            SecureRandom rand = new SecureRandom();
            String chars = "0123456789abcdefghijklmnopqrstuvwxyz";
            StringBuilder sb = new StringBuilder();

            // Each character is drawn from 36 symbols, about 5.17 bits each, so 32 characters give
            // roughly 165 bits of randomness.
            int length = 32;
            for (int i = 0; i < length; i++) {
                char c = chars.charAt(rand.nextInt(chars.length()));
                sb.append(c);
            }
            strReportKey = sb.toString();
            return strReportKey;
        }

        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // run executes on a pool thread, and a Toast must be shown on the main thread, so the
            // message is posted to the main looper.
            Handler mainThread = new Handler(Looper.getMainLooper());
            mainThread.post(new Runnable() {
                @Override
                public void run() {
                    String tips = String.format(Locale.ENGLISH,
                            "tapd result: %d, desc: %s",
                            taskResult.errorCode.getKey(),
                            taskResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), tips, Toast.LENGTH_LONG).show();
                }
            });
        }

        /**
         * Builds {"localTaskApi":{data, code, msg, param, cmd}} and passes it as a string to the
         * game's callback.
         */
        private void reportTaskExecuteResult2Game() {
            try {
                // The toast is shown only when the control config allows it; the callback report
                // is sent either way.
                boolean bShow = TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable();
                if (bShow) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject localTaskResultObj = new JSONObject();
                JSONObject dataObj = new JSONObject();
                JSONObject jsonObj = new JSONObject();
                dataObj.put("result", taskExecuteResult.errorCode.getKeyStr());
                // 游戏TAPD任务，结果放到data里面上报
                jsonObj.put("data", dataObj);
                jsonObj.put("code", taskExecuteResult.errorCode.getKeyStr());
                jsonObj.put("msg", taskExecuteResult.errorDesc);
                // The param array is taken from the last server reply only when the query
                // succeeded; otherwise an empty array is reported so the game is still notified.
                if (taskExecuteResult.errorCode == ErrorCode.SUCCESS) {
                    // On success the reply's "data" must be a string holding a JSON array, for
                    // example "[...]"; if it is missing or malformed, the catch below stops the
                    // report.
                    JSONObject jsonResponses = new JSONObject(responseData);
                    jsonObj.put("param", new JSONArray(jsonResponses.getString("data")));
                } else {
                    jsonObj.put("param", new JSONArray());
                }
                jsonObj.put("cmd", localParam.cmd);
                localTaskResultObj.put("localTaskApi", jsonObj);
                Log.i("TGPATask", "reportTaskExecuteResult2Game jsonData:" + localTaskResultObj);
                // With no callback the result is only written to the log.
                if (customPipeCallback != null) {
                    customPipeCallback.notifySystemInfo(localTaskResultObj.toString());
                }
            } catch (Exception e) {
                // Any failure while building the report is logged, and the game receives no
                // notification.
                Log.e("TGPATask", "make report data for game exception!");
            }
        }
    }
}
