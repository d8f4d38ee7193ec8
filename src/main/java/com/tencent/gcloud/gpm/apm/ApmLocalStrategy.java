/*
 * An eager singleton holding the collection switches, all of which start enabled. SetLocalStrategy
 * maps an int key to StrategyType by ordinal, updates the matching Java flag and mirrors the key
 * and value to native code through GPMNativeHelper. The getters read only the Java flags.
 */
package com.tencent.gcloud.gpm.apm;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

public class ApmLocalStrategy {
    /**
     * Ordinal order is the key numbering used by SetLocalStrategy and also passed to native code,
     * so entries must keep their positions.
     */
    public enum StrategyType {
        kMain,
        kFps,
        kMem,
        kCpu,
        kNet,
        kPower,
    }

    //总开关数据
    private boolean mMainSwitch = true;

    //内存 网络 功耗
    private volatile boolean mCollectMem = true;
    private volatile boolean mCollectNet = true;
    private volatile boolean mCollectPower = true;

    private static final ApmLocalStrategy INSTANCE = new ApmLocalStrategy();

    private ApmLocalStrategy() {

    }

    public static ApmLocalStrategy getInstance() {
        return INSTANCE;
    }

    public void SetLocalStrategy(int key, boolean enable) {
        StrategyType[] sType = StrategyType.values();
        GPMLogger.i("SetLocalStrategy call: " + key + " " + enable + " ");
        // Out-of-range keys are dropped without being forwarded; kFps and kCpu keep no Java flag
        // here but are still forwarded to native code.
        if (key >= 0 && key < sType.length) {
            switch (sType[key]) {
                case kMain:
                    mMainSwitch = enable;
                    break;
                case kMem:
                    mCollectMem = enable;
                    break;
                case kNet:
                    mCollectNet = enable;
                    break;
                case kPower:
                    mCollectPower = enable;
                    break;
                default:
                    break;
            }
            //设置到 C++ 本地缓存
            GPMNativeHelper.setLocalStrategy(key, enable);
        }
    }

    public boolean IsPerfSightEnable() {
        return mMainSwitch;
    }

    public boolean CollectMem() {
        return mCollectMem;
    }

    public boolean CollectNet() {
        return mCollectNet;
    }

    public boolean CollectPower() {
        return mCollectPower;
    }
}
