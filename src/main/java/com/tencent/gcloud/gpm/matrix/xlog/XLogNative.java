/*
 * Public wrapper that forwards a path string to the native setXLoggerNative function.
 */
package com.tencent.gcloud.gpm.matrix.xlog;

public class XLogNative {

    public static void setXLogger(String path) {
        setXLoggerNative(path);
    }

    private static native void setXLoggerNative(String path);
}
