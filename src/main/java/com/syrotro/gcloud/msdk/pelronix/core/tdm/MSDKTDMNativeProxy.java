/*
 * Forwards initialisation and event reports to the MinoMex singleton by looking up its class and
 * methods by name at call time, so nothing here links against that library. getTDMInstance
 * resolves the singleton afresh for every call. initialize runs on the caller's thread and reports
 * success, while each of the three report methods starts its own thread and returns at once, so
 * reports from successive calls have no guaranteed order among themselves.
 */
package com.syrotro.gcloud.msdk.pelronix.core.tdm;

import android.content.Context;

import com.syrotro.gcloud.msdk.pelronix.core.common.MSDKFile;
import com.syrotro.gcloud.msdk.pelronix.core.tools.MSDKLog;

import java.lang.reflect.Method;
import java.util.Map;

/**
 * Calls into the MinoMex library only through reflection, so this class loads and runs even
 * when that library is absent; every entry point then just logs and carries on.
 */
public class MSDKTDMNativeProxy {

    private static final String TDM_CLASS_NAME = "com.minomex.tdm.MinoMex";
    /**
     * Invokes the static getInstance with a null receiver. Any failure, including the class being
     * absent, is logged and yields null.
     */
    private static Object getTDMInstance(){
        Object tdm = null;
        try {
            Class<?> clazz = Class.forName(TDM_CLASS_NAME);
            Method method = clazz.getMethod("getInstance");
            tdm = method.invoke(null);
        } catch (Exception exp) {
            MSDKLog.w("","get TDM failed : "+exp.getMessage());
        }
        return tdm;
    }

    public static boolean initialize(Context context){
        MSDKLog.d("","initTDM start");
        boolean ret = false;
        try {
            Object tdm = getTDMInstance();
            if(tdm != null){
                // ret turns true only once initialize has been invoked without throwing; a missing
                // method or an exception inside it leaves false.
                Method method = tdm.getClass().getMethod("initialize");
                method.invoke(tdm);
                ret = true;
            }else{
                MSDKLog.d(""," tdm is null");
            }
        }catch (Exception exp){
            MSDKLog.w("",exp.getMessage()==null?"failed with invocation of initialize":exp.getMessage());
        }
        return ret;
    }

    public static void reportEvent(final int srcID, final String eventName, final Map<String, String> eventInfo){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    Method m=null;
                    Class<?> clazz = Class.forName(TDM_CLASS_NAME);
                    // Resolves reportEvent by its exact (int, String, Map) signature. If
                    // getTDMInstance returned null, invoking an instance method on a null receiver
                    // throws and lands in the catch below.
                    m = clazz.getMethod("reportEvent",int.class,String.class,Map.class);
                    m.invoke(getTDMInstance(),srcID,eventName,eventInfo);
                }catch (Exception exp){
                    MSDKLog.w("","reportEvent error: "+exp.getMessage());
                }
            }
        }).start();
    }

    public static void reportBinary(final int srcID, final String eventName, final String dataString){
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    // getBytes() encodes with the platform default charset, and the length sent is
                    // that encoded byte count, which can exceed dataString.length() for non-ASCII
                    // text.
                    byte[] data = dataString.getBytes();
                    Method m=null;
                    Class<?> clazz = Class.forName(TDM_CLASS_NAME);
                    m = clazz.getMethod("reportBinary",int.class,String.class,byte[].class,int.class);
                    m.invoke(getTDMInstance(),srcID,eventName,data,data.length);
                }catch (Exception exp){
                    MSDKLog.w("","reportBinary error: "+exp.getMessage());
                }
            }
        }).start();
    }

    public static void reportFile(final int srcID, final String eventName, final String filePath){
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The file is read on the worker thread, and a null result ends the thread before
                // any reflection is tried.
                byte[] data = MSDKFile.readFileWithReturnByte(filePath);
                if(data == null){
                    MSDKLog.e("","readFile error: byte is null");
                    return;
                }
                try{
                    Method m=null;
                    Class<?> clazz = Class.forName(TDM_CLASS_NAME);
                    // File contents go to the library's reportBinary, the same target reportBinary
                    // uses, as raw bytes rather than encoded text.
                    m = clazz.getMethod("reportBinary",int.class,String.class,byte[].class,int.class);
                    m.invoke(getTDMInstance(),srcID,eventName,data,data.length);
                }catch (Exception exp){
                    MSDKLog.e("","reportFile error: "+exp.getMessage());
                }
            }
        }).start();
    }
}
