/*
 * Loads a system ID provider class by reflection when constructed and calls its getOAID(Context)
 * method on demand. getOaid reports not supported unless all three reflected pieces were loaded.
 * Otherwise it invokes the method on the calling thread and maps the returned string to success or
 * an empty result.
 */
package com.belmeno.mgpa.deviceid.base;

import android.content.Context;
import android.text.TextUtils;

import com.belmeno.mgpa.deviceid.DeviceIDResult;
import com.belmeno.mgpa.deviceid.IDeviceIDGetter;
import com.belmeno.mgpa.deviceid.utils.LogUtil;

import java.lang.reflect.Method;

public class XiaomiIdGetter extends AbstractIdGetter {

    private Class providerClass;
    private Object providerInstance;
    private Method getOaidMethod;

    public XiaomiIdGetter(Context context, IDeviceIDGetter callback){
        super(context, callback);
        this.loadProvider();
    }

    /**
     * Any failure stops loading partway and leaves the later fields null. For example, a class
     * found without getOAID leaves getOaidMethod null, so isProviderReady returns false.
     */
    private  void loadProvider(){
        try {
            providerClass = Class.forName("com.android.id.impl.IdProviderImpl");
            providerInstance = providerClass.newInstance();

            final Class<?>[] argType = new Class<?>[1];
            argType[0] = Context.class;
            getOaidMethod = providerClass.getMethod("getOAID", argType);
        } catch (Exception e) {
            LogUtil.error("This device is not support for getting xiaomi device id.", e);
        }
    }

    private boolean isProviderReady(){
        return providerClass != null && providerInstance != null && getOaidMethod !=null;
    }

    public void getOaid(){
        if(!this.isProviderReady()){
            callback.onComplete(DeviceIDResult.VENDOR_NOT_SUPPORT, null);
            return;
        }

        try{
            String oaid = (String)getOaidMethod.invoke(providerInstance, context);
            if (TextUtils.isEmpty(oaid)) {
                callback.onComplete(DeviceIDResult.OAID_GET_NULL, null);
            } else {
                callback.onComplete(DeviceIDResult.SUCCESS, oaid);
            }
        } catch (Throwable e) {
            LogUtil.debug("get device id exception!", e);
            callback.onComplete(DeviceIDResult.OAID_GET_EXCEPTION, null);
        }
    }
}
