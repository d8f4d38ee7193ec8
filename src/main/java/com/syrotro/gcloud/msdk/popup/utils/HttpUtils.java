/*
 * Performs blocking HTTP work through HttpURLConnection: saving a URL's body to a file, and
 * fetching GET or JSON POST responses as strings. The three downloadFile overloads all funnel into
 * the directory-and-name variant. That variant streams into a timestamp-prefixed temporary file in
 * the target directory and renames it to the final name only after the whole body has been
 * written. doGet and doPost read the whole body into memory and pair it with the status in a
 * Response, or return HTTP_STATE_CODE_IO_ERROR with the exception text on any exception. Cleanup
 * happens in finally blocks, where close and disconnect failures are logged rather than thrown.
 */
package com.syrotro.gcloud.msdk.popup.utils;

import android.net.Uri;
import android.text.TextUtils;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * @tips: http工具类，用于文件下载或者网络请求
 */

public class HttpUtils {
    /**
     * Negative, so it can never collide with a real HTTP status; a Response carrying it holds
     * exception text as its content.
     */
    public static final int HTTP_STATE_CODE_IO_ERROR = -1;  // IO错误
    public static final int HTTP_STATE_CODE_SUCC = 0;  // 请求成功

    /**
     * 下载指定URL对应的文件到指定文件路径
     * @param uri 下载地址
     * @param outFilePath 指定文件路径
     * @return 返回结果，true代表请求成功，false反之
     */
    public static boolean downloadFile(Uri uri, String outFilePath) {
        // A bare name such as "a.png" has a null parent, so the final overload rejects it as an
        // empty outDir.
        return downloadFile(uri, new File(outFilePath));
    }

    /**
     * 下载指定URL对应的文件到指定文件
     * @param uri 下载地址
     * @param outFile 指定文件
     * @return 返回结果，true代表请求成功，false反之
     */
    public static boolean downloadFile(Uri uri, File outFile) {
        return downloadFile(uri, outFile.getParent(), outFile.getName());
    }

    /**
     * 下载指定URL对应的文件到指定路径的指定名字的文件
     * @param uri 下载地址
     * @param outDir 指定路径
     * @param outName 指定名称
     * @return 返回结果，true代表请求成功，false反之
     */
    public static boolean downloadFile(Uri uri, String outDir, String outName) {
        if (uri == null) {
            MSDKPopupLog.e("downloadFile failed: uri is null!");
            return false;
        }

        if (TextUtils.isEmpty(outDir)) {
            MSDKPopupLog.e("downloadFile failed: outDir is empty!");
            return false;
        }

        if (TextUtils.isEmpty(outName)) {
            MSDKPopupLog.e("downloadFile failed: fileName is empty!");
            return false;
        }

        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        FileOutputStream fos = null;

        // 创建文件夹
        File dirFile = new File(outDir);
        // An existing directory is reused as is; mkdirs also creates any missing parent
        // directories.
        if (!dirFile.exists()) {
            if (!dirFile.mkdirs()) {
                MSDKPopupLog.e("downloadFile failed: can not mkdirs dir");
                return false;
            }
        }

        File tmpFile = null;

        try {
            // 连接并获取输入流
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            // Only the connect phase gets the 15 second limit; reading the body uses the
            // connection's default read timeout.
            urlConnection.setConnectTimeout(15000);
            // For statuses of 400 or above HttpURLConnection throws here, so such downloads end in
            // the catch branch and return false.
            inputStream = urlConnection.getInputStream();

            // 创建输出流
            tmpFile = new File(outDir, System.currentTimeMillis() + outName);
            if (tmpFile.exists()) {
                tmpFile.delete();
            }

            boolean createOk = tmpFile.createNewFile();
            if (!createOk) {
                MSDKPopupLog.e("downloadFile failed: can not create tmpFile");
                return false;
            }

            fos = new FileOutputStream(tmpFile);

            // 下载数据
            byte[] buffer = new byte[1024 * 4];
            int bufferLength = 0;
            // read returns -1 at end of stream, which ends the loop.
            while ((bufferLength = inputStream.read(buffer)) > 0) {
                fos.write(buffer, 0, bufferLength);
            }
            fos.flush();
        } catch (Exception e) {
            MSDKPopupLog.e("downloadFile failed: " + e.toString());
            // Removes the partial file so no truncated download is left in outDir.
            if (tmpFile != null && tmpFile.exists()) {
                tmpFile.delete();
            }
            return false;
        } finally {
            // 关闭资源
            try {
                CloseableUtils.closeIO(inputStream, fos);
            } catch (IOException e) {
                MSDKPopupLog.e("closeIO failed: " + e.toString());
            }

            // 关闭链接
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("disconnect failed: " + e.toString());
                }
            }
        }

        // 重命名临时文件，并删除残留的临时文件
        if (!tmpFile.exists()) {
            return false;
        }
        // After a successful rename the temp path no longer exists and the delete does nothing;
        // after a failed rename the delete discards the temp file and false is returned.
        boolean renameOk = tmpFile.renameTo(new File(outDir, outName));
        tmpFile.delete();
        return renameOk;
    }

    /**
     * 网络Get请求，是一个同步方法
     * @param uri 请求地址
     * @return 请求结果 {@link com.syrotro.gcloud.msdk.popup.utils.HttpUtils.Response}
     */
    public static Response doGet(Uri uri) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            // 连接并获取输入流
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("GET");
            // As in downloadFile, an error status makes this throw, so the catch branch returns
            // HTTP_STATE_CODE_IO_ERROR instead of the server's code.
            inputStream = urlConnection.getInputStream();

            // 获取返回数据
            byte[] buffer = new byte[1024 * 4];
            int bufferLength = 0;
            baos = new ByteArrayOutputStream();

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                baos.write(buffer, 0, bufferLength);
            }

            baos.flush();

            // The status is read after the body has been consumed; the bytes are decoded with the
            // platform default charset.
            return new Response(urlConnection.getResponseCode(), baos.toString());
        } catch (Exception e) {
            MSDKPopupLog.e("doGet failed: " + e.toString());
            // Any failure, including a malformed URI, becomes a Response instead of an exception,
            // so callers must check status before trusting content.
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            // 关闭资源
            try {
                CloseableUtils.closeIO(inputStream, baos);
            } catch (IOException e) {
                MSDKPopupLog.e("doGet, closeIO failed: " + e.toString());
            }

            // 关闭链接
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("doGet, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * 网络POST请求，同步方法
     * @param uri 请求地址
     * @param params 请求数据的JSON格式
     * @return 请求结果 {@link com.syrotro.gcloud.msdk.popup.utils.HttpUtils.Response}
     */
    public static Response doPost(Uri uri, String params) {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        ByteArrayOutputStream baos = null;

        try {
            // 连接并获取输入流
            URL url = new URL(uri.toString());
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setConnectTimeout(15000);
            urlConnection.setRequestMethod("POST");
            urlConnection.setDoOutput(true);
            urlConnection.setDoInput(true);
            urlConnection.setUseCaches(false);
            urlConnection.setRequestProperty("Content-Type", "application/json;charset=utf-8");
            // Request properties and output mode must be set before connect; afterwards they can
            // no longer be changed.
            urlConnection.connect();

            // 发送参数
            BufferedWriter writer = new BufferedWriter(
                    new OutputStreamWriter(urlConnection.getOutputStream(), "UTF-8"));
            // A null params makes this throw, and the catch turns it into an IO_ERROR response.
            writer.write(params);
            try {
                // Closing the writer flushes the buffered JSON into the request body; it must
                // happen before getInputStream, which sends the request and waits for the reply.
                CloseableUtils.closeIO(writer);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, close writer failed: " + e.toString());
            }

            // 获取返回结果
            inputStream = urlConnection.getInputStream();
            byte[] buffer = new byte[1024 * 4];
            int bufferLength = 0;
            baos = new ByteArrayOutputStream();

            while ((bufferLength = inputStream.read(buffer)) > 0) {
                baos.write(buffer, 0, bufferLength);
            }

            baos.flush();

            return new Response(urlConnection.getResponseCode(), baos.toString());
        } catch (Exception e) {
            MSDKPopupLog.e("doPost failed: " + e.toString());
            return new Response(HTTP_STATE_CODE_IO_ERROR, e.toString());
        } finally {
            // 关闭资源
            try {
                CloseableUtils.closeIO(inputStream, baos);
            } catch (IOException e) {
                MSDKPopupLog.e("doPost, closeIO failed: " + e.toString());
            }

            // 关闭链接
            if (urlConnection != null) {
                try {
                    urlConnection.disconnect();
                } catch (Exception e) {
                    MSDKPopupLog.e("doPost, disconnect failed: " + e.toString());
                }
            }
        }
    }

    /**
     * 返回结果，记录HTTP请求状态以及返回内容
     */
    public static class Response {
        /**
         * Compare status with this value to tell a plain success from other codes and from
         * HTTP_STATE_CODE_IO_ERROR.
         */
        public static final int HTTP_OK = 200;

        /**
         * Either a real HTTP status or HTTP_STATE_CODE_IO_ERROR.
         */
        public int status;
        /**
         * The decoded response body, or the exception text when status is
         * HTTP_STATE_CODE_IO_ERROR.
         */
        public String content;

        public Response(int status, String content) {
            this.status = status;
            this.content = content;
        }
    }
}
