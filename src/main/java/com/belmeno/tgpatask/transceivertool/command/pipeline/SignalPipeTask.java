/*
 * Runs one remote signal command and records its outcome in a result map for reporting. The
 * constructor copies the incoming message into data and seeds result with every report key, while
 * executeTask checks config switches, the target type and the OS level, then routes the signal
 * value. Two fixed signal codes turn the SDK debug log mode on or off through a marker file under
 * the app's external files directory. Any other value is wrapped in JSON and handed to the game's
 * registered signal callback. checkParamValid validates and fills in the same data map.
 */
package com.belmeno.tgpatask.transceivertool.command.pipeline;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.FileUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONObject;

public class SignalPipeTask extends TNetCommandTask {
    /**
     * msg is copied with putAll into a fresh map, so later writes to data, such as the
     * sensitiveInfo default, do not touch the caller's map; a null msg throws here.
     */
    public SignalPipeTask(String name, long taskID, String type, Map<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskID;
        this.type = type;

        this.result = new HashMap<>();
        this.data = new HashMap<>();
        this.data.putAll(msg);

        // Every report key is present from the start, holding an empty string, so a task that
        // stops early still reports the full set of fields.
        this.result.put("taskScene", taskScene);
        this.result.put("taskid", String.valueOf(taskID));
        this.result.put("event_id", CosSigUtil.getUUID());
        this.result.put("event_type", name);
        this.result.put("client_addr", "");
        this.result.put("network_type", "");
        this.result.put("signal_name","");
        this.result.put("signal_time","");
        this.result.put("signal_result","");
        this.result.put("event_code","");
        this.result.put("event_total_time","");
    }

    @Override
    public void executeTask() {
        // Taken before any check so that event_total_time covers the whole run, including early
        // exits inside the try block.
        long timeBeginTask = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d",
                super.taskID, this.data.toString(), timeBeginTask));

        // This return sits outside the try, so the finally block does not run and event_code and
        // event_total_time stay empty.
        if (TransceiverManager.getInstance().getControlConfig().getSignalpipeAvailable() == false) {
            LogUtil.d("TGPATask_Task", "[SignalPipeTask.executeTask] failed,callback func is closed");
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
            return;
        }

        try {
            // The task type must appear in the released function list. This return is inside the
            // try, so finally still records event_code.
            if (!TransceiverManager.getInstance().getControlConfig().getReleaseTaskFuncList().contains(type)) {
                LogUtil.e("TGPATask_Task", String.format("forbidden task type %s", name));
                this.errorCode = ErrorCode.ERROR_CONFIG_FUNC_CLOSE.getKey();
                return;
            }

            if (!checkOSVerion()) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,
                        "TaskId=%d Failed: CheckOSVerion fail", super.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_OSVERSION_UNSUPPORT.getKey();
                return;
            }

            // checkParamValid already rejects a null signal, but executeTask re-checks it and
            // reports it as a decrypt error.
            String signalCtx = this.data.get("signal");
            if (signalCtx == null) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,
                        "TaskId=%d Failed: CheckContext fail", super.taskID));
                this.status = TaskStatus.FAILED.getKey();
                this.errorCode = ErrorCode.ERROR_AUTH_DECRYPT.getKey();
                return;
            }
            int ret;
            long beginTime;
            // compareToIgnoreCase returns 0 only for a case-insensitive match, so either letter
            // case of the fixed code selects this branch.
            if(0==signalCtx.compareToIgnoreCase("D00QPGxYAdSXy67zRwv")){
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk openSDKLogMode execute begin ",
                        super.taskID, signalCtx));
                beginTime = System.currentTimeMillis();
                ret = openSDKLogMode();
                // signal_time measures only the log-mode call in milliseconds, not the checks
                // before it.
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis()-beginTime));
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk openSDKLogMode execute end ",
                        super.taskID, signalCtx));
                this.result.put("signal_result",  String.valueOf(ret));
                errorCode = ErrorCode.SUCCESS.getKey();
            } else if(0==signalCtx.compareToIgnoreCase("D99QmaNDQhsfTUJMkWj")) {
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute begin ",
                        super.taskID, signalCtx));
                beginTime = System.currentTimeMillis();
                ret = closeSDKLogMode();
                this.result.put("signal_time", String.valueOf(System.currentTimeMillis()-beginTime));
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:sdk closeSDKLogMode execute end ",
                        super.taskID, signalCtx));
                this.result.put("signal_result",  String.valueOf(ret));
                errorCode = ErrorCode.SUCCESS.getKey();
            } else if(TransceiverManager.getInstance().signalPipeCallback==null){
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d Fail:game callback unregisted ",
                        super.taskID));
                this.result.put("signal_time", "0");
                this.result.put("signal_result",ErrorCode.ERROR_PROCESS_NO_CMD.getKeyStr());
                errorCode = ErrorCode.ERROR_PROCESS_NO_CMD.getKey();
            } else{
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:game callback execute begin ",
                        super.taskID, signalCtx));
                beginTime = System.currentTimeMillis();
                // The callback receives a one-key JSON text; for a signal "abc" that is
                // {"signalpipe":"abc"}. Its int return value becomes signal_result.
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("signalpipe",signalCtx);
                ret = TransceiverManager.getInstance().signalPipeCallback.notifySystemInfo(jsonObject.toString());
                errorCode = ErrorCode.SUCCESS.getKey();
                this.result.put("signal_time",  String.valueOf(System.currentTimeMillis()-beginTime));
                LogUtil.i("TGPATask_Task",String.format(Locale.ENGLISH,"TaskId=%d signalCtx=%s:game callback execute end ",
                        super.taskID, signalCtx));
                this.result.put("signal_result",  String.valueOf(ret));
                errorCode = ErrorCode.SUCCESS.getKey();
            }

            // These fields are filled only when the try block completes; early returns and
            // exceptions leave them empty.
            this.result.put("client_addr", TransceiverManager.getInstance().localIp4);
            this.result.put("network_type", TransceiverManager.getInstance().netaccesstype);
            this.result.put("signal_name", signalCtx);
            this.status = TaskStatus.DONE.getKey();

        } catch (Exception exp) {
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,
                    "TaskId=%d Fail:%s ", super.taskID, exp.toString()));
        } finally {
            LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"TaskId=%d End ",
                    super.taskID));
            // finally also runs after the returns inside try. For example, a start at 1000 ms and
            // an end at 1250 ms store "250".
            long timeEndTask = System.currentTimeMillis();
            this.result.put("event_code", String.valueOf(errorCode));
            this.result.put("event_total_time",String.valueOf(timeEndTask-timeBeginTask));
        }
    }

    @Override
    public boolean checkParamValid() {
        if (this.data == null) {
            return false;
        }

        if (!this.data.containsKey("type")) {
            return false;
        }

        if (!this.data.containsKey("signal") || (this.data.get("signal") == null) ||
                (this.data.get("signal").length() < 1) ||
                (this.data.get("signal").length() > 2048)) {
            return false;
        }

        if (!this.data.containsKey("sensitiveInfo") || (this.data.get("sensitiveInfo") == null)) {
            this.data.put("sensitiveInfo", "");
        }

        return true;
    }

    /**
     * LOLLIPOP is API level 21, so any device at or above it passes.
     */
    private boolean checkOSVerion() {
        /* Supported version 5.0 above */
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP);
    }

    /**
     * Returns an ErrorCode key rather than throwing. A null app context gives the data-init code,
     * any exception gives the IO code, and otherwise the result is SUCCESS even when the marker
     * file is rejected.
     */
    private int openSDKLogMode()
    {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (null == context)
        {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }

        try
        {
            // The marker path is <external files dir>/ENQSDK/vmpdebug.log, the same path that
            // closeSDKLogMode deletes.
            String logDebugRootPath = FileUtil.getExFileDir(context);
            String logFilePath = String.format("%s/ENQSDK/%s", logDebugRootPath, "vmpdebug.log");

            // The directory is created before the file so that the file has a parent to be created
            // in.
            FileUtil.createDirs(String.format("%s/ENQSDK/", logDebugRootPath));
            FileUtil.createFile(logFilePath);

            // The log level is raised only when LogUtil accepts the marker file.
            if (LogUtil.checkDebugLogFile(logFilePath)) {
                LogUtil.d("TGPATask_Task", "found log file. logfile path: " + logFilePath);
                LogUtil.setLevel(2);
            }
        }
        catch (Exception e)
        {
            LogUtil.e("TGPATask_Task", e.toString());
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }
        LogUtil.i("TGPATask_Task", "开启SDK日志模式成功");
        return ErrorCode.SUCCESS.getKey();
    }

    /**
     * Deletes the marker file if it exists, logging whether the delete succeeded, then closes
     * every log mode whether or not the file was there.
     */
    private int closeSDKLogMode() {
        Context context = TransceiverManager.getInstance().getAppContext();
        if (null == context)
        {
            return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
        }
        try
        {
            String logDebugRootPath = FileUtil.getExFileDir(context);
            String logFileName = "vmpdebug.log";
            String logFilePath = String.format("%s/ENQSDK/%s", logDebugRootPath, logFileName);

            File file = new File(logFilePath);
            if(file.exists()) {
                LogUtil.v("TGPATask_Task", String.valueOf(file.delete()));
            }
            LogUtil.closeAllLogMode();
            // Uses android.util.Log directly, so this line is written even after LogUtil's log
            // modes have just been closed.
            Log.i("TGPATask_Task", "关闭SDK日志模式成功");
        }
        catch (Exception e)
        {
            LogUtil.e("TGPATask_Task", e.toString());
            return ErrorCode.ERROR_SYSTEM_IO.getKey();
        }

        return ErrorCode.SUCCESS.getKey();
    }
}
