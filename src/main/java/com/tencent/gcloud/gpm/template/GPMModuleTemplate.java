/*
 * Common base for a reporting module. The constructor stores the module name, app id,
 * configuration strategy, report helper, session state and device helper, and builds four named
 * observers. Subclasses must implement the abstract calls and override only the optional ones they
 * support. Most optional calls here have empty bodies, and the three checks return 0, so a module
 * that does not override them ignores the call. setContext has to run before
 * addLifeCycleCallbacks, because the latter resolves the Application from the stored context.
 */
package com.tencent.gcloud.gpm.template;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.messageobserver.GeneralObserver;
import com.tencent.gcloud.gpm.messageobserver.IMessageObserver;
import com.tencent.gcloud.gpm.portal.SessionState;
import com.tencent.gcloud.gpm.reporter.TDMReportExecStatusHelper;
import com.tencent.gcloud.gpm.utils.ApplicationProvider;
import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;

import java.util.Map;

public abstract class GPMModuleTemplate
{
    /**
     * Created in the constructor, so subclasses can use these observers as soon as super()
     * returns.
     */
    protected IMessageObserver mMarkLevelActionObserver ;
    protected IMessageObserver mSetQualityActionObserver ;
    protected IMessageObserver mLogActionObserver ;
    protected IMessageObserver mFpsActionObserver ;

    /**
     * Set once in the constructor, except mContext, which only setContext assigns.
     */
    protected String mModuleName ;
    protected Context mContext;
    protected String mAppId ;

    protected CCStrategyTemplate mCCStrategyTemplate ;
    protected TDMReportExecStatusHelper mTdmReporterExecStatusHelper ;
    protected SessionState mSessionState;
    protected DeviceInfoHelper mDeviceInfoHelper;

    public GPMModuleTemplate(String moduleName, String appId,
                             CCStrategyTemplate ccStrategyTemplate,
                             TDMReportExecStatusHelper tdmReporterExecStatusHelper,
                             SessionState sessionState,
                             DeviceInfoHelper deviceInfoHelper)
    {
        mModuleName = moduleName ;
        mAppId = appId ;
        mCCStrategyTemplate = ccStrategyTemplate ;
        mTdmReporterExecStatusHelper = tdmReporterExecStatusHelper ;
        mSessionState = sessionState ;
        mDeviceInfoHelper = deviceInfoHelper ;

        // Each observer gets a fixed name and the flag true. Subclasses share these instances
        // instead of creating their own.
        mMarkLevelActionObserver = new GeneralObserver("GPMOnMarkLevelLoad", true) ;
        mSetQualityActionObserver = new GeneralObserver("GPMOnSetQuality", true) ;
        mLogActionObserver = new GeneralObserver("GPMOnLog", true) ;
        mFpsActionObserver = new GeneralObserver("GPMOnFpsNotify", true) ;
    }

    public  void setContext(Context context)
    {
        // Stores the application-wide context rather than the one passed in, so the module does
        // not keep an Activity alive. A null argument throws here.
        mContext = context.getApplicationContext() ;
    }

    public String getModuleName()
    {
        return mModuleName ;
    }
    public  void addLifeCycleCallbacks(Application.ActivityLifecycleCallbacks callbacks)
    {
        // If no Application can be resolved, for example before setContext, the callbacks are
        // simply not registered and nothing is reported.
        Application appl = ApplicationProvider.get(mContext) ;
        if (appl != null)
        {
            appl.registerActivityLifecycleCallbacks(callbacks) ;
        }
    }

    public CCStrategyTemplate getCCStrategy()
    {
        // Returns the same strategy instance given to the constructor, so changes made through it
        // are seen by the module too.
        return mCCStrategyTemplate;
    }


    /**
     * 初始化，需要传入游戏的gameid,分配的appkey,以及是否是debug版本
     * @param gameId 游戏唯一id
     * @param appKey 游戏在gpm系统中分配的唯一key
     * @param isDebugBuild 当前是否是debug的版本
     * @return 初始化的结果，0为成功
     */
    public abstract  int initContext(String gameId, String appKey, boolean isDebugBuild) ;


    /**
     * 获取错误信息.
     * 调用该函数提供的功能不会进行区分具体场景，只返回每个错误码的固定描述.
     * @param errorCode 错误码
     * @return 错误信息.
     */
    public abstract String getErrorMsg(int errorCode);

    /**
     * 关联角色的openid.
     * @param openid 角色的openid
     */
    public  abstract void setOpenId(final String openid) ;


    /**
     * 设置当前的服务器的信息
     * @param serverId 服务器id
     * @param hostName 服务器host名
     */
    public  void setServerInfo(final String serverId, final String hostName) {}

    /**
     * 上报关卡事件信息。
     * @param levelId 关卡id
     */
    public abstract void markLevelLoad(final String levelId) ;

    /**
     * 关卡继续
     */
    public  void markLevelContinue() {}

    /**
     * 关卡结束
     */

    public abstract void markLevelFin() ;

    /**
     * 关卡加载完成
     */
    public void markLevelLoadCompleted() {}

    /**
     * 游戏暂停
     */
    public void markLevelPause() {}

    /**
     * 保存帧率信息
     *
     *@param clientAverageFps 当前client纬度的平均帧率
     * @param countFrame 当前累计的帧数
     * @param clientSample 参与数据统计的节点数
     * @param bad 当前超过{GPMConst.GPM_BAD_FRAME_TIMEOUT}的掉帧次数
     *
     */
    public void saveFps(float clientAverageFps, int countFrame, int clientSample, int bad, int countsmooth, int fpsLevel, int fpsMax, int stability, int clientMinute, int levelId, String fpsTag)
    {
    }

    /**
     * 获取事件上报接口功能:支持游戏事件上报(例如角色信息,版本信息,网络信息,activity信息等),上报后的数据可以在GPM后台查看
     */
    public  void postEvent(String eventId, String param) {}

    /**
     * 获取事件上报接口功能:支持游戏事件上报(例如角色信息,版本信息,网络信息,activity信息等),上报后的数据可以在GPM后台查看
     */
    public  void postEvent(String eventId, Map<String, String> params) {}

    /**
     * The default does nothing. A subclass that reports step events overrides this; the two
     * trailing booleans are not used at this level.
     */
    public  void postStepEvent(String eventCategory, int stepId, int stepStatus, int stepCode, String stepExplain, String extInfo, boolean testsBool, boolean testsBool2){}

    /**
     * Dyeing events and the post-event switch are ignored unless overridden.
     */
    public void postDyeingEvent(int dyeingType, String params) {}
    public void enablePostEventFunc() {}

    /**
     * 轨迹上报功能:支持轨迹上报(例如角色的运动轨迹,角色的其它行为)，上报后的数据可以在GPM后台查看.
     */
    public void postCoordinates(float x, float y, float z, float rot, float pitch, float yaw){}

    /**
     * 检测Root信息功能:支持检查ROOT和Hook的功能
     */
    public int checkDCLSByQcc(String pkgName, String apkName,  String position) {
        // Returns 0 when a module does not override the check.
        return 0 ;
    }

    public int checkDCLSByQccSync(String pkgName, String signature,  String path) {
        // Returns 0 when a module does not override the synchronous check.
        return 0 ;
    }

    public int checkDCLSByString(String pkgName, String signature,  String path, String md5) {
        // Returns 0 when a module does not override the string-based check.
        return 0 ;
    }

    /**
     * Scene end, version and quality settings are ignored unless overridden.
     */
    public  void AutoEndScene(boolean isQuick) {}
    public  void setVersionIden(String version) {}
    public  void setQulaity(int quality, int fps) {}

    /**
     * Both custom-parameter overloads, for game-wide and per-category values, are ignored unless
     * overridden.
     */
    public  void addCustomParamsInGame(String key) {}
    public  void addCustomParamsInStepEvent(String eventCategory, String key) {}

    public  void addCustomParamsInGame(Map<String, String> params){}
    public  void addCustomParamsInStepEvent(String eventCategory, Map<String,String> params){}

    public  void TraceRoute(String domain) {}
    public  void ScanWifiInfo() {}

    /**
     * Tag begin and end calls are ignored unless overridden, so pairing them is left to the
     * subclass.
     */
    public  void beginTag(String tag) {}
    public  void endTag() {}
    public  void beginExtTag(String tag) {}
    public  void endExtTag(String tag) {}

    public  void PostFrame() {}
    public  void saveGpuInfo(String gpuInfo){}
    public  void postNetLatency(int wifiId){}
    /**
     * Required: each module must define how it enables debug mode.
     */
    public  abstract void enableDebugMode() ;
    public void detectInTimeout() {}
    /**
     * Link requests for a step-event category are ignored unless a module overrides this.
     */
    public void linkStepEventSession(String eventCategory){}
    public void syncServerTime(long timeStmap){}
    public void setTargetFramerate(int nRate) {}

    /**
     * The default ignores every engine metadata field.
     */
    public void setEngineMetaInfo(int type, String version, int build, String platFormStr, String versionFlag,
                                  String engineName, int isEnableJit, int useAppDeclaredThreads, int enableGcca,int isMultiThreadsRender) {}
    /**
     * The device class is ignored unless overridden.
     */
    public void setDefinedDeviceClass(int deviceClass) {}

}
