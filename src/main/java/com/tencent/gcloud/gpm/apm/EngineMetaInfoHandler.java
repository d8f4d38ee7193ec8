package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;

/**
 * Engine description given by the game, and the GPU vendor/renderer/version of the device.
 */
public class EngineMetaInfoHandler {

    public enum EngineType {
        UnKnow,
        Unity,
        Unreal
    }

    /**
     * Built by native code through this constructor.
     */
    public static class GpuInfo {
        private final String mVendor;
        private final String mRender;
        private final String mVersion;

        public GpuInfo(String vendor, String render, String version) {
            mVendor = vendor;
            mRender = render;
            mVersion = version;
        }

        public String getVendor() {
            return mVendor;
        }

        public String getRender() {
            return mRender;
        }

        public String getVersion() {
            return mVersion;
        }
    }

    private static EngineMetaInfoHandler sInstance;

    private String mEngineVersion = Constant.STR_ERROR;
    private int mBuildType = 0;
    private int mGraphicMemInfo = 0;

    public static synchronized EngineMetaInfoHandler getEngineMetaInfo() {
        if (sInstance == null) {
            sInstance = new EngineMetaInfoHandler();
        }
        return sInstance;
    }

    public static void setEngineMetaInfo(EngineType engine, String engineVersion, int buildId, String sceneDes,
                                         String sceneId, String userId, int maxCpuCore, int memory, int gpuMem,
                                         int resolutionHeight, int resolutionWidth) {
        EngineMetaInfoHandler handler = getEngineMetaInfo();
        synchronized (handler) {
            handler.mEngineVersion = engineVersion == null ? Constant.STR_ERROR : engineVersion;
            handler.mBuildType = buildId;
            handler.mGraphicMemInfo = gpuMem;
        }
    }

    public String getEngineVersion() {
        return mEngineVersion;
    }

    /**
     * Not given by the game: 0 stands for unknown.
     */
    public int getGraphicApi() {
        return 0;
    }

    public int getGraphicMemInfo() {
        return mGraphicMemInfo;
    }

    public boolean isGraphicMT() {
        return false;
    }

    public int getSupportRenderTargetCount() {
        return 0;
    }

    public boolean isOpenGLES() {
        return false;
    }

    public int getBuildType() {
        return mBuildType;
    }

    /**
     * With useCache the values stored in apm_cfg win; otherwise native code is asked first and its
     * answer is stored. "NA" stands for what neither source knows.
     */
    public static GpuInfo getGpuInfo(Context context, boolean useCache) {
        SharedPreferences sp = context.getSharedPreferences("apm_cfg", 0);
        GpuInfo cached = new GpuInfo(sp.getString(Constant.APM_CFG_GPU_VENDOR, Constant.APM_CFG_GPU_NA),
                sp.getString(Constant.APM_CFG_GPU_RENDERER, Constant.APM_CFG_GPU_NA),
                sp.getString(Constant.APM_CFG_GPU_VERSION, Constant.APM_CFG_GPU_NA));
        if (useCache && !Constant.APM_CFG_GPU_NA.equals(cached.getVendor())) {
            return cached;
        }
        GpuInfo info = GPMNativeHelper.getGpuInfoByVulkan();
        if (info == null || info.getVendor() == null) {
            return cached;
        }
        sp.edit().putString(Constant.APM_CFG_GPU_VENDOR, info.getVendor())
                .putString(Constant.APM_CFG_GPU_RENDERER, info.getRender())
                .putString(Constant.APM_CFG_GPU_VERSION, info.getVersion()).commit();
        return info;
    }
}
