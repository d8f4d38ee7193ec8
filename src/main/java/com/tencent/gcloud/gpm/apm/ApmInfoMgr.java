/*
 * A lazily created singleton that normalises and caches battery and memory readings and answers
 * numeric queries by type index. The setters fold readings that arrive with odd signs or scales
 * into fixed ranges before storing them. getInfo maps the int type to ApmInfoType by ordinal, then
 * either reads a fresh value or returns the cached one according to useCacheValue. Voltage,
 * charging status and the Pss/Swap caches change only through their setters, so until a setter
 * runs those queries return 0.
 */
package com.tencent.gcloud.gpm.apm;

import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.receiver.BatteryMgr;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

public class ApmInfoMgr {
    private static volatile ApmInfoMgr sApmInfoMgr;

    private int mVoltage = 0;
    private int mCurrentNow = 0;
    private boolean mStatus = false;
    private int mBatteryTemp = 0;
    private int mCacheSwap = 0;
    private int mCachePss = 0;

    //私有
    private ApmInfoMgr() {}
    /**
     * Ordinals are the type numbers getInfo accepts, so entries must not be reordered or inserted
     * before existing ones; CpuTemperature and IOSThermalState have no case in getInfo and yield
     * -2.
     */
    private enum ApmInfoType {
        Unknown,

        //以下以java获取值为准
        Pss,
        CurrentNow,
        Voltage,
        Status,
        BatteryTemperature,
        CpuTemperature,
        IOSThermalState,
        WifiFreqEnable5G,
        Swap,

        //以下为占位预留
        MonoReserved
    }
    public void setBatteryTemp(int temperature) {
        //一些低端机型返回的异常值，在这里处理一下，正常温度在30度-50度
        if(temperature < 0) {
            temperature *= -1;
        }

        // Strips digits until the value is 100 or less, e.g. 350 becomes 35 and 3500 becomes 350
        // then 35.
        while(temperature > 100) {
            temperature /= 10;
        }

        mBatteryTemp = temperature;
    }

    public void setVoltage(int voltage) {
        float fvoltage = (float)voltage;

        // Scales down to 10 or below, then multiplies by 1000 and truncates: 4200 goes 420, 42,
        // 4.2 and is stored as 4200, and an input of 42 ends the same way.
        while(fvoltage > 10) {
            fvoltage = fvoltage/(float)10.0;
        }

        mVoltage = (int)(fvoltage*(float)1000.0);
    }

    public void setCurrentNow(int currentNow) {
        if(currentNow < 0) {
            currentNow *= -1;
        }

        // Same digit-stripping with a 2000 ceiling: 350000 goes 35000, then 3500, and is stored as
        // 350.
        while(currentNow > 2000) {
            currentNow /= 10;
        }

        mCurrentNow = currentNow;
    }

    public void setStatus(int status) {
        //0 不充电 其他在充电
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            mStatus = status != 0;
        } else {
            mStatus = status != BatteryManager.BATTERY_STATUS_DISCHARGING &&
                    status != BatteryManager.BATTERY_STATUS_NOT_CHARGING;
        }
    }

    /**
     * Double-checked locking; the volatile field ensures other threads see a fully constructed
     * instance.
     */
    public static ApmInfoMgr getInstance() {
        if(sApmInfoMgr == null) {
            synchronized(ApmInfoMgr.class) {
                if(sApmInfoMgr == null) {
                    sApmInfoMgr = new ApmInfoMgr();
                }//~end if(sApmInfoMgr == null)
            }//~end synchronized(ApmInfoMgr.class)
        }//~end if(sApmInfoMgr == null)

        return sApmInfoMgr;
    }

    //cache pss & swap
    public void setCacheMemInfo(MemInfoFetcher.PssInfo cacheMemInfo) {
        // Raw values are stored here and shifted right by 10 only when getInfo reads them.
        mCacheSwap = cacheMemInfo.mSwap;
        mCachePss = cacheMemInfo.mPss;
    }

    /**
     * Returns the cached Pss without the shift, unlike getInfo, which divides by 1024.
     */
    public int getsPssCache() {
        return mCachePss;
    }

    /*
     * Java开放时只允许使用者使用getInfo(Context, int, bool)的接口形式 返回Int
     */
    private ApmInfoType getApmInfoType(int type) {
        ApmInfoType apmInfoType = ApmInfoType.Unknown;
        // Linear search by ordinal; a negative or too-large type stays Unknown, which getInfo
        // answers with -2.
        for(ApmInfoType value: ApmInfoType.values()) {
            if(value.ordinal() == type) {
                apmInfoType = value;
                break;
            }
        }
        return apmInfoType;
    }

    public int getInfo(Context context, int type, boolean useCacheValue) {
        ApmInfoType apmInfoType = getApmInfoType(type);
        switch(apmInfoType) {
            case Pss:
                MemInfoFetcher.PssInfo memInfo = null;
                // A fresh read does not refresh the cache; >> 10 divides by 1024, e.g. 204800
                // gives 200.
                if(!useCacheValue) {
                    memInfo = MemInfoFetcher.getPssMemorySize(context, false);
                    return memInfo.mPss >> 10;
                }
                return mCachePss >> 10;
            case CurrentNow:
                if(!useCacheValue) {
                    setCurrentNow(BatteryMgr.getBatteryCurrent(context));
                }
                return mCurrentNow;
            // Voltage and Status ignore useCacheValue and return whatever their setters last
            // stored.
            case Voltage:
                return mVoltage;
            case Status:
                return mStatus ? 1 : 0;
            case BatteryTemperature:
                /*
                 * 获取电池温度
                 */
                int temp = GPMNativeHelper.getNativeBatteryTemp();
                // A native reading of 0 is taken as no reading, so the last normalised temperature
                // is returned.
                if(temp != 0) {
                    setBatteryTemp(temp);
                }

                return mBatteryTemp;
            case WifiFreqEnable5G:
                return DeviceInfoHelper.isWifiEnable5GHz(context) ? 1 : 0;
            case Swap:
                MemInfoFetcher.PssInfo memInfoSwap = null;
                if(!useCacheValue) {
                    memInfoSwap = MemInfoFetcher.getPssMemorySize(context, false);
                    return memInfoSwap.mSwap >> 10;
                }
                return mCacheSwap >> 10;
            case MonoReserved:
            default:
                break;
        }
        // -2 marks an unsupported type: Unknown, MonoReserved and enum entries that have no case
        // above.
        return -2;
    }

}
