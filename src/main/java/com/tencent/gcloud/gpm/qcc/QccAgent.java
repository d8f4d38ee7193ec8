/*
 * Routes device-class checks to handler objects after checking that the context and app id are
 * present, and each public method is synchronized on the agent. The Qcc path creates one
 * QccHandler on first use and keeps it for later calls. Before delegating, that path makes sure
 * the internal files apm_qcc_finally and apm_qcc_preonce exist, copying them from the asset named
 * QCC_ plus the app id when a version update is detected or the finally file is missing. The
 * string and sync paths build a new handler on every call and return its result unchanged.
 */
package com.tencent.gcloud.gpm.qcc;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.apm.VersionUpdateChecker;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.FileUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class QccAgent {
    /**
     * Built on the first checkDCLSByQcc call that passes the context and app id check, then
     * reused; the string and sync paths never touch it.
     */
    private QccHandler mQccHandler;
    private Context mContext;
    private String mAppId;
    private DeviceInfoHelper mDeviceInfoHelper;

    public QccAgent(Context context, String appid , DeviceInfoHelper deviceInfoHelper) {
        mContext = context;
        mAppId = appid;
        mDeviceInfoHelper = deviceInfoHelper;
    }

    /**
     * Returns -1001 when the context or app id is missing. Otherwise it builds a new
     * QccHandlerString and returns its result, with no null check on the four arguments.
     */
    public synchronized int checkDCLSByString(String configName, String param, String scopeName, String scopeKey) {
        if (mContext == null || mAppId == null) {
            GPMLogger.e("QccHandler is null");
            EventDispatcher.dispatchEvent(1000, "handler");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "QccHandler is null");
            }
            return -1001;
        }
        QccHandlerString handlerString = new QccHandlerString(mContext, mDeviceInfoHelper);
        return handlerString.checkDCLSByString(configName, param, scopeName, scopeKey);
    }

    public synchronized int checkDCLSByQcc(String configName, String param, String scopeName) {
        if (mContext == null || mAppId == null) {
            GPMLogger.e("QccHandler is null");
            EventDispatcher.dispatchEvent(1000, "handler");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "QccHandler is null");
            }
            return -1001;
        }

        // The handler is created before the argument check below, so a call with null arguments
        // still builds it.
        if (mQccHandler == null) {
            mQccHandler = new QccHandler(mContext, mAppId, mDeviceInfoHelper);
        }

        VersionUpdateChecker checker = new VersionUpdateChecker(mContext, mDeviceInfoHelper);
        // On a version update, the asset overwrites apm_qcc_finally, and apm_qcc_preonce is
        // deleted and then copied from it, so both files come from the new asset. The cache store
        // is not cleared in this branch.
        if (checker.isVersionUpdated() && mAppId != null) {
            // 获取新版本内置QCC(apm_qcc_finally大表)
            GPMLogger.v("Version changed, needs to flush cached info and cp files");
            String newName = "QCC_" + mAppId;
            FileUtil.cpAssetFile(mContext, newName,
                    "apm_qcc_finally");
            // 拷贝apm_qcc_finally到apm_qcc_preonce，作为大表fallback
            FileUtil.deleteFile(mContext, "apm_qcc_preonce");
            FileUtil.cpFileWithCtx(mContext, "apm_qcc_finally",
                    "apm_qcc_preonce");
        }

        // 没有大表时从asset拷贝
        if (!mContext.getFileStreamPath("apm_qcc_finally").exists() && mAppId != null) {
            GPMLogger.v("can not find fallback file, cp qcc from asset");
            String newName = "QCC_" + mAppId;
            FileUtil.cpAssetFile(mContext, newName,
                    "apm_qcc_finally");
            // 拷贝apm_qcc_finally到apm_qcc_preonce，作为大表fallback
            FileUtil.cpFileWithCtx(mContext, "apm_qcc_finally",
                    "apm_qcc_preonce");
            GPMLogger.d("end cp asset file");
            // 清理缓存
            SharedPreferences sp = mContext.getSharedPreferences(QccCache.QCC_CACHE_NAME, 0);
            if (sp != null) {
                SharedPreferences.Editor editor = sp.edit();
                // commit() writes synchronously, so the store is empty before the handler reads
                // it.
                editor.clear();
                editor.commit();
            }
        }

        // Arguments are checked only after the file setup, so a call with null arguments still
        // performs any copies before returning -1002.
        if (configName == null || param == null || scopeName == null) {
            GPMLogger.e("Param is null");
            EventDispatcher.dispatchEvent(1001, "Qcc");
            if (GPMLogger.isDebugMode()) {
                GPMLogger.dispatch(-1, "Param is null");
            }
            return -1002;
        }

        int deviceClass = mQccHandler.checkDCLSByQcc(configName, param, scopeName);
        if (GPMLogger.isDebugMode()) {
            GPMLogger.dispatch(0, "judge device class: " + deviceClass);
        }
        return deviceClass;
    }

    /**
     * Checks run in a fixed order and return -1006 for a null context, -1005 for a null app id and
     * -7 for a null configName. param and scopeName may be null and are passed on. A fresh
     * QccHandlerSync is created on each call.
     */
    public synchronized int checkDCLSByQccSync(String configName, String param, String scopeName) {
        if (mContext == null) {
            GPMLogger.e("DCLS SYNC, context is null, return");
            return -1006;
        }

        if (mAppId == null) {
            GPMLogger.e("DCLS SYNC, appid is null, return");
            return -1005;
        }

        if (configName == null) {
            GPMLogger.e("DCLS SYNC, configName is null, return");
            return -7;
        }

        QccHandlerSync handlerSync = new QccHandlerSync(mContext, mAppId, mDeviceInfoHelper);
        return handlerSync.checkDCLSByQccSync(configName, param, scopeName);
    }
}
