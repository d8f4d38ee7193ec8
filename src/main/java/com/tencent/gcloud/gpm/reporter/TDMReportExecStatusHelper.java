package com.tencent.gcloud.gpm.reporter;

/**
 * TDM上报API调用次数接口实现
 */
public class TDMReportExecStatusHelper {

    /**
     * volatile is required for double-checked locking, so that no other thread sees a half-built
     * instance.
     */
    private static volatile TDMReportExecStatusHelper sInstance;

    public static TDMReportExecStatusHelper getInstance(){

        if(sInstance==null){
            synchronized (TDMReportExecStatusHelper.class){
                if(sInstance==null){
                    sInstance = new TDMReportExecStatusHelper();
                }
            }
        }

        return sInstance;
    }



    /**
     * @param className 业务类名
     * @param funcName 功能接口
     * @param code 返回码
     * @param retCode 业务返回码
     * @param reason 错误消息
     * @param costTime 耗时(毫秒)
     */
    public void postFunctionStatus(String className,String funcName, int code, int retCode,String reason,int costTime){
    }
}
