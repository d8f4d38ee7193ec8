/*
 * Downloads the standalone control-config file over HTTP and saves it to app-private storage,
 * where CC later reads it. run resolves the base URL from manifest meta-data, falling back to a
 * built-in encoded address. It then calls doGet up to five times, pausing 100 ms after each
 * failure, and asynFetch runs all of this on a new named thread. storeStandaloneCC separately
 * writes a given byte array to the file that HTTPCC reads.
 */
package com.tencent.gcloud.gpm.standalonecc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Tools;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class CCFetcher implements Runnable {
    /**
     * Ten seconds, used for both the connect timeout and the read timeout.
     */
    private static final int  MAX_TIME_OUT   = 10 * 1000;
    private final Context     mCtx;
    private final String      mAppId;
    /**
     * Set only after a response body has been fully copied and flushed. run checks it before each
     * attempt.
     */
    private boolean           isFetchDone;

    public CCFetcher(Context ctx, String appId) {
        mCtx = ctx;
        mAppId = appId;
        isFetchDone = false;
    }

    /**
     * Builds the URL as base + optional "pre_pub_" + app id + "_new_json". For example, base "x/"
     * and app id "42" give "x/42_new_json", or "x/pre_pub_42_new_json" when the debug flag file
     * exists. Returns true only when the body was written to disk.
     */
    private boolean doGet(String targetUrl) {
        StringBuilder sb = new StringBuilder();
        sb.append(targetUrl);

        if (FileUtil.CheckDebugFile("__apm_cc_pre")) {
            GPMLogger.e("Use cdn pre_pub_");
            sb.append("pre_pub_");
        }
        sb.append(mAppId);
        sb.append("_new_json");

        GPMLogger.i("Begin to fetch standalone cc: " + sb.toString());

        long beginTime = System.currentTimeMillis();
        InputStream in = null;
        HttpURLConnection connection = null;
        BufferedOutputStream outStream = null;

        try {
            // new URL
            URL url = null;
            url = new URL(sb.toString());
            // open http conn
            connection = (HttpURLConnection) url.openConnection();

            if (null != connection) {
                // Set Timeout and method
                connection.setConnectTimeout(MAX_TIME_OUT);
                connection.setReadTimeout(MAX_TIME_OUT);
                // Connect
                connection.connect();

                int responseCode = connection.getResponseCode();
                // Any code below 400 is accepted, including redirects that were not followed. A
                // code of -1 means there was no valid HTTP response.
                if ((responseCode != -1) && (responseCode < 400)) {
                    in = connection.getInputStream();
                } else {
                    connection.disconnect();
                    GPMLogger.w("url resp code : " + connection.getResponseCode());
                    GPMLogger.d("use cached standalone cc");
                    return false;
                }

                if (null == in) {
                    GPMLogger.d("use cached standalone cc, input stream is null");
                    return false;
                }

                // get result
                mCtx.deleteFile("apm_standalone_cc");
                FileOutputStream fos = mCtx.openFileOutput("apm_standalone_cc", Context.MODE_PRIVATE);
                if (null != fos) {
                    outStream = new BufferedOutputStream(fos);
                    byte buffer[] = new byte[1024];
                    int offset;
                    // Copies in 1 KB chunks until read returns -1 at end of stream.
                    while ((offset = in.read(buffer)) != -1) {
                        outStream.write(buffer, 0, offset);
                    }
                    outStream.flush();
                    GPMLogger.i("standalone cc file fetch time is : " + (System.currentTimeMillis() - beginTime));
                    isFetchDone = true;
                } else {
                    return false;
                }

            } else {
                return false;
            }

        } catch (Exception e) {
            GPMLogger.e("Fetch cc file error: " + e.getMessage());
            return false;
        } finally {
            // The stream, connection and output are released on every exit path, including the
            // early returns above.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                }
            }

            if (connection != null) {
                connection.disconnect();
            }

            if (outStream != null) {
                try {
                    outStream.close();
                } catch (IOException e) {
                }
            }
        }

        return true;
    }

    /**
     * Returns "NA" when the package manager, the application info or the PERFSIGHT.CC_URL
     * meta-data entry is missing. Otherwise it returns that value with a trailing slash ensured,
     * so "a/b" becomes "a/b/" and "a/b/" stays the same.
     */
    public static String getManifestTargetURL(Context ctx) {
        PackageManager pm = ctx.getPackageManager();
        if (pm == null) {
            return "NA";
        }
        String rst = "NA";
        try {
            ApplicationInfo app = pm.getApplicationInfo(ctx.getPackageName(), PackageManager.GET_META_DATA);
            if (app.metaData != null) {
                rst = app.metaData.getString("PERFSIGHT.CC_URL", "NA");
            }
        } catch (PackageManager.NameNotFoundException e) {
            GPMLogger.d("getManifestTargetURL" + e.getMessage());
        }
        // 如果没有以看 / 结尾，添加一个 /
        if (rst != null && !"NA".equals(rst)) {
            if (rst.charAt(rst.length() - 1) != '/') {
                rst = rst + "/";
            }
        }

        return rst;
    }

    @Override
    public void run() {
        String targetUrl = getManifestTargetURL(mCtx);
        if (targetUrl.equals("NA")) {
            targetUrl = Tools.decodeToString("aHR0cHM6Ly9jZG4ud2V0ZXN0LnFxLmNvbS9jdWJlL2NvbS9hcG1jYy8=");
        }
        // Makes at most five attempts. A success or an already completed fetch ends the loop, and
        // each failure waits 100 ms before the next try.
        for (int i = 0; i < 5; i++) {
            if (isFetchDone) {
                break;
            }
            if (doGet(targetUrl)) {
                break;
            } else {
                try {
                    Thread.sleep(100);
                } catch (Exception e) {
                }
            }
        }
    }

    /**
     * Each call starts its own thread, and separate calls are not coordinated with each other.
     */
    public void asynFetch() {
        Thread t = new Thread(this);
        t.setName("APM-STANDALONE-CC");
        t.start();
    }

    /**
     * Replaces the file with exactly the given bytes. If an IOException occurs it is logged, and
     * the file may be left absent or partly written.
     */
    public static void storeStandaloneCC(Context ctx, byte[] content) {
        FileOutputStream fos = null;

        ctx.deleteFile("apm_standalone_cc_http");
        try {
            fos = ctx.openFileOutput("apm_standalone_cc_http", Context.MODE_PRIVATE);
            if (null != fos) {
                fos.write(content);
            }
        } catch (IOException e) {
            GPMLogger.e("storeStandaloneCC error: " + e.getMessage());
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }
        }
    }
}
