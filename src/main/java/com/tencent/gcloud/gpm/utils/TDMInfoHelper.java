/*
 * Fills its public device fields from the MinoMex device-info service when it is constructed. Each
 * field carries a DeviceAnnotation whose value is the key to query, and the constructor finds
 * these fields by reflection and picks the long or String query by the field's type.
 */
package com.tencent.gcloud.gpm.utils;

import com.minomex.tdm.MinoMex;
import com.minomex.tdm.device.DeviceInfo;

import java.lang.reflect.Field;

public class TDMInfoHelper {
    @DeviceAnnotation("AndroidID")
    public String mAndroidId = "";
    @DeviceAnnotation("DeviceID")
    public String mDeviceId = "";
    @DeviceAnnotation("MacAddr")
    public String mMacAddr = "";
    @DeviceAnnotation("QIMEI")
    public String mQIMEI = "";

    @DeviceAnnotation("TotalSpace")
    public long mTotalSpace;

    /**
     * 初始化基本设备信息
     */
    public TDMInfoHelper() {
        // getFields returns only public fields, so a new device field is filled only if it is
        // public, annotated, and either long or String.
        Field[] fields = TDMInfoHelper.class.getFields();
        for (Field field : fields) {
            if (field.isAnnotationPresent(DeviceAnnotation.class)) {
                DeviceAnnotation anno = field.getAnnotation(DeviceAnnotation.class);
                String value = anno.value();
                String type = field.getType().getName();
                try {
                    // The primitive type name is "long"; a boxed Long field would take the String
                    // branch.
                    if ("long".equals(type)) {
                        field.set(this, getTDMValueLong(value));
                        // The value is queried a second time just to log it, so each field costs
                        // two service calls.
                        GPMLogger.d(value + "  " + getTDMValueLong(value));
                    } else {
                        field.set(this, getTDMValueString(value));
                        GPMLogger.d(value + "  " + getTDMValueString(value));
                    }
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                    GPMLogger.e(e, "Dynamic set value failed: " + field.getName());
                }
            }
        }
    }

    /**
     * 获取TDM字符串类型值
     */
    private String getTDMValueString(String strValue){
        DeviceInfo<String> deviceInfo = MinoMex.getInstance().getStringDeviceInfo(strValue);
        // Status 0 or 1 counts as usable; any other status, e.g. 2, yields "".
        return deviceInfo.status == 0 || deviceInfo.status == 1 ? deviceInfo.value : "";
    }

    /**
     * 获取TDM长整型类型值
     */
    private long getTDMValueLong(String longValue){
        DeviceInfo<Long> deviceInfo = MinoMex.getInstance().getLongDeviceInfo(longValue);
        return deviceInfo.status == 0 || deviceInfo.status == 1 ? deviceInfo.value : 0;

    }
}
