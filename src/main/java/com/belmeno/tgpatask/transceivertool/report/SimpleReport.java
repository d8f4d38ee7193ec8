/*
 * Sends one event as JSON to the task/report_data path on the configured host, retrying until the
 * server answers with code 0. reportDataRealTime drives the loop and calls
 * tryReportEncryptDataRealTime for each attempt. That method builds a fresh random 32-character
 * key, encrypts the key with RSAUtil and the event map with AESUtil, and wraps both in an envelope
 * with event name, time and version fields. All shared state is constants; each attempt creates
 * its own HttpUtil and date formatter.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.SystemClock;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.util.AESUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.RSAUtil;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SimpleReport {

    private static final String TAG = "TGPATask";

    /**
     * Blocks the calling thread: retryTimes is incremented before the check, so the loop makes up
     * to 11 attempts with 10 sleeps of 5000 ms between them.
     */
    public static void reportDataRealTime(String eventName, Map<String, String> eventData) {
        int retryTimes = 0;

        while (true) {
            retryTimes++;
            Log.w(TAG, "simple report try times: " + retryTimes);
            boolean result = tryReportEncryptDataRealTime(eventName, eventData);

            // With MaxRetryTimes at 10, the loop stops after the first success or after the 11th
            // failure.
            if (result || retryTimes > MaxRetryTimes) {
                Log.i(TAG, "simple report over. try total times: " + retryTimes + " , result: " + result);
                break;
            }
            SystemClock.sleep(RetryInterval);
        }
    }

    private static boolean tryReportDataRealTime(String eventName, Map<String, String> eventData) {
        try {
            LogUtil.d(TAG, "event_name: " + eventName + " , event_data: " + eventData);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            JSONObject eventDataObject = new JSONObject(eventData);

            JSONObject eventObject = new JSONObject();
            eventObject.put("event_name", eventName);
            eventObject.put("event_data", eventDataObject);
            eventObject.put("event_time", sdf.format(new Date()));
            eventObject.put("sdk_type", "task");
            eventObject.put("sdk_tag", "Android");
            eventObject.put("version_name", "1.3.5.4");
            eventObject.put("version_code", String.valueOf(135));
            String eventJsonData = eventObject.toString();

            String urlStr = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),
                    APIPath);
            LogUtil.d(TAG, "simple report url: " + urlStr + " , event json data: " + eventJsonData);

            String resultData = new HttpUtil().post(urlStr, eventJsonData);
            LogUtil.i(TAG, "simple report over. response data: " + resultData);

            JSONObject resultObject = new JSONObject(resultData);
            if (resultObject.has("code") && resultObject.getInt("code") == 0) {
                Log.i(TAG, "simple report success.");
                return true;
            } else {
                Log.w(TAG, "simple report failed.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "simple report report data exception, ple check!");
        }
        return false;
    }

    /**
     * 生成随机的AES密钥
     */
    private static String prepareReportKey() {
        // Each of the 32 characters is drawn independently from a 36-character alphabet, which
        // gives about 165 bits of randomness; IndexRange must equal the length of IndexRanges so
        // that every index maps to a character.
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < ReportKeyLength; i++) {
            int number = random.nextInt(IndexRange);
            char ch = IndexRanges.charAt(number);
            sb.append(ch);
        }
        return sb.toString();
    }

    private static boolean tryReportEncryptDataRealTime(String eventName, Map<String, String> eventData) {
        try {
            LogUtil.d(TAG, "event_name: " + eventName + " , event_data: " + eventData);

            SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
            JSONObject eventDataObject = new JSONObject(eventData);
            // A new key is made for every attempt, so retries never reuse one.
            String key = prepareReportKey();

            //AES密钥用RSA公钥加密, 事件数据用AES加密
            String encryptedKey = RSAUtil.encrypt(key, getPubKey());
            String encryptedData = AESUtil.encryptToBase64(eventDataObject.toString(), key);

            JSONObject eventObject = new JSONObject();
            eventObject.put("event_name", eventName);
            eventObject.put("encrypted_key", encryptedKey);
            eventObject.put("event_data", encryptedData);
            eventObject.put("event_time", sdf.format(new Date()));
            eventObject.put("sdk_type", "task");
            eventObject.put("sdk_tag", "Android");
            eventObject.put("version_name", "1.3.5.4");
            // The version fields mirror sdkVersion in ReportBase, and 135 is the same version's
            // digits, so both need to change together.
            eventObject.put("version_code", String.valueOf(135));
            String eventJsonData = eventObject.toString();

            String urlStr = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(),
                    APIPath);
            LogUtil.d(TAG, "simple report url: " + urlStr + " , event json data: " + eventJsonData);

            String resultData = new HttpUtil().post(urlStr, eventJsonData);
            LogUtil.i(TAG, "simple report over. response data: " + resultData);

            JSONObject resultObject = new JSONObject(resultData);
            // Only a JSON response with an integer code of 0 counts as success; a missing or
            // different code returns false and triggers a retry.
            if (resultObject.has("code") && resultObject.getInt("code") == 0) {
                Log.i(TAG, "simple report success.");
                return true;
            } else {
                Log.w(TAG, "simple report failed.");
                return false;
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e(TAG, "simple report report data exception, ple check!");
        }
        return false;
    }


    private static String getPubKey() {
        return "MIGfMA0GCSqGSIb3DQEBAQUAA4GNADCBiQKBgQDyN9OexXciliWw+i91RbTh/OWL1Jp4p842R+h8eTJfp/3f78sKbggAJv3pcuQRmsOj5f+8MqvlCuCrykySN/S4ugKiSEHveZS7oGAsRSLW9aPpYNe9xcfCB7CegJJop9VOq6mbLSDBlF0maHCS0eszDFTY5joKnVycZ7gW0KDryQIDAQAB";
    }

    private final static String APIPath = "task/report_data";
    /**
     * Retry limit: reportDataRealTime stops only after retryTimes exceeds this value.
     */
    private final static int MaxRetryTimes = 10;
    /**
     * Pause between attempts, in milliseconds.
     */
    private final static long RetryInterval = 5 * 1000;

    private final static int ReportKeyLength = 32;
    private final static int IndexRange = 36;
    private final static String IndexRanges = "0123456789abcdefghijklmnopqrstuvwxyz";

}
