package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.InputStream;

/**
 * Judges straight from the built-in table (apm_qcc_finally), without cache or table copies.
 */
public class QccHandlerSync extends QccHandlerBase {
    public static final int ERR_NO_TABLE = -1007;

    public QccHandlerSync(Context context, String appId, DeviceInfoHelper infoHelper) {
        super(context, infoHelper);
    }

    public int checkDCLSByQccSync(String configName, String gpu, String cpu) {
        initQccParam(gpu, cpu);
        if (!mContext.getFileStreamPath("apm_qcc_finally").exists()) {
            return ERR_NO_TABLE;
        }
        QccJudgerMultiVersion judger = new QccJudgerMultiVersion();
        try (InputStream in = mContext.openFileInput("apm_qcc_finally")) {
            if (!judger.parseQccFile(in)) {
                return QccJudgerMultiVersion.ERR_NO_RULE;
            }
        } catch (Exception e) {
            GPMLogger.e("DCLS SYNC read failed: " + e.getMessage());
            return ERR_NO_TABLE;
        }
        return judger.judgeDcls(mDeviceParam, configName);
    }
}
