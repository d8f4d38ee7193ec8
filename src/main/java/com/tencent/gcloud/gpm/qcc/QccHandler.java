package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.InputStream;

/**
 * Judges with the current table (apm_qcc_preonce, else apm_qcc_finally) and caches each result
 * per key and table version.
 */
public class QccHandler extends QccHandlerBase {
    private final String mAppId;
    private final QccCache mCache;

    public QccHandler(Context context, String appId, DeviceInfoHelper infoHelper) {
        super(context, infoHelper);
        mAppId = appId;
        mCache = new QccCache(context);
    }

    public int checkDCLSByQcc(String configName, String gpu, String cpu) {
        initQccParam(gpu, cpu);
        String cacheKey = configName + "|" + mDeviceParam.get(PARAM_GPU) + "|" + mDeviceParam.get(PARAM_CPU);
        String table = mContext.getFileStreamPath("apm_qcc_preonce").exists() ? "apm_qcc_preonce" : "apm_qcc_finally";
        if (!mContext.getFileStreamPath(table).exists()) {
            GPMLogger.e("no qcc table for " + mAppId);
            EventDispatcher.dispatchEvent(1003, "Qcc");
            return QccHandlerSync.ERR_NO_TABLE;
        }
        QccJudgerMultiVersion judger = new QccJudgerMultiVersion();
        try (InputStream in = mContext.openFileInput(table)) {
            if (!judger.parseQccFile(in)) {
                return QccJudgerMultiVersion.ERR_NO_RULE;
            }
        } catch (Exception e) {
            GPMLogger.e("read qcc table failed: " + e.getMessage());
            return QccHandlerSync.ERR_NO_TABLE;
        }
        if (mCache.readQccVersionCache() == judger.getVersion()) {
            int cached = mCache.readQccValueCache(cacheKey);
            if (cached != -111111) {
                return cached;
            }
        }
        int result = judger.judgeDcls(mDeviceParam, configName);
        if (result >= 0) {
            mCache.writeQccVersionCache(judger.getVersion());
            mCache.writeQccValueCache(cacheKey, result);
        }
        return result;
    }
}
