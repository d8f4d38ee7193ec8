/*
 * Wraps HttpURLConnection for blocking GET, JSON POST, form POST, DELETE and file PUT requests,
 * each opening a new connection with this instance's connect and read timeouts. The text methods
 * read the whole response body through readStream and return it as one string, or null when any
 * step throws; postWithCode also reports the status code, and putFile returns only the status
 * code. Exceptions are caught and logged, never rethrown, so callers must check for null or the
 * sentinel codes. The two timeout fields are the only state shared between calls, so changing them
 * affects every later request on the same instance.
 */
package com.belmeno.tgpatask.transceivertool.util;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class HttpUtil {
    private static final String TAG = "TGPATask";

    /**
     * Milliseconds, passed to HttpURLConnection.setConnectTimeout on each request; 0 means wait
     * without limit.
     */
    int mConnectTimeout = 3000; // 3s connect timeout
    int mReadTimeout = 3000; // 3s read timeout

    /**
     * Affects requests started after this call. A negative value makes setConnectTimeout throw
     * IllegalArgumentException inside the request's try block, so that request returns null, 0
     * from putFile, or "-1" from postWithCode.
     */
    public void setmConnectTimeout(int mConnectTimeout) {
        this.mConnectTimeout = mConnectTimeout;
    }

    public void setmReadTimeout(int mReadTimeout) {
        this.mReadTimeout = mReadTimeout;
    }

    /**
     * Sends a GET and returns the body as text. HttpURLConnection.getInputStream throws for
     * statuses of 400 and up, so an error response yields null, the same as a network failure or a
     * malformed URL.
     */
    public String get(String url) {
        String content = null;
        URL mUrl;
        HttpURLConnection conn;
        BufferedInputStream in = null;
        try {
            mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            in = new BufferedInputStream(conn.getInputStream());
            content = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        return content;
    }

    /**
     * Sends urlParameter as a JSON request body and returns the response text, or null on any
     * failure including an error status. The caller supplies already serialized JSON; nothing here
     * builds or checks it.
     */
    public String post(String url, String urlParameter) {
        String content = null;
        BufferedInputStream in = null;
        OutputStream outputStream = null;
        try {

            URL mUrl = new URL(url);
            LogUtil.i(TAG, String.format("url=%s", url));
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();

            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            // Method, headers and setDoOutput must all be set before getOutputStream opens the
            // connection; changing them afterwards throws.
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            conn.setDoOutput(true);
            conn.setDoInput(true);

            outputStream = conn.getOutputStream();
            // getBytes() with no argument encodes with the platform default charset. A null
            // urlParameter throws NullPointerException here, so the method returns null.
            outputStream.write(urlParameter.getBytes()); // 写参数.
            // After the flush, the getInputStream call below completes the exchange and blocks for
            // the response, up to the read timeout.
            outputStream.flush();

            in = new BufferedInputStream(conn.getInputStream());
            content = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            // Both closes share one try, so an exception closing in skips closing outputStream.
            try {
                if (in != null) {
                    in.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Always returns a map holding "httpCode" and "respData". When the request fails before a
     * response arrives, httpCode stays "-1"; an error status such as 500 is still kept as
     * httpCode. In both cases respData ends up null, not the "" set here, because content is
     * still null at the final put.
     */
    public HashMap<String, String> postWithCode(String url, String urlParameter) {
        HashMap<String, String> retMap = new HashMap<>();
        retMap.put("httpCode", "-1");
        retMap.put("respData", "");
        String content = null;
        HttpURLConnection conn;
        BufferedInputStream in = null;
        OutputStream outputStream = null;
        try {
            URL mUrl = new URL(url);
            // Logged through LogUtil.e, so it appears only at logLevel ERROR or above, or when
            // file logging is on.
            LogUtil.e(TAG, String.format("url=%s", url));
            conn = (HttpURLConnection) mUrl.openConnection();

            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            conn.setDoOutput(true);
            conn.setDoInput(true);

            outputStream = conn.getOutputStream();
            outputStream.write(urlParameter.getBytes()); // 写参数.
            outputStream.flush();

            // The status is stored before getInputStream, which throws for 4xx and 5xx statuses;
            // swapping these two steps would leave an error response reported as "-1".
            retMap.put("httpCode", String.valueOf(conn.getResponseCode()));
            in = new BufferedInputStream(conn.getInputStream());
            content = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            // Each stream is closed in its own try, so a failure on one still lets the other
            // close.
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    // close failures are ignored
                }
            }
            if (null != outputStream) {
                try {
                    outputStream.close();
                } catch (Exception e) {
                    // close failures are ignored
                }
            }
        }

        retMap.put("respData", content);
        return retMap;
    }

    /**
     * Same flow as post but labels the body as form-urlencoded; urlParameter must already be in
     * encoded key=value&key=value form, since it is written byte for byte.
     */
    public String postForm(String url, String urlParameter) {
        String content = null;
        BufferedInputStream in = null;
        OutputStream outputStream = null;
        try {

            URL mUrl = new URL(url);
            LogUtil.i(TAG, String.format("url=%s", url));
            HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();

            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod("POST");
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            conn.setRequestProperty("accept", "application/json");

            conn.setDoOutput(true);
            conn.setDoInput(true);

            outputStream = conn.getOutputStream();
            outputStream.write(urlParameter.getBytes()); // 写参数.
            outputStream.flush();

            in = new BufferedInputStream(conn.getInputStream());
            content = readStream(in);
        } catch (Exception e) {
            e.printStackTrace();
            LogUtil.e(TAG, e.toString());
        } finally {
            try {
                if (in != null) {
                    in.close();
                }
                if (null != outputStream) {
                    outputStream.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return content;
    }

    /**
     * Sends a DELETE with no body and returns the response text, or null on failure. Failures go
     * only to LogUtil.e; no stack trace is printed.
     */
    public String delete(String url) {
        String result = null;
        URL mUrl;
        HttpURLConnection conn;
        BufferedInputStream in = null;
        try {
            mUrl = new URL(url);
            conn = (HttpURLConnection) mUrl.openConnection();
            conn.setConnectTimeout(mConnectTimeout);
            conn.setReadTimeout(mReadTimeout);
            conn.setRequestMethod("DELETE");
            in = new BufferedInputStream(conn.getInputStream());
            result = readStream(in);
        } catch (Exception e) {
            LogUtil.e(TAG, "[HttpUtil.delete]\n" + e.toString());
        } finally {
            if (in != null) {
                try {
                    in.close();
                } catch (Exception e) {
                    LogUtil.e(TAG, "[HttpUtil.delete]\n" + e.toString());
                }
            }
        }
        return result;
    }

    /**
     * Reads line by line and appends without the line terminators, so a two-line body "a" and "b"
     * comes back as "ab". The reader decodes with the platform default charset. It closes the
     * passed stream itself; callers then close it again in their finally blocks.
     */
    private String readStream(InputStream inputStream) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader in = new BufferedReader(new InputStreamReader(inputStream));
        String s;
        while ((s = in.readLine()) != null) {
            sb.append(s);
        }
        inputStream.close();
        return sb.toString();
    }

    /**
     * Uploads the file at filePath as the raw PUT body, passing cosTokenHeader unchanged as the
     * Authorization header, and returns the HTTP status code. The result stays 0 when anything
     * throws before the status is read, such as a missing file or a connect timeout; any status
     * the server sends, including error codes, is returned as is.
     */
    public int putFile(String url, String cosTokenHeader, String filePath) {
        HttpURLConnection connection = null;
        DataOutputStream outputStream = null;
        DataInputStream fileInputStream = null;
        int code = 0;
        try {

            URL mUrl = new URL(url);
            connection = (HttpURLConnection) mUrl.openConnection();

            outputStream = null;
            connection.setConnectTimeout(mConnectTimeout);
            connection.setReadTimeout(mReadTimeout);
            connection.setDoOutput(true); // 允许输出流
            connection.setDoInput(true); // 允许输入流
            connection.setUseCaches(false); // 不允许使用缓存
            connection.setRequestMethod("PUT"); // 请求方式

            connection.setRequestProperty("Connection", "Keep-Alive");
            connection.setRequestProperty("Authorization", cosTokenHeader);

            // 写入文件
            outputStream = new DataOutputStream(connection.getOutputStream());

            File file = new File(filePath);
            fileInputStream = new DataInputStream((new FileInputStream(file)));

            int bytes;
            // read returns -1 only at end of file and may fill less than the buffer, so only the
            // first bytes entries are written; a 2500-byte file goes out as 1024, 1024 and 452
            // bytes.
            byte[] bufferOut = new byte[1024];
            while ((bytes = fileInputStream.read(bufferOut)) != -1)
                outputStream.write(bufferOut, 0, bytes);
            fileInputStream.close();

            outputStream.flush();

            // getResponseCode waits for the reply but, unlike getInputStream, does not throw on
            // error statuses, so those codes are returned.
            code = connection.getResponseCode();
            LogUtil.i(TAG,"cos code:" + code);
        } catch (Exception e) {
            LogUtil.e(TAG, "ERROR:" + e.toString());
        } finally {
            try {
                if (fileInputStream != null) {
                    fileInputStream.close();
                }
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // putFile is the only method here that calls disconnect; the others just close their
            // streams.
            if (connection != null) {
                connection.disconnect();
            }
        }
        return code;
    }
}
