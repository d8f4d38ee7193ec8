/*
 * Sends a tapd option query to the configured host and returns the server's answer to the game
 * through a callback. exceuteLocalTask checks initialization, builds the endpoint URL and queues
 * an AsyncTask on the cached thread pool, returning before any network work. The task serializes
 * the local task parameters and encrypts them with a fresh random AES key, encrypting that key
 * with the embedded RSA public key. It posts the request with up to three attempts. In its finally
 * block it logs the result, optionally shows a toast on the main thread and passes a JSON summary
 * to the callback.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.TextUtils;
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
import java.util.Random;

import org.json.JSONObject;

public class QueryTapdOption implements ILocalTask {
    private static final String TAG = "TGPATask";

    @Override
    public int exceuteLocalTask(LocalTaskParam param, String uuid,final VmpCallback taskCallback) {
        // checkParam does not inspect the map; it only rejects calls made before the app context
        // is set.
        int checkRet = checkParam(param.param);
        if (checkRet != ErrorCode.SUCCESS.getKey()) {
            return checkRet;
        }

        //实例化AsyncTask对象
        String urlPath = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "task/query_tapd_option");
        AsyncTask asyncTask = new AsyncTask(urlPath, param, uuid, taskCallback);

        //异步线程去执行

        ThreadPoolManager.getInstance().executeTaskByCachedExecutor(asyncTask);
        // SUCCESS here means only that the task was queued; the real outcome reaches the caller
        // through taskCallback.
        return ErrorCode.SUCCESS.getKey();
    }

    @Override
    public int checkParam(HashMap<String, String> param) {
        if (TransceiverManager.getInstance().getAppContext() == null) {
            LogUtil.e(TAG, "please init first");
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * State for one query; fields are written during run and read by the report step, all on the
     * pool thread.
     */
    private static class AsyncTask implements Runnable {

        private String urlPath;
        private LocalTaskParam localParam;
        private String uuid;
        private VmpCallback customPipeCallback;

        private long taskExecuteTime = 0;
        /**
         * Stays null unless the server answers with code 0; the report uses this to choose what to
         * send as data.
         */
        private String responseData;
        private LocalTaskResult taskExecuteResult;
        /**
         * Holds encrypted_key and event_data; each attempt overwrites both entries with a newly
         * encrypted request.
         */
        private HashMap<String, String> paramEncrypt = new HashMap<>();
		
        public AsyncTask(String urlPath, LocalTaskParam localParam, String uuid, VmpCallback taskCallback) {
            this.urlPath = urlPath;
            this.localParam = localParam;
            this.uuid = uuid;
            this.customPipeCallback = taskCallback;
        }

        @Override
        public void run() {
            long timeBegin = System.currentTimeMillis();
            //generate encryptData for custom pipe query tpad option
            try {
                //最多请求3次，服务端返回错误码时不再重试
                boolean getDataResult = false;
                ErrorCode taskFailErrorCode = ErrorCode.FAILED;
                // Attempts after the first wait one second. An empty body sets HTTP_TIMEOUT and a
                // body without "code" sets RESP_INVALID, and both retry. A nonzero code sets
                // RESP_ERROR and stops, while code 0 stores "data" and stops. An exception such as
                // bad JSON or a missing "data" keeps the previous error code and retries. For
                // example, empty, then exception, then exception ends with ERROR_HTTP_TIMEOUT.
                for (int idx = 0 ; idx < 3; idx++) {
                    if (idx != 0) SystemClock.sleep(1000);
                    try {
                        String data = getDataFromServer();
                        if (TextUtils.isEmpty(data)) {
                            LogUtil.d(TAG, "remote server get response null!");
                            taskFailErrorCode = ErrorCode.ERROR_HTTP_TIMEOUT;
                            continue;
                        }
                        JSONObject respJson = new JSONObject(data);
                        if (!respJson.has("code")) {
                            LogUtil.d(TAG, String.format("remote server get error, count: %d , response: %s", idx + 1, data));
                            taskFailErrorCode = ErrorCode.ERROR_HTTP_RESP_INVALID;
                        } else if (respJson.getInt("code") != 0) {
                            LogUtil.d(TAG, String.format("remote server get success, but server error, count: %d , response: %s", idx + 1, data));
                            taskFailErrorCode = ErrorCode.ERROR_HTTP_RESP_ERROR;
                            break;
                        } else {
                            LogUtil.d(TAG, String.format("remote server get success, count: %d ,response: %s", idx + 1, data));
                            responseData = respJson.getString("data");
                            taskFailErrorCode = ErrorCode.SUCCESS;
                            getDataResult = true;
                            break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        LogUtil.d(TAG, String.format("remote server get exception, count: %d", idx + 1));
                    }
                }

                // Any failure result here replaces a result set inside getDataFromServer, so only
                // the last recorded error code is reported.
                if (getDataResult) {
                    taskExecuteResult = new LocalTaskResult(ErrorCode.SUCCESS, "execute tapd option query task successfully!");
                } else {
                    taskExecuteResult = new LocalTaskResult(taskFailErrorCode, "remote server get tapd option failed!");
                }
            } catch (Exception e) {
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_TASK_FAIL_UNKNOWN, e.toString());
            } finally {
                try {
                    // The finally block makes sure the callback is attempted even when the query
                    // loop throws.
                    taskExecuteTime = System.currentTimeMillis() - timeBegin;
                    LogUtil.d(TAG, "execute task for tapd option finished! code: " + taskExecuteResult.errorCode.getKeyStr() + " , desc: " + taskExecuteResult.errorDesc);
                    LogUtil.d(TAG, "execute task for tapd option finished! total time: " + taskExecuteTime);
                    reportTaskExecuteResult2Game();
                } catch (Exception e) {
                    LogUtil.e(TAG, String.format("Exception:%s",e.toString()));
                    e.printStackTrace();
                }
            }
        }

        private String getDataFromServer() throws Exception {
            // Request nesting: cmd, type, name and the param map form an inner object. That object
            // is serialized to a string under "param", next to appid (the game package name), and
            // the whole outer JSON is then AES-encrypted.
            JSONObject jsonParam = new JSONObject(localParam.param);

            JSONObject object = new JSONObject();
            object.put("param", jsonParam);
            object.put("cmd", localParam.cmd);
            object.put("type", localParam.type);
            object.put("name", localParam.name);

            JSONObject reqParam = new JSONObject();
            String aid = AppUtil.getGamePackageName();
            reqParam.put("appid", aid);
            reqParam.put("param", object.toString());

            // A new key is made on every attempt, so each retry sends a different encrypted_key
            // and event_data.
            String aesKey = prepareReportKey();
            //rsa
            String rsaVal = RSAUtil.encrypt(aesKey, getPubKey());
            //aes
            String encrytedVal = AESUtil.encryptToBase64(reqParam.toString(), aesKey);

            paramEncrypt.put("encrypted_key", rsaVal);
            paramEncrypt.put("event_data", encrytedVal);

            CustomPipeReq customPipeReq = new CustomPipeReq(paramEncrypt);
            String requestData = customPipeReq.generatePostParam();
            // A null body makes this return null, which the retry loop treats as an empty
            // response.
            if (requestData == null) {
                LogUtil.e(TAG, "generate requestData failed");
                taskExecuteResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_REQ_INVALID, "generate requestData failed");
                return null;
            }
            LogUtil.i(TAG, String.format("request remote server Data: %s", requestData));
            HttpUtil httpUtil = new HttpUtil();
            // One second to connect and three to read per attempt.
            httpUtil.setmConnectTimeout(1000);
            httpUtil.setmReadTimeout(3000);

            return httpUtil.post(this.urlPath, requestData);
        }

        /**
         * Builds a 32-character string from a 36-symbol alphabet using SecureRandom; this string
         * is the AES key handed to AESUtil and the plaintext wrapped by RSA.
         */
        private static String prepareReportKey() {
            String symbols = "0123456789abcdefghijklmnopqrstuvwxyz";
            Random random = new SecureRandom();
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < 32; i++) {
                buf.append(symbols.charAt(random.nextInt(symbols.length())));
            }

            return buf.toString();
        }

        private void showTaskExecuteResultByToast(final LocalTaskResult taskResult) {
            // Toasts must be shown from the main thread, so the display is posted to the main
            // looper from the pool thread.
            Handler handler = new Handler(Looper.getMainLooper());
            handler.post(new Runnable() {
                @Override
                public void run() {
                    String showText = String.format(Locale.ENGLISH, "tapd result: %d, desc: %s", taskResult.errorCode.getKey(), taskResult.errorDesc);
                    Toast.makeText(TransceiverManager.getInstance().getAppContext(), showText, Toast.LENGTH_LONG).show();
                }
            });
        }

        private void reportTaskExecuteResult2Game() {
            try {
				
                // The toast is shown only when the control config enables local task toasts; the
                // callback below is sent either way.
                if (TransceiverManager.getInstance().getControlConfig().getLocalTaskShowToastAvailable()) {
                    showTaskExecuteResultByToast(taskExecuteResult);
                }

                JSONObject resultJson = new JSONObject();
                JSONObject valueJson = new JSONObject();
                // data is the server's parsed "data" object when present, otherwise {"result":
                // error code}. If responseData is not a JSON object, this throws and the callback
                // is skipped through the catch below.
                valueJson.put("data", responseData == null ? new JSONObject().put("result", taskExecuteResult.errorCode.getKeyStr()) : new JSONObject(responseData));
                valueJson.put("code", taskExecuteResult.errorCode.getKeyStr());
                valueJson.put("msg", taskExecuteResult.errorDesc);
                // param is the serialized local task parameters, so the game can match the result
                // to its request.
                valueJson.put("param", LocalTaskParam.generateJsonStr(localParam));
                valueJson.put("cmd", localParam.cmd);
                resultJson.put("localTaskApi", valueJson);
                Log.i(TAG, "reportTaskExecuteResult2Game jsonData: " + resultJson);
                if (this.customPipeCallback != null)
                    this.customPipeCallback.notifySystemInfo(resultJson.toString());
				
            } catch (Exception e) {
                    Log.e(TAG, String.format("make report data for game exception! Exception: %s", e.toString()));
            }
        }

        /**
         * Returns the embedded RSA public key string used to encrypt the per-request AES key.
         */
        private static String getPubKey() {
            return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
        }
		
    }
}
