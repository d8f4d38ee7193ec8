package com.tencent.gcloud.gpm.qcc;

import android.content.Context;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.HashMap;
import java.util.Map;

/**
 * Device description the rules are judged against.
 */
public class QccHandlerBase {
    public static final String PARAM_BRAND = "brand";
    public static final String PARAM_MODEL = "model";
    public static final String PARAM_GPU = "gpu";
    public static final String PARAM_CPU = "cpu";

    protected Context mContext;
    protected DeviceInfoHelper mDeviceInfoHelper;
    protected Map<String, String> mDeviceParam = new HashMap<>();

    public QccHandlerBase(Context context, DeviceInfoHelper infoHelper) {
        mContext = context;
        mDeviceInfoHelper = infoHelper;
    }

    /**
     * gpu and cpu are the renderer and chip names the game reads from the engine; an empty one
     * falls back to what the device info found.
     */
    protected void initQccParam(String gpu, String cpu) {
        mDeviceParam.clear();
        mDeviceParam.put(PARAM_BRAND, mDeviceInfoHelper == null ? "" : mDeviceInfoHelper.mQccBrand);
        mDeviceParam.put(PARAM_MODEL, mDeviceInfoHelper == null ? "" : mDeviceInfoHelper.mModel);
        mDeviceParam.put(PARAM_GPU, gpu != null && !gpu.isEmpty() ? gpu : mDeviceInfoHelper == null ? "" : mDeviceInfoHelper.mGfxRenderer);
        mDeviceParam.put(PARAM_CPU, cpu != null && !cpu.isEmpty() ? cpu : mDeviceInfoHelper == null ? "" : mDeviceInfoHelper.mCpuName);
    }
}
