/*
 * Collects device and session attributes once, locates an optional event-reporting component
 * through reflection, and sends events or files down whichever path the caller picks. init must
 * run before the report methods: it fills the static attribute fields that report and
 * report2SelfServer copy into every event, and until then those fields hold null. init probes the
 * TDM class first and keeps its instance and methods on the singleton. It returns early when TDM
 * yields a UID longer than three characters and its model lookup succeeds; otherwise it goes on to
 * probe the beacon class. upload2Cos either hands a file's bytes to the TDM binary method or PUTs
 * the file over HTTPS, and the two report methods pass their merged maps to SimpleReport or
 * Reporter.
 */
package com.belmeno.tgpatask.transceivertool.report;

import android.os.Build;

import com.belmeno.mgpa.report.Reporter;
import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.util.AppUtil;
import com.belmeno.tgpatask.transceivertool.util.DeviceInfoUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class ReportBase {


    /**
     * 基础信息
     */
    static String appid, openId, xid, mobileType, osType, osVersion, manufacturer, sdkVersion, isRoot, executeScene;
    /**
     * Set by init from the TDM device info, or by setModel; it stays null if neither runs.
     */
    static String model;
    /**
     * Created eagerly, so every caller shares the same reflection handles and flags.
     */
    private static final ReportBase ourInstance = new ReportBase();
    /**
     * Set to true only when the beacon class resolves and its QIMEI value is longer than three
     * characters.
     */
    boolean mIsBeaconAvailable = false;
    /**
     * Set to true only when getTDMUID returns more than three characters; upload2Cos refuses the
     * tdm-binary mode while it is false.
     */
    boolean mIsTdmAvailable = false;
    /**
     * Receiver for every TDM method invocation; it is obtained from the class's static
     * getInstance.
     */
    Object sTDMInstance;
    Method sMethodReportDataToBeacon;
    Method sMethodReportDataToTDMMap;
    /**
     * Optional: if the lookup fails, the field stays null and the other TDM lookups still go
     * ahead.
     */
    Method sMethodReportDataRealTimeToTDMMap;
    /**
     * Used by upload2Cos with event id 20014, the key name, the file bytes and their length.
     */
    Method sMethodReportDataToTDMBin;

    private ReportBase() {
    }

    public static ReportBase getInstance() {
        return ourInstance;
    }

    /**
     * 初始化基础信息, 并通过反射检查tdm与beacon上报组件是否可用
     */
    public void init() {
        appid = TransceiverManager.getInstance().appid;
        openId = TransceiverManager.getInstance().openid;
        xid = TransceiverManager.getInstance().xid;
        executeScene = TransceiverManager.getInstance().scene;
        // Stores the emulator check as the text "true" or "false".
        mobileType = String.valueOf(DeviceInfoUtil.isRunningOnEmulator());
        osType = "android";
        osVersion = Build.VERSION.RELEASE;
        manufacturer = Build.MANUFACTURER;
        // The same version text is hardcoded in the log line below and in SimpleReport's envelope,
        // so a version change has to touch all of them.
        sdkVersion = "1.3.5.4";
        isRoot = String.valueOf(DeviceInfoUtil.isRooted());
        LogUtil.debug("ENQ code version is %s, feature: %s, oversea: %s",
                new Object[]{"1.3.5.4", Boolean.FALSE, Boolean.FALSE});

        // Lookup order is the configured TDM class first, then the built-in MinoMex name; a
        // failure at either step only logs and leaves tdmClass null.
        Class<?> tdmClass;
        try {
            tdmClass = Class.forName(TransceiverManager.getInstance().getBaseConfig().getTdmPackage());
        } catch (Exception e) {
            LogUtil.w("TGPATask", "can not find the newest data report component version!");
            tdmClass = null;
        }
        if (tdmClass == null) {
            try {
                tdmClass = Class.forName("com.minomex.tdm.MinoMex");
            } catch (Exception e) {
                LogUtil.w("TGPATask", "can't find the inner data report component version!");
            }
        }
        if (tdmClass != null) {
            try {
                // getInstance is static, hence the null receiver; a failure here, or on
                // reportEvent, reportBinary or getTDMUID, lands in the outer catch with
                // mIsTdmAvailable still false.
                sTDMInstance = tdmClass.getMethod("getInstance").invoke(null);
                sMethodReportDataToTDMMap = tdmClass.getMethod("reportEvent", int.class, String.class, Map.class);
                try {
                    sMethodReportDataRealTimeToTDMMap = tdmClass.getMethod("realTimeReportEvent", int.class,
                            String.class, Map.class, boolean.class);
                } catch (Throwable e) {
                    LogUtil.d("TGPATask", "tdm real time report api is not available.");
                }
                sMethodReportDataToTDMBin = tdmClass.getMethod("reportBinary", int.class, String.class,
                        byte[].class, int.class);
                String tdmUid = (String) tdmClass.getMethod("getTDMUID").invoke(sTDMInstance);
                LogUtil.d("TGPATask", "tdmUid is " + tdmUid);
                // A non-null UID of at least four characters counts as usable; for example "abc"
                // is rejected.
                if (tdmUid != null && tdmUid.length() > 3) {
                    LogUtil.d("TGPATask", "tdm is avaiable.");
                    mIsTdmAvailable = true;
                    Object modelInfo = tdmClass.getMethod("getStringDeviceInfo", String.class)
                            .invoke(sTDMInstance, "Model");
                    // The device-info call returns an object whose public field "value" holds the
                    // model string, so it is read reflectively.
                    model = (String) modelInfo.getClass().getField("value").get(modelInfo);
                    // Returning here skips the beacon probe once TDM has been accepted.
                    return;
                }
                LogUtil.d("TGPATask", "tdm is not available.");
            } catch (Throwable e) {
                e.printStackTrace();
                LogUtil.e("TGPATask", "check tdm method exception. ");
            }
        }

        //tdm不可用时检查beacon
        try {
            Class<?> beaconClass = Class.forName("com.tencent.beacon.event.UserAction");
            // Static method, so it is invoked with a null receiver.
            String beaconUid = (String) beaconClass.getMethod("getQIMEI").invoke(null);
            LogUtil.d("TGPATask", "beaconUid is " + beaconUid);
            // The report method is resolved even when the UID later fails the length check.
            sMethodReportDataToBeacon = beaconClass.getMethod("onUserAction", String.class, boolean.class,
                    long.class, long.class, Map.class, boolean.class, boolean.class);
            if (beaconUid != null && beaconUid.length() > 3) {
                LogUtil.d("TGPATask", "beacon is avaiable.");
                mIsBeaconAvailable = true;
            } else {
                LogUtil.d("TGPATask", "beacon is not available.");
            }
        } catch (Throwable e) {
            LogUtil.d("TGPATask", "check beacon method exception. " + e.toString());
        }
    }

    /**
     * 设置机型
     * @param md
     */
    public void setModel(String md) {
        model = md;
    }

    /**
     * 获取机型
     * @return
     */
    public String getModel() {
        return model;
    }

    /**
     * 上传已生成文件到COS
     * @param dumpFilePath 已生成文件路径
     * @param cosKeyName   cosKey
     * @param host         上传地域
     * @param auth         上传凭证
     * @param uploadMothod 上传方式: tdm-binary 或 cos-put
     * @return 参考ErrorCode
     */
    public int upload2Cos(String dumpFilePath, String cosKeyName,
                          String host, String auth, String uploadMothod) {
        String path = dumpFilePath;

        // uploadMothod must be non-null, since compareToIgnoreCase is called on it directly; the
        // mode match ignores case.
        if (uploadMothod.compareToIgnoreCase("tdm-binary") == 0) {
            //上传文件方式为: TDM Binary
            if (mIsTdmAvailable && sTDMInstance != null && sMethodReportDataToTDMBin != null) {
                try {
                    // Reads the whole file into memory before handing it over.
                    byte[] b = FileUtil.file2ByteArray(path);
                    sMethodReportDataToTDMBin.invoke(sTDMInstance, 20014, cosKeyName, b, b.length);
                    LogUtil.d("TGPATask", "upload file by tdm, ok ");
                    // The file is deleted only when the invocation returns normally; if it throws,
                    // the file stays on disk.
                    FileUtil.deleteFile(path);
                    return ErrorCode.SUCCESS.getKey();
                } catch (Exception e) {
                    LogUtil.e("TGPATask", String.format("upload file by tdm, exception:%s",
                            e.toString()));
                    return ErrorCode.ERROR_REPORTER_EXE_FAIL.getKey();
                }
            } else {
                LogUtil.d("TGPATask", "upload file by tdm, reporter unAvail ");
                return ErrorCode.ERROR_REPORTER_UNAVAIL.getKey();
            }
        } else if (uploadMothod.compareToIgnoreCase("cos-put") == 0) {
            //上传文件方式为: cos put
            if (null != host && host.length() >= 10) {

                // The host must start with "transceivertool", end with the configured default
                // domain, and split on dots into exactly five labels, for example a.cos.b.c.d.
                if (host.startsWith("transceivertool") && host.endsWith(TransceiverManager.getInstance().getBaseConfig().getCosDefaultDomain())) {
                    String[] hostArray = host.split("\\.");
                    if (hostArray.length == 5) {
                        // The first label must end with the configured appid, and the second label
                        // must equal "cos", ignoring case.
                        if (hostArray[0].endsWith(TransceiverManager.getInstance().getBaseConfig().getQcloudAppid()) && hostArray[1].compareToIgnoreCase("cos") == 0) {
                            //有效的参数: host, cosKeyName, auth
                            String url = String.format("https://%s/%s", host, cosKeyName);
                            HttpUtil httpUtil = new HttpUtil();
                            // Read and connect timeouts are 3000 ms each.
                            httpUtil.setmReadTimeout(3000);
                            httpUtil.setmConnectTimeout(3000);
                            int rt = httpUtil.putFile(url, auth, path);

                            // The file is deleted before the status is inspected, so it is removed
                            // whatever the outcome of the request.
                            FileUtil.deleteFile(path);
                            // 0 is treated as no response and 200 as success; any other status is
                            // mapped to the auth error.
                            if (rt == 0) {
                                //HTTP请求失败
                                LogUtil.d("TGPATask", "upload file by cos-put, http resp is null ");
                                return ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                            } else if (rt == 200) {
                                //上传成功
                                LogUtil.d("TGPATask", "upload file by cos-put, ok ");
                                return ErrorCode.SUCCESS.getKey();
                            } else {
                                //cos auth failed.
                                LogUtil.e("TGPATask", "upload file by cos-put, Remote cosServer response:cos auth fail");
                                return ErrorCode.ERROR_AUTH_COS.getKey();
                            }
                        } else {
                            LogUtil.e("TGPATask", "uplod file by cos-put, parse COS_DEFAULT_APPID or cos failed");
                            return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                        }
                    } else {
                        LogUtil.e("TGPATask", "uplod file by cos-put, parse hostArray length failed:" + hostArray.length);
                        return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                    }
                } else {
                    LogUtil.e("TGPATask", "uplod file by cos-put, parse COS_DEFAULT_BUCKET or COS_DEFAULT_DOMAIN failed");
                    return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
            } else {
                LogUtil.e("TGPATask", "uplod file by cos-put, host==null||host.length()<10");
                return ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            }
        } else {
            LogUtil.e("TGPATask", String.format("unSupport uploadMethod:%s", uploadMothod));
            return ErrorCode.ERROR_REPORTER_METHOD_UNSUPPORT.getKey();
        }
    }

    /**
     * 上报到自建服务器
     * @param eventName
     * @param dataMap
     */
    public void report2SelfServer(String eventName, HashMap<String, String> dataMap) {
        // Unlike report, this map carries report_time but no event_time, sdk_type or sdk_tag;
        // SimpleReport adds those fields to the outer envelope.
        Map<String, String> commonMap = new HashMap<>();

        commonMap.put("report_time", new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH)
                .format(new Date()));

        commonMap.put("sdk_version", sdkVersion);
        commonMap.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));
        commonMap.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));
        commonMap.put("appid", appid);
        commonMap.put("manufacturer", manufacturer);
        commonMap.put("model", model);
        commonMap.put("mobile_type", mobileType);
        commonMap.put("open_id", openId);
        commonMap.put("xid", xid);
        commonMap.put("executeScene", executeScene);
        commonMap.put("os_type", osType);
        commonMap.put("os_version", osVersion);
        commonMap.put("is_root", isRoot);
        commonMap.put("netprottype", TransceiverManager.getInstance().netprottype);
        commonMap.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);

        // Caller entries go in last, so any key the caller shares with a common field replaces the
        // common value.
        commonMap.putAll(dataMap);

        // This call blocks until SimpleReport succeeds or runs out of retries, which can be about
        // 50 s of sleeping plus request time.
        SimpleReport.reportDataRealTime("ENQ_" + eventName, commonMap);
    }

    /**
     * 上报事件
     * @param eventname
     * @param dataMap
     */
    public static void report(String eventname, HashMap<String, String> dataMap) {
        // Static, so it relies on the static fields that init has set; called earlier, it puts
        // nulls into the map.
        HashMap<String, String> commonMap = new HashMap<>();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss", Locale.ENGLISH);
        commonMap.put("sdk_version", sdkVersion);//上报插件版本号
        commonMap.put("game_version", String.valueOf(AppUtil.getAPPVersionName()));//客户端游戏版本号
        commonMap.put("game_code", String.valueOf(AppUtil.getAPPVersionCode()));//客户端游戏代码版本号
        commonMap.put("appid", appid);
        commonMap.put("manufacturer", manufacturer);//设备厂商
        commonMap.put("model", model);//设备型号
        commonMap.put("mobile_type", mobileType);//是否运行在模拟器上
        commonMap.put("open_id", openId);//用户 ID
        commonMap.put("xid", xid);
        commonMap.put("executeScene", executeScene);
        commonMap.put("os_type", osType);//操作系统
        commonMap.put("os_version", osVersion);//操作系统版本号
        commonMap.put("is_root", isRoot);//设备是否 root
        commonMap.put("netprottype", TransceiverManager.getInstance().netprottype);//网络协议类型
        commonMap.put("netaccesstype", TransceiverManager.getInstance().netaccesstype);//网络接入类型
        commonMap.put("event_time", sdf.format(new Date()));
        commonMap.put("sdk_type", "task");
        commonMap.put("sdk_tag", "Android");

        // As in report2SelfServer, caller entries override common fields with the same key.
        commonMap.putAll(dataMap);
        Reporter.report("ENQ_" + eventname, commonMap);
    }
}
