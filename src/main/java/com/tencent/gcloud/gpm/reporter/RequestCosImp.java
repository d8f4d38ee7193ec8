/*
 * Uploads the locally stored binary report to COS over HTTPS and also offers a plain POST helper.
 * report reads the app-private file and has CosTokenManager make a new object name and URL.
 * requestAttachUpload then sends a signed PUT built by executeAttachUploadPut, while request runs
 * the same loop for a POST built by executePost. Both loops get connections from
 * getHttpUrlConnection, which turns off automatic redirects, so they follow a Location header
 * themselves and disconnect each connection after its status is read. A single static instance,
 * made by initOnce, holds the Context used to find the file.
 */
package com.tencent.gcloud.gpm.reporter;

import android.content.Context;
import android.net.TrafficStats;
import android.os.SystemClock;

import com.tencent.gcloud.gpm.utils.AttachmentUtil;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.HttpProxyUtil;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;

public class RequestCosImp {

    /**
     * With one try allowed, a failed attempt ends the loop; only a redirect resets the count.
     */
    public static final int RETRY_TIMES = 1;
    /**
     * Back-off base in ms: a retry would sleep between 10 000 and 19 999 ms.
     */
    public static final int RETRY_PERIOD = 10000;
    /**
     * The loops run while redirectCount <= 1, so one Location hop is followed; a second redirect
     * ends the loop with failure.
     */
    public static final int MAX_REDIRECT_TIMES = 1;

    /**
     * Connect and read timeouts in ms, applied to every connection in getHttpUrlConnection.
     */
    public static final int CONNECT_TIMEOUT = 30 * 1000;
    public static final int READ_TIMEOUT = 10 * 1000;

    public static final String SECURITY_HTTP_PARAM_RESPONSE_STATUS = "status";
    /**
     * Set only by a 200 answer to request; any other outcome leaves the previous value.
     */
    public Map<String, String> responseHeaders = null;

    protected Context mContext;

    private RequestCosImp(Context context) {
        mContext = context;
    }

    private static RequestCosImp instance;
    /**
     * Only the first call's Context is kept; later calls change nothing.
     */
    public static void initOnce(Context context) {
        if(instance == null) {
            instance = new RequestCosImp(context);
        }
    }

    /**
     * Returns false until initOnce has run.
     */
    public static boolean report2Cos() {
        if(instance != null) {
            return instance.report("perfsight_bin_report");
        }
        return false;
    }

    public boolean report(String fileName) {

        if(mContext == null) {
            return false;
        }

        boolean isExist = FileUtil.checkFileExists(mContext, fileName);
        if (!isExist) {
            GPMLogger.e("cannot stat file: " + fileName);
            return false;
        }

        // The name resolves inside the app's private files directory.
        File file = mContext.getFileStreamPath(fileName);
        // An empty file is not uploaded.
        if (file.length() == 0) {
            GPMLogger.e("file length is 0: " + fileName);
            return false;
        }

        byte[] data = FileUtil.readFile2Bytes(file);
        if (data == null) {
            GPMLogger.e("file byte is null: " + fileName);
            return false;
        }

        // Must come before the upload, because it sets the fresh uploadUrl, uriPath and customer
        // key that requestAttachUpload and the signature use. With no credentials it does nothing,
        // and the upload returns false on the null bean.
        CosTokenManager.getInstance().updatePayloadFileName();
        return requestAttachUpload(data, CosTokenManager.getInstance().getTokenBean());
    }

    public byte[] request(String cosUrl, byte[] data, Map<String, String> headers) {
        if (cosUrl == null) {
            GPMLogger.e("Failed for no URL.");
            return null;
        }
        long sendSize = data == null ? 0 : data.length;

        GPMLogger.d(String.format("request: %s, send: %d (pid=%d | tid=%d)", cosUrl, sendSize,
                android.os.Process.myPid(), android.os.Process.myTid()));

        // tryCnt counts attempts, redirectCount counts followed Location hops, and redirected
        // marks a redirect pass, which neither counts as a try nor sleeps. Example: a 302 on the
        // first attempt sets tryCnt to 0 and redirectCount to 1, so one more pass goes to the new
        // URL; a second 302 makes redirectCount 2 and the method returns null.
        for (int tryCnt = 0, redirectCount = 0, redirected = 0; tryCnt < RETRY_TIMES && redirectCount <= MAX_REDIRECT_TIMES; ) {
            if (redirected != 0) {
                redirected = 0;
            } else if (++tryCnt > 1) {
                GPMLogger.d("try time: " + tryCnt);
                SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(RETRY_PERIOD) + RETRY_PERIOD);
            }

            HttpURLConnection connection = executePost(cosUrl, data, headers);
            if (connection == null) {
                GPMLogger.d("Failed to execute post.");
                // A failed connection uses up the attempt; after a redirect tryCnt is 0, so one
                // more pass is made.
                continue;
            }

            try {
                int responseCode = connection.getResponseCode();
                if (responseCode == HttpURLConnection.HTTP_OK) {
                    // Headers are captured before the body is read, and the body is returned as
                    // soon as the status is 200.
                    responseHeaders = getResponseHeaders(connection);
                    byte[] readResponse = readResponse(connection);
                    return readResponse;
                } else if (isRedirect(responseCode)) {
                    String location = connection.getHeaderField("Location");
                    if (location == null) {
                        GPMLogger.e("Failed to redirect: %d" + responseCode);
                        return null;
                    }

                    redirectCount++;
                    tryCnt = 0;
                    redirected = 1;

                    cosUrl = location;

                    GPMLogger.d(String.format("redirect code: %d ,to:%s", responseCode, cosUrl));
                } else {
                    // Any other status only uses up the attempt; once attempts run out the method
                    // returns null.
                    connection.getContentLength();
                }
            } catch(IOException e) {
                GPMLogger.e(e.getMessage());
            } finally {
                // Runs on every path, including the return of the 200 body, which has already been
                // copied into a byte array.
                try {
                    connection.disconnect();
                } catch(Throwable e) {
                    GPMLogger.e(e.getMessage());
                }
            }
        }

        return null;
    }

    private Map<String, String> getResponseHeaders(HttpURLConnection connection) {
        Map<String, String> responseHeaderList = new HashMap<>();

        // Keeps only the first value of each header and returns null when the connection reports
        // no headers. A header named status in any letter case is stored under the lowercase key,
        // other keys keep their case, and a null key with its value is stored as well.
        Map<String, List<String>> headerFields = connection.getHeaderFields();
        if (null != headerFields && 0 != headerFields.size()) {
            Iterator<String> iter = headerFields.keySet().iterator();
            while (iter.hasNext()) {
                String key = iter.next();
                List<String> valueList = headerFields.get(key);
                if (null == valueList || 1 > valueList.size())
                    continue;
                if (null != key && key.toLowerCase().equals(SECURITY_HTTP_PARAM_RESPONSE_STATUS)) {
                    responseHeaderList.put(key.toLowerCase(), valueList.get(0));
                } else {
                    responseHeaderList.put(key, valueList.get(0));
                }
            }
            return responseHeaderList;
        }
        return null;
    }

    protected byte[] readResponse(HttpURLConnection connection) {
        if (connection == null)
            return null;

        ByteArrayOutputStream outputStream = null;
        BufferedInputStream bufferInput = null;
        try {
            InputStream iStream;
            // Non-200 answers are read from the error stream so the server's error body can be
            // logged; if reading fails, the catch returns null.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                iStream = connection.getInputStream();
            } else {
                iStream = connection.getErrorStream();
            }
            bufferInput = new BufferedInputStream(iStream);

            outputStream = new ByteArrayOutputStream();
            byte[] tmp = new byte[1024];
            int l;
            // Copies in 1 KB chunks until read reports end of stream.
            while ((l = bufferInput.read(tmp)) > 0) {
                outputStream.write(tmp, 0, l);
            }
            outputStream.flush();

            return outputStream.toByteArray();
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
        finally {
            try {
                if (null != bufferInput) {
                    bufferInput.close();
                }
            } catch (Throwable e) {
                GPMLogger.e(e.getMessage());
            }
        }
    }

    protected HttpURLConnection executePost(String destUrl, byte[] data, Map<String, String> headers) {
        if (destUrl == null) {
            GPMLogger.e("destUrl is null.");
            return null;
        }

        try {
            // Sets the process-wide default HTTPS socket factory before each connection is opened.
            trustAllHosts();

            HttpURLConnection connection = getHttpUrlConnection(destUrl);
            if (connection == null) {
                GPMLogger.e("Failed to get HttpURLConnection object.");
                return null;
            }

            if (headers != null && headers.size() > 0) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    // Each header value is URL-encoded as UTF-8 before it is set, so "a b" is sent
                    // as "a+b".
                    connection.setRequestProperty(entry.getKey(), URLEncoder.encode(entry.getValue(),"utf-8"));
                }
            }

            // Tags this thread's socket traffic with a fixed value for Android traffic accounting.
            TrafficStats.setThreadStatsTag(10000);
            OutputStream outputStream = connection.getOutputStream();
            if (data == null) {
                // A null body is sent as one zero byte rather than as an empty body.
                outputStream.write(0);
            } else {
                GPMLogger.i("outputStream.write...");
                outputStream.write(data);
                GPMLogger.i("outputStream.write done");
            }

            // The caller still has to read the status and disconnect this connection.
            return connection;
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            GPMLogger.e("Failed to upload, please check your network.");
            return null;
        }
    }

    protected HttpURLConnection getHttpUrlConnection(String destUrl) {
        try {
            URL url = new URL(destUrl);
            HttpURLConnection connection = null;

            // When HttpProxyUtil reports a proxy, the connection is opened through it.
            if (HttpProxyUtil.getHttpProxy() != null) {
                connection = (HttpURLConnection) url.openConnection(HttpProxyUtil.getHttpProxy());
            } else {
                connection = (HttpURLConnection) url.openConnection();
            }

            connection.setConnectTimeout(CONNECT_TIMEOUT);
            connection.setReadTimeout(READ_TIMEOUT);

            connection.setDoOutput(true);
            connection.setDoInput(true);

            // POST is the default here; executeAttachUploadPut switches the method to PUT
            // afterwards.
            connection.setRequestMethod("POST");
            connection.setUseCaches(false);
            // Redirects are not followed automatically, so both request loops can count hops and
            // the upload can store the new URL in the bean.
            connection.setInstanceFollowRedirects(false);

            return connection;
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            return null;
        }
    }

    /**
     * True only for 301, 302, 303 and 307.
     */
    protected boolean isRedirect(int resCode) {
        boolean isRedirect = false;

        switch (resCode) {
            case HttpURLConnection.HTTP_MOVED_PERM:
            case HttpURLConnection.HTTP_MOVED_TEMP:
            case HttpURLConnection.HTTP_SEE_OTHER:
            case 307:
                isRedirect = true;
                break;

            default:
                break;
        }

        return isRedirect;
    }

    private static void trustAllHosts() {
        // Install a TLS socket factory that uses the platform's default trust store
        try {
            // Null key and trust managers make the context use the platform defaults, and its
            // factory becomes the default for every HttpsURLConnection created afterwards in the
            // process.
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, null, new SecureRandom());
            HttpsURLConnection.setDefaultSSLSocketFactory(sslContext.getSocketFactory());
        } catch (Exception e) {
            GPMLogger.e(e.getMessage());
        }
    }

    /**
     * Logs the status and body of an upload answer; because readResponse reads the error stream
     * for non-200 codes, error bodies also reach the log.
     */
    private void processAttachResponse(HttpURLConnection conn, String msg, boolean isInfo) {
        try {
            int responseCode = conn.getResponseCode();
            byte[] out = readResponse(conn);

            String resMsg = "";
            if (out != null) {
                resMsg = new String(out);
            }
            String s = String.format(Locale.ROOT, "OPE_BIN %s resCode=[%d] resMsg=[%s]",
                    "[attach]" + msg, responseCode, resMsg);
            GPMLogger.d(s);

        } catch (Throwable ex) {
            GPMLogger.e( ex.getMessage());
        }
    }

    /**
     * Uploads the data to COS with a signed PUT request.
     *
     * @return true if the server answered 200
     * */
    public boolean requestAttachUpload(byte[] data, CosTokenBean tokenBean) {
        // Uses the same loop shape as request: one attempt plus at most one followed redirect.
        if (tokenBean == null || tokenBean.uploadUrl == null) {
            GPMLogger.e("[OPE_BIN][Upload]" + " " + "Failed for no URL.");
            return false;
        }

        try {
            long sendSize = data == null ? 0 : data.length;
            int tryCnt = 0;
            int redirectCount = 0;
            int redirected = 0;
            for ( ; tryCnt < RETRY_TIMES && redirectCount <= MAX_REDIRECT_TIMES; ) {
                if (redirected != 0) {
                    redirected = 0;
                } else if (++tryCnt > 1) {
                    GPMLogger.d("[OPE_BIN][Upload]"
                            + " " + "try time: " + tryCnt);
                    SystemClock.sleep(new Random(System.currentTimeMillis()).nextInt(RETRY_PERIOD) + RETRY_PERIOD);
                }

                GPMLogger.d(String.format("[OPE_BIN]" + " " + "request: %s, send: %d (pid=%d | tid=%d)",
                        tokenBean.uploadUrl, sendSize, android.os.Process.myPid(), android.os.Process.myTid()));

                HttpURLConnection connection
                        = executeAttachUploadPut(tokenBean.uploadUrl, data, tokenBean);
                if (connection == null) {
                    GPMLogger.d("[attach][Upload]"
                            + " " + "Failed to execute post.");
                    continue;
                }


                try {
                    int responseCode = connection.getResponseCode();
                    // The body is read and logged before the status decides the outcome.
                    processAttachResponse(connection, "[Upload]", true);

                    if (responseCode == HttpURLConnection.HTTP_OK) {
                        return true;
                    } else if (isRedirect(responseCode)) {
                        String location = connection.getHeaderField("Location");
                        if (location == null) {
                            GPMLogger.e("[OPE_BIN]"
                                    + "[Upload] Failed to redirect: %d" + responseCode);
                            return false;
                        }
                        // The new Location replaces uploadUrl in the passed bean; when called from
                        // report that is CosTokenManager's bean, so it keeps this URL until
                        // updatePayloadFileName builds a new one.
                        redirectCount++;
                        tryCnt = 0;
                        redirected = 1;

                        // update tokenBean.uploadUrl;
                        tokenBean.uploadUrl = location;

                        GPMLogger.d(String.format("[attach]" + "[Upload] redirect code: %d ,to:%s", responseCode, tokenBean.uploadUrl));
                        connection.getContentLength();
                    } else {
                        // Any status other than 200 or a redirect fails at once, with no further
                        // attempt.
                        return false;
                    }
                } catch(IOException e) {
                    // An IOException while reading the status lets the loop run out its attempts,
                    // which ends in false.
                    GPMLogger.e(e.getMessage());
                } finally {
                    try {
                        connection.disconnect();
                    } catch(Throwable e) {
                        GPMLogger.e(e.getMessage());
                    }
                }
            }

            return false;
        }catch(Exception e) {
            GPMLogger.e("requestAttachUpload: " + e.getMessage());
        }
        return false;
    }

    protected HttpURLConnection executeAttachUploadPut(String destUrl, byte[] data, CosTokenBean tokenBean) {
        if (destUrl == null) {
            GPMLogger.e("[attach][uploadPut]" + " " + "destUrl is null.");
            return null;
        }

        trustAllHosts();

        // The connection comes back set up for POST with redirects off; the method is changed to
        // PUT just below.
        HttpURLConnection connection = getHttpUrlConnection(destUrl);
        if (connection == null) {
            GPMLogger.e("[attach][uploadPut]" + " " + "Failed to get HttpURLConnection object.");
            return null;
        }

        try {
            connection.setRequestMethod(CosTokenManager.UPLOAD_METHOD);

            // The body's MD5 goes both into the Content-MD5 header and into the signed headers, so
            // the two values must match.
            String contentMd5 = AttachmentUtil.toMd5ByteToBase64String(data);
            connection.setRequestProperty("Host", tokenBean.domain);
            connection.setRequestProperty("Content-MD5", contentMd5);
            // A null data array throws here or earlier, and the catch below returns null.
            connection.setRequestProperty("Content-Length", Integer.toString(data.length));

            String token;
            // When this marker file exists on the device, a fixed literal replaces the session
            // token in the header.
            if (new File("/data/local/tmp/__apm_test1").exists()) {
                token = "123";
            } else {
                token =  tokenBean.sessionToken;
            }

            connection.setRequestProperty("x-cos-security-token", token);
            connection.setRequestProperty("x-cos-storage-class", CosTokenManager.X_COS_STORAGE_CLASS);
            attachSse(connection, tokenBean);

            // Only Host and Content-MD5 are passed to cosSignature as signed headers; the other
            // headers set above are not.
            Map<String, String> signatureHeaders = new HashMap<>();
            signatureHeaders.put("Content-MD5", contentMd5);
            signatureHeaders.put("Host", tokenBean.domain);
            // The signature window runs in seconds from local time plus serverClientTimeGap,
            // divided by 1000, to that value plus 900. Example: 10 500 ms now and a 2 000 ms gap
            // give start 12 and end 912.
            long start = (System.currentTimeMillis() + tokenBean.serverClientTimeGap) / 1000;
            long end = start + CosTokenManager.COS_SIGNATURE_EXPIRES;

            // cosSignature takes the secret key before the secret id and signs uriPath rather than
            // the full URL.
            String signature = AttachmentUtil.cosSignature(tokenBean.tmpSecretKey, tokenBean.tmpSecretId, signatureHeaders,
                    CosTokenManager.UPLOAD_METHOD, start, end, tokenBean.uriPath);

            connection.setRequestProperty("Authorization", signature);

            TrafficStats.setThreadStatsTag(10000);
            // Writing the body here lets requestAttachUpload read the server's answer as soon as
            // this method returns.
            OutputStream outputStream = connection.getOutputStream();
            outputStream.write(data);
            return connection;
        } catch (Throwable e) {
            GPMLogger.e(e.getMessage());
            GPMLogger.e("[attach][uploadPut]" + " " + "Failed to upload, please check your network.");
            return null;
        }
    }

    private void attachSse(HttpURLConnection conn, CosTokenBean tokenBean) {
    }
}
