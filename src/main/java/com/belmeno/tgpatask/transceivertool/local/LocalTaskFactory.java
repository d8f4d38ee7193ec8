/*
 * Entry point for a local task. start2Execute parses the JSON string into LocalTaskParam,
 * dispatches by task type to a general or monitor executor with a freshly generated uuid, and
 * turns any Throwable into FAILED. Parse failures and non-SUCCESS results are sent back through
 * the listener as a localTaskApi envelope carrying the raw task string. Successful results produce
 * no message here.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Log;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.Locale;

import org.json.JSONObject;

public class LocalTaskFactory {
    public static void start2Execute(String taskDataStr, VmpCallback listener) {
        LocalTaskParam localTaskData = new LocalTaskParam();
        if (!localTaskData.parseJson(taskDataStr)) {
            reportTaskExecuteResult2Game(new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "parse local task data to json error!"), localTaskData, taskDataStr, listener);
        } else {
            LocalTaskResult localTaskResult = executeTypeTask(localTaskData, listener);
            // only failed tasks are reported back to the game
            if (localTaskResult.errorCode != ErrorCode.SUCCESS) {
                reportTaskExecuteResult2Game(localTaskResult, localTaskData, taskDataStr, listener);
            }
        }
    }

    private static LocalTaskResult executeTypeTask(LocalTaskParam localTaskData, VmpCallback listener) {
        LocalTaskResult localTaskResult;
        try {
            // A new uuid is made per call and passed to the executor; tasks such as LocalDns use
            // it in the probed name and as taskUuid.
            String uuid = CosSigUtil.getUUID();
            if (localTaskData.taskType == LocalTaskType.TASK) {
                localTaskResult = new LocalTaskGeneralExecutor(localTaskData, uuid, listener).executeTask();
            } else if (localTaskData.taskType == LocalTaskType.MONITOR){
                localTaskResult = new LocalTaskMonitorExecutor(localTaskData, uuid, listener).executeTask();
            } else {
                // UNKNOWN, from an unrecognized type string, lands here.
                localTaskResult = new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "check local task data type error! type: " + localTaskData.taskType.getType());
            }
        } catch (Throwable e) {
            LogUtil.i("TGPATask", "call localTask exception");
            localTaskResult = new LocalTaskResult(ErrorCode.FAILED, "call localTask exception");
            e.printStackTrace();
        }
        return localTaskResult;
    }


    private static void reportTaskExecuteResult2Game(LocalTaskResult localTaskResult, LocalTaskParam localTaskData, String taskDataStr, VmpCallback listener) {
        try {
            LogUtil.i("TGPATask",
                    String.format(Locale.ENGLISH, "call localTask done, errorCode=%d, %s",
                            localTaskResult.errorCode.getKey(), localTaskResult.errorDesc));

            JSONObject resultData = new JSONObject();
            resultData.put("code", localTaskResult.errorCode.getKey());
            resultData.put("msg", localTaskResult.errorDesc);
            resultData.put("param", taskDataStr);
            resultData.put("cmd", localTaskData.taskCMD);
            resultData.put("type", localTaskData.taskType);
            resultData.put("data", new JSONObject());

            JSONObject report = new JSONObject();
            // The inner object is stored as a string, so receivers must parse localTaskApi a
            // second time; LocalDns nests it as an object instead.
            report.put("localTaskApi", resultData.toString());

            // A null listener throws here and is swallowed by the catch below, so the result is
            // then only logged.
            listener.notifySystemInfo(report.toString());
        } catch (Throwable e) {
            Log.e("TGPATask", "make report data for game exception!");
            e.printStackTrace();
        }
    }
}
