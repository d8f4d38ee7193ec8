/*
 * Turns exceptions into numeric error codes and into stack-trace strings. getErrorCode checks
 * exception types first, then keywords in the upper-cased message, and falls back to -1.
 * getStackTrace prints into one shared static buffer, which is why it is synchronized.
 */
package com.tencent.tkd.downloader.utils;

import android.text.TextUtils;

import com.tencent.tkd.downloader.core.DownloadErrorException;

import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.PrintStream;
import java.net.ConnectException;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.nio.channels.ClosedChannelException;

import javax.net.ssl.SSLException;

/**
 * 异常信息处理工具类
 */
public final class ErrorUtils {
    /**
     * 缓存池
     */
    private static ByteArrayOutputStream buffer =
            new ByteArrayOutputStream(8192);

    /**
     * 获取异常对应的错误码
     */
    public static int getErrorCode(Exception ex) {
        String msg = ex.getMessage();
        // Type checks win over message keywords, so a FileNotFoundException whose message says
        // "EACCES" returns -110000, not -300014. A DownloadErrorException returns the code it
        // carries.
        if (ex instanceof DownloadErrorException) {
            return ((DownloadErrorException) ex).code;
        } else if (ex instanceof FileNotFoundException) {
            return -110000;
        } else if (ex instanceof UnknownHostException) {
            return -100300;
        } else if (ex instanceof SocketTimeoutException) {
            return -100100;
        } else if (ex instanceof SSLException) {
            return -120000;
        } else if (ex instanceof ConnectException) {
            return -100400;
        } else if (ex instanceof MalformedURLException) {
            return -100200;
        } else if (ex instanceof ClosedChannelException) {
            return -300002;
        } else if (ex instanceof ProtocolException) {
            return -400002;
        }
        // Keywords match case-insensitively through upper-casing, and the first matching branch
        // wins, so a message containing both "OFFSET" and "ENOSPC" returns -100001. ETIMEDOUT
        // shares -100100 with SocketTimeoutException.
        if (!TextUtils.isEmpty(msg)) {
            msg = msg.toUpperCase();
            Integer moreCode = null;
            if (msg.contains("OFFSET")) {
                moreCode = -100001;
            } else if (msg.contains("ENOSPC")
                    || msg.contains("NO SPACE LEFT")) {
                moreCode = -300010;
            } else if (msg.contains("EROFS")) {
                moreCode = -300012;
            } else if (msg.contains("ENOENT")) {
                moreCode = -300011;
            } else if (msg.contains("EBUSY")) {
                moreCode = -300013;
            } else if (msg.contains("EACCES") || msg.contains("PERMISSION DENIED")) {
                moreCode = -300014;
            } else if (msg.contains("CONNECTION RESET")
                    || msg.contains("ECONNRESET")) {
                moreCode = -100500;
            } else if (msg.contains("ETIMEDOUT")) {
                moreCode = -100100;
            } else if (msg.contains("UNEXPECTED STATUS LINE")) {
                moreCode = -100002;
            } else if (msg.contains("UNEXPECTED END OF STREAM")) {
                moreCode = -400003;
            }
            if (moreCode != null) {
                return moreCode;
            }
        }
        // -1 means no type or keyword matched, which includes every null or empty message on an
        // unlisted type.
        return -1;
    }

    /**
     * 获取异常堆栈信息
     */
    public static synchronized String getStackTrace(Exception ex) {
        // reset discards the previous call's trace; the lock keeps concurrent callers from
        // interleaving output in the shared buffer.
        buffer.reset();
        PrintStream ps = new PrintStream(buffer);
        ex.printStackTrace(ps);
        ps.flush();
        ps.close();
        // toString decodes with the platform default charset and returns a new String, so later
        // reuse of the buffer does not alter it.
        return buffer.toString();
    }

}
