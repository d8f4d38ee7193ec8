/*
 * Uploads performance data and files over HTTP POST and fetches server strategy, all through one
 * instance created by initOnce. The constructor picks the base URL (SetUploadURL override, else
 * manifest meta-data, else the built-in default), and each static entry point appends an endpoint
 * path to it. request drives attempts and redirects around executePost and readResponse.
 * reportNetWork then parses the reply in GetServerInfo, which feeds the upload list, trace-route
 * rules, server time sync and the token manager. The upload list and token map are guarded by
 * static lock objects, while responseTime is written by request and read by the GetServerInfo call
 * that follows it.
 */
package com.tencent.gcloud.gpm.reporter;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.SystemClock;
import android.util.JsonReader;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.standalonecc.CCFetcher;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Tools;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RequestImp {
    /**
     * The value "NA" makes the constructor skip standalone setup; the constructor replaces this
     * initial value, and only a manifest entry or SetUploadURL can set "NA" again.
     */
    private String url = "NA";

    private String mAppid = "";
    private String mOpenId = "";
    private DeviceInfoHelper mDeviceInfo = null;
    private Context mContext = null;

    private static RequestImp instance = null;
    /**
     * Wall-clock millis of the last HTTP 200 reply, reset to 0 at the start of each request;
     * GetServerInfo passes it with the server's flushTime to the native time sync.
     */
    private long responseTime = 0;

    public static final String FILE_NAME_PREFIX = "fileName_";
    public static final String RECORD_ID_PREFIX = "recordId_";
    public static final String TRACE_ROUTE_TARGET_PREFIX = "tr_task_target_";
    public static final String TRACE_ROUTE_SCENE_PREFIX = "tr_task_scene_";
    public static final String TRACE_ROUTE_COUNTER_PREFIX = "tr_task_counter_";

    private static final String PRE_PREFIX = "pre-";

    /**
     * Returns false for keys that GetServerInfo treats as file-upload or trace-route entries
     * rather than strategy values; the "tr_task_" check covers all three trace-route prefixes.
     * Example: "recordId_7" gives false, "interval" gives true.
     */
    public static boolean IsCloudControlFiled(String key) {
        if (key.startsWith(FILE_NAME_PREFIX)) {
            return false;
        } else if (key.startsWith(RECORD_ID_PREFIX)) {
            return false;
        } else if (key.startsWith("tr_task_")) {
            return false;
        }
        return true;
    }

    /**
     * First value of each header from the last HTTP 200 reply, or null if that reply had no
     * headers; set by request.
     */
    public Map<String, String> responseHeaders = null;

    private static String url_by_api_ = "";
    /**
     * Only the constructor reads this, so it must be called before initOnce to take effect; an
     * empty string means no override.
     */
    public static void SetUploadURL(final String url) {
        url_by_api_ = url;
    }

    private static Object mUploadFileListLockObject = new Object();
    /**
     * Flat list of pairs, record id then file name, appended by GetServerInfo and copied out by
     * GetUploadFileName under mUploadFileListLockObject.
     */
    private ArrayList<String> mUploadFileList = new ArrayList<String>();

    private static Object cosInfoHashMapLockObject = new Object();
    /**
     * Entries from the reply's cosInfo object; they accumulate across replies, and the whole map
     * is handed to the token manager under cosInfoHashMapLockObject.
     */
    private Map<String, String> cosInfoHashMap = new HashMap<String, String>();

    private RequestImp(Context context, String appid, String openid, DeviceInfoHelper info) {

        mContext = context;

        // Built-in base URL, kept unless the manifest or SetUploadURL supplies another.
        url = Tools.decodeToString("aHR0cHM6Ly9hbmRyb2lkLnBlcmZzaWdodC5xcS5jb20="); //Default report url

        mAppid = appid;
        mOpenId = openid;
        mDeviceInfo = info;

        if(url_by_api_.equals("")) {
            PackageManager pManager = mContext.getPackageManager();
            if (pManager != null) {
                try {
                    ApplicationInfo appInfo = pManager.getApplicationInfo(mContext.getPackageName(),
                            PackageManager.GET_META_DATA);
                    // A manifest without any meta-data has no metaData bundle; the default stays.
                    if (appInfo.metaData != null) {
                        // getString returns the current default when the key is absent, so the
                        // manifest value only wins when present.
                        url = appInfo.metaData.getString("PERFSIGHT.REPORT_URL", url);
                    }

                    GPMLogger.d("getManifestTargetURL: " + url);

                    if(url.endsWith("/apmApi/android/perf")) {
                        url = url.substring(0, url.length() - 20);
                    }
                } catch (PackageManager.NameNotFoundException e) {
                    GPMLogger.d("getManifestTargetURL " + e.getMessage());
                }
            }
        } else {
            url = url_by_api_;
        }

        if(!url.equals("NA")) {
            //Report, cloud control and file upload use standalone mode
            GPMNativeHelper.enableStandaloneReport();

            //Magic method, use prepub for test
            if(FileUtil.CheckDebugFile("__apm_cc_pre")) {
                int index = url.indexOf("://") + 3;
                url = url.substring(0,index) + PRE_PREFIX + url.substring(index);
                GPMLogger.e("Use prepub test:" + url);
            }
        }
    }

    /**
     * Creates the instance on the first call only; later calls ignore their arguments. The static
     * report methods do nothing until this has run.
     */
    public static void initOnce(Context context, String appid, String openid, DeviceInfoHelper info) {
        if (instance == null) {
            instance = new RequestImp(context, appid, openid, info);
        }
    }

    public static boolean reportByPerfSight() {
        if (instance != null) {
            // A single attempt with no wait; the report file is deleted afterwards by report.
            return instance.report("perfsight_report", "/apmApi/android/perf", 1, 0);
        }
        return false;
    }

    public static boolean uploadFileByPerfSight() {
        if (instance != null) {
            // Up to 5 attempts, waiting 1 second before each retry.
            return instance.report("perfsight_file_report", "/apmApi/android/file", 5, 1);
        }
        return false;
    }

    public static void reportNetWorkByPerfSight(boolean skipDumpCC) {
        if (instance != null) {
            instance.reportNetWork(skipDumpCC);
        }
    }

    /**
     * Returns a copy of the record id and file name pairs, or an empty array when nothing was
     * queued or initOnce has not run.
     */
    public static String[] GetUploadFileName() {
        synchronized (mUploadFileListLockObject) {
            if (instance != null && !instance.mUploadFileList.isEmpty()) {
                String[] fileList = new String[instance.mUploadFileList.size()];
                instance.mUploadFileList.toArray(fileList);
                return fileList;
            }
        }
        return new String[0];
    }

    /**
     * 发送调用端统计信息
     */
    public boolean report(String reportFile, String ext, int retryTimes, int retryPeriod) {
        // Returns false without any request when there is no context, or when the named
        // app-private file is missing or empty.
        if (mContext == null) {
            return false;
        }

        if (!FileUtil.checkFileExists(mContext, reportFile)) {
            return false;
        }

        File file = mContext.getFileStreamPath(reportFile);
        if (file.length() == 0) {
            return false;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("platformId", "0");
        headerMap.put("appId", mAppid);
        headerMap.put("userId", mOpenId);
        headerMap.put("model", mDeviceInfo.mModel);
        headerMap.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));
        headerMap.put("deviceId", SessionState.getInstance().getUniversalSessionId());
        headerMap.put(
                "appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion
        );
        headerMap.put("bundleId", mDeviceInfo.mBundleId);
        // Same header set as reportNetWork; executePost URL-encodes each value.
        headerMap.put("sdkVersion", Integer.toString(833));

        byte[] res = this.request(url + ext, file, headerMap, retryTimes, retryPeriod);

        // The file is removed after the attempt, whether or not it succeeded; the result only says
        // whether a reply body was read.
        file.delete();
        return res != null;
    }

    /**
     * This parses the networking reply. Parsing continues after "flushTime", so the top-level keys
     * may arrive in any order.
     */
    private void GetServerInfo(byte[] content) {
        // Stays 0 if the reply has no flushTime, and is still passed to the time sync.
        long serverTime = 0;
        // Per-prefix maps keyed by the text after the prefix; entries in different maps that share
        // that suffix belong to the same item.
        HashMap<String, String> recordMap = new HashMap<String, String>();
        HashMap<String, String> fileNameMap = new HashMap<String, String>();

        HashMap<String, String> traceUrlMap = new HashMap<String, String>();
        HashMap<String, String> traceSceneMap = new HashMap<String, String>();
        HashMap<String, String> traceTaskIdMap = new HashMap<String, String>();

        ByteArrayInputStream is = new ByteArrayInputStream(content);
        JsonReader reader = null;
        try {
            reader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            reader.beginObject();

            while (reader.hasNext()) {
                String parseKey = reader.nextName();
                if (parseKey.equals("flushTime")) {
                    serverTime = reader.nextLong();
                    continue;
                } else if (parseKey.equals("strategyMap")) {
                    reader.beginObject();
                    while (reader.hasNext()) {

                        String key = reader.nextName();
                        // Every strategyMap value is read as a string.
                        String value = reader.nextString();
                        // Keys with nothing after the prefix, or with empty values, are dropped,
                        // and keys with no known prefix are ignored. Example: "fileName_a":"x.log"
                        // stores a -> x.log in fileNameMap.
                        if (key.startsWith(FILE_NAME_PREFIX) && key.length() > FILE_NAME_PREFIX.length()
                                && !value.isEmpty()) {
                            String field = key.substring(FILE_NAME_PREFIX.length());
                            fileNameMap.put(field, value);
                        } else if (key.startsWith(RECORD_ID_PREFIX) && key.length() > RECORD_ID_PREFIX.length()
                                && !value.isEmpty()) {
                            String field = key.substring(RECORD_ID_PREFIX.length());
                            recordMap.put(field, value);
                        } else if (key.startsWith(TRACE_ROUTE_TARGET_PREFIX) && key.length() > TRACE_ROUTE_TARGET_PREFIX.length()
                            && !value.isEmpty()) {
                            String field = key.substring(TRACE_ROUTE_TARGET_PREFIX.length());
                            traceUrlMap.put(field, value);
                        } else if (key.startsWith(TRACE_ROUTE_SCENE_PREFIX) && key.length() > TRACE_ROUTE_SCENE_PREFIX.length()
                                && !value.isEmpty()) {
                            String field = key.substring(TRACE_ROUTE_SCENE_PREFIX.length());
                            traceSceneMap.put(field, value);
                        }  else if (key.startsWith(TRACE_ROUTE_COUNTER_PREFIX) && key.length() > TRACE_ROUTE_COUNTER_PREFIX.length()
                                && !value.isEmpty()) {
                            String field = key.substring(TRACE_ROUTE_COUNTER_PREFIX.length());
                            traceTaskIdMap.put(field, value);
                        }
                    }
                    reader.endObject();
                } else if (parseKey.equals("cosInfo")) {
                    reader.beginObject();
                    while (reader.hasNext()) {
                        String key = reader.nextName();
                        String value = reader.nextString();
                        synchronized (cosInfoHashMapLockObject) {
                            cosInfoHashMap.put(key, value);
                        }
                    }
                    reader.endObject();
                } else {
                    // Unknown top-level keys are skipped whole, nested objects included.
                    reader.skipValue();
                }
            }
            reader.endObject();

            //策略更新回调
            Set<String> fileKeySet = fileNameMap.keySet();
            // Only suffixes that have both a file name and a record id are queued, record id
            // first; e.g. fileName_a=x.log with recordId_a=42 appends "42" then "x.log".
            for (String fileKey : fileKeySet) {
                if (recordMap.containsKey(fileKey)) {
                    synchronized (mUploadFileListLockObject) {
                        mUploadFileList.add(recordMap.get(fileKey));
                        mUploadFileList.add(fileNameMap.get(fileKey));
                        GPMLogger.d("add upload file by network " + recordMap.get(fileKey) + " " + fileNameMap.get(fileKey));
                    }
                }
            }

            //策略更新回调
            boolean isFirst = true;
            Set<String> taskKeySet = traceUrlMap.keySet();
            // Each trace target is posted once. The scene defaults to empty, and the counter to -1
            // when it is missing or not an integer. isFirst is true only for the first post, and
            // HashMap iteration order decides which task that is.
            for(String taskKey : taskKeySet ) {
                String strUrl = traceUrlMap.get(taskKey);
                String strSence = "";
                if(traceSceneMap.containsKey(taskKey)) {
                    strSence = traceSceneMap.get(taskKey);
                }

                int taskCounter = -1;
                try {
                    if(traceTaskIdMap.containsKey(taskKey)) {
                        taskCounter = Integer.parseInt(traceTaskIdMap.get(taskKey));
                    }
                }catch(java.lang.Exception err) {
                }

                GPMNativeHelper.PostTraceRouteTaskRules(strUrl, strSence,
                        taskCounter, isFirst);
                isFirst = false;

            }

            GPMLogger.d("Server sync " + serverTime + " " + responseTime);
            GPMNativeHelper.syncServerTime(serverTime, responseTime, 2);

            //update cosInfo
            synchronized (cosInfoHashMapLockObject) {
                CosTokenManager.getInstance().updateCosToken(cosInfoHashMap);
            }

        } catch (IOException e) {
            // A malformed reply stops parsing here, so queuing, trace posts, time sync and the
            // token update are all skipped, while cosInfo entries already stored stay in the map.
            GPMLogger.w(e.getMessage());
            return;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // nothing go here.
                }
            }
        }
    }

    public void reportNetWork(boolean skipDumpCC) {
        if (mContext == null) {
            return;
        }

        Map<String, String> headerMap = new HashMap<String, String>();
        headerMap.put("platformId", "0");
        headerMap.put("appId", mAppid);
        headerMap.put("userId", mOpenId);
        headerMap.put("model", mDeviceInfo.mModel);
        headerMap.put("osVersion", Integer.toString(mDeviceInfo.mOsSDKLevel));
        headerMap.put("deviceId", SessionState.getInstance().getUniversalSessionId());
        headerMap.put("appVersion", mDeviceInfo.mAppDistVersion + "." + mDeviceInfo.mAppBuildVersion);
        headerMap.put("bundleId", mDeviceInfo.mBundleId);
        headerMap.put("sdkVersion", Integer.toString(833));

        // No file is given, so executePost sends a one-byte body; up to 5 attempts, 1 second
        // apart.
        byte[] content = this.request(url + "/apmApi/android/networking", null, headerMap, 5, 1);
        // A failed or empty reply leaves nothing stored or parsed.
        if (content != null && content.length > 0) {
            GPMLogger.d("netwk rt " + content.length);
            // The raw reply is saved through CCFetcher unless the caller skips it; parsing happens
            // either way.
            if (!skipDumpCC) {
                CCFetcher.storeStandaloneCC(mContext, content);
            }
            GetServerInfo(content);
        }
    }

    /**
     * 发送请求
     *
     * @param destUrl HTTP目标的URL
     * @param file    对应文件路径
     */
    public byte[] request(String destUrl, File file, Map<String, String> headerMap,
                          int retryTimes, int retryPeriod) {
        GPMLogger.d("rqs url " + destUrl);
        // Cleared first so that it only holds a time when this call gets a 200.
        responseTime = 0;

        if (destUrl == null) {
            GPMLogger.e("reportByPerfSight, Failed for no URL.");
            return null;
        }

        boolean hasRetried = false;
        int retryTime = 0;
        int redirectCount = 0;
        // Up to MAX_REDIRECT_TIMES redirects are followed; a further redirect ends the loop and
        // the method returns null.
        while ((redirectCount <= RequestImp.MAX_REDIRECT_TIMES)
                && (retryTime < retryTimes)) { //连接失败的情况下，才会执行该循环

            // A redirect sets hasRetried, so the next pass neither counts an attempt nor sleeps.
            // Otherwise each pass counts one attempt, and every attempt after the first waits
            // retryPeriod seconds. Example: retryTimes 5 with retryPeriod 1 gives 5 attempts and
            // four 1-second waits.
            if (hasRetried) {
                hasRetried = false;
            } else {
                ++retryTime;
                if (retryTime > 1) {
                    GPMLogger.d("try time: " + retryTime);
                    SystemClock.sleep(retryPeriod * 1000);
                }
            }

            HttpURLConnection connection = executePost(destUrl, file, headerMap);
            if (connection != null) { //连接成功
                try {
                    int responseCode = connection.getResponseCode();

                    GPMLogger.i("ret code " + responseCode);

                    // Only 200 returns data. Headers and responseTime are captured before the body
                    // is read, and the finally block disconnects after readResponse has finished.
                    // Any other non-redirect code counts as a failed attempt and the loop tries
                    // again.
                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        responseHeaders = getResponseHeaders(connection);
                        responseTime = System.currentTimeMillis();
                        return this.readResponse(connection);
                    } else if (isRedirect(responseCode)) {
                        String location = connection.getHeaderField("Location");
                        if (location == null) {
                            GPMLogger.e("Failed to redirect: %d" + responseCode);
                            // A redirect without a Location header ends the loop at once, and the
                            // method returns null.
                            break;
                        } else {
                            GPMLogger.i(
                                    "redirect code: " + responseCode
                                            + " ,to: " + location
                            );
                            destUrl = location;
                            ++redirectCount;
                            // Following a redirect resets the attempt count, so the new location
                            // gets the full retryTimes budget.
                            retryTime = 0;
                            hasRetried = true;
                        }
                    }

                } catch (IOException e) {
                    // An I/O failure while reading the status counts as a failed attempt.
                    GPMLogger.e("getResponse " + e.getMessage());
                } finally {
                    try {
                        connection.disconnect();
                    } catch (Throwable e) {
                        // nothing go here.
                    }
                }
            } else {
                GPMLogger.e("Failed to execute post.");
            }
        }

        return null;
    }

    /**
     * Keeps only the first value of each header, and returns null rather than an empty map when
     * the connection reports no headers.
     */
    private Map<String, String> getResponseHeaders(HttpURLConnection connection) {
        Map<String, String> headers = new HashMap<String, String>();
        Map<String, List<String>> headerMap = connection.getHeaderFields();
        if (headerMap == null || headerMap.size() == 0) {
            return null;
        }

        for (String key : headerMap.keySet()) {
            List<String> values = headerMap.get(key);
            if (values == null || values.size() < 1) {
                continue;
            }
            headers.put(key, values.get(0));
        }

        return headers;
    }

    /**
     * 读取响应结果
     *
     * @return 返回请求成功的响应结果
     */
    protected byte[] readResponse(HttpURLConnection connection) {
        if (connection == null) {
            return null;
        }
        BufferedInputStream bis = null;
        byte[] buffer = null;
        try {
            // Non-200 codes read the error stream; request only calls this on 200.
            int respCode = connection.getResponseCode();

            InputStream inputStream = null;
            if (respCode == HttpURLConnection.HTTP_OK) {
                inputStream = connection.getInputStream();
            } else {
                inputStream = connection.getErrorStream();
            }

            bis = new BufferedInputStream(inputStream);

            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            // Copies the body in 1024-byte chunks. Any failure yields null, and an empty body
            // yields an empty array.
            while ((len = bis.read(buf)) > 0) {
                out.write(buf, 0, len);
            }
            out.flush();
            buffer = out.toByteArray();
        } catch (Throwable e) {
            GPMLogger.w(e.getMessage());
        } finally {
            if (bis != null) {
                try {
                    bis.close();
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        }

        return buffer;
    }

    /**
     * 发送POST请求
     *
     * @param destUrl HTTP目标的URL
     * @param file    对应文件路径
     */
    protected HttpURLConnection executePost(String destUrl, File file,
                                            Map<String, String> headerMap) {
        // Returns the connection with its body written, or null on any failure; the status and
        // reply are read later by request.
        if (destUrl == null) {
            GPMLogger.e("destUrl is null.");
            return null;
        }

        HttpURLConnection connection = getHttpUrlConnection(destUrl);
        if (connection == null) {
            GPMLogger.e("Failed to get HttpURLConnection object.");
            return null;
        }

        FileInputStream fis = null;

        try {
            if (headerMap != null && headerMap.size() > 0) {
                for (Map.Entry<String, String> entry : headerMap.entrySet()) {
                    GPMLogger.d("key = " + entry.getKey() + ", value = " + entry.getValue());
                    // Values are URL-encoded as UTF-8, so a value "A B" is sent as "A+B".
                    connection.setRequestProperty(entry.getKey(),
                            URLEncoder.encode(entry.getValue(), "utf-8"));
                }
            }

            OutputStream outputStream = connection.getOutputStream();
            // With a file, its bytes are streamed as the body 1024 at a time; without one, a
            // single zero byte is written.
            if (file != null) {
                fis = new FileInputStream(file);
                GPMLogger.d("outputStream.write...");

                int len;
                byte dat[] = new byte[1024];
                int totalSz = 0;
                while ((len = fis.read(dat)) != -1) {
                    totalSz += len;
                    outputStream.write(dat, 0, len);
                }
                GPMLogger.i(destUrl + " outputStream.write done, totalSz: " + totalSz);
            } else {
                outputStream.write(0);
            }
        } catch (Throwable e) {
            GPMLogger.e("Failed to upload, please check your network. " + e.getMessage());
            // Any failure, including an unreadable file, returns null so that request counts a
            // failed attempt.
            connection = null;
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (Exception e) {
                }
            }
        }

        return connection;
    }

    /**
     * 获取HttpURLConnection对象
     *
     * @param destUrl HTTP URL
     * @return 返回相关连接属性的HttpURLConnection对象
     */
    protected HttpURLConnection getHttpUrlConnection(String destUrl) {
        HttpURLConnection connection = null;

        try {
            URL url = new URL(destUrl);
            connection = (HttpURLConnection) url.openConnection();

            // Timeouts are in milliseconds: 30 s to connect and 10 s per read.
            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);
            connection.setDoOutput(true);
            connection.setDoInput(true);

            connection.setRequestMethod("POST");

            connection.setUseCaches(false);
            // Redirects are not followed automatically, so request applies its own redirect limit
            // and attempt reset.
            connection.setInstanceFollowRedirects(false);
        } catch (Throwable e) {
            // A malformed URL or a failure to open returns null.
            connection = null;
            GPMLogger.e(e.getMessage());
        }

        return connection;
    }

    /**
     * 响应码是否为重定向
     *
     * @param responseCode 响应码
     * @return 如果是重定向返回true，否则返回false
     */
    protected boolean isRedirect(int responseCode) {
        // HttpURLConnection has no named constant for 307, so it is compared as a literal.
        return responseCode == HttpURLConnection.HTTP_MOVED_PERM || // 301
                responseCode == HttpURLConnection.HTTP_MOVED_TEMP || // 302
                responseCode == HttpURLConnection.HTTP_SEE_OTHER || // 303
                responseCode == 307;
    }

    /**
     * request follows at most this many redirects; one more ends it with null.
     */
    public static final int MAX_REDIRECT_TIMES = 1; //重定向
    public static final int RETRY_TIMES = 1;
    public static final int RETRY_PERIOD = 10000;

    public static final int CONNECT_TIMEOUT = 30000;
    public static final int READ_TIMEOUT = 10000;
}
