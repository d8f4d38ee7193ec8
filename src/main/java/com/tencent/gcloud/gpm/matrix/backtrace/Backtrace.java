package com.tencent.gcloud.gpm.matrix.backtrace;

import android.content.Context;

import com.tencent.gcloud.gpm.matrix.util.MatrixLog;
import com.tencent.gcloud.gpm.matrix.xlog.XLogNative;

import java.io.File;

/**
 * Thread back-trace set-up: configure() picks the context, commit() points the native logger at
 * the app's backtrace directory.
 */
public class Backtrace {
    private static final Backtrace sInstance = new Backtrace();
    private Context mContext;

    public static Backtrace instance() {
        return sInstance;
    }

    public Backtrace configure(Context context) {
        mContext = context;
        return this;
    }

    public void commit() {
        if (mContext == null) {
            MatrixLog.e("Backtrace: no context");
            return;
        }
        File dir = new File(mContext.getFilesDir(), "apm_backtrace");
        dir.mkdirs();
        XLogNative.setXLogger(dir.getPath());
    }
}
