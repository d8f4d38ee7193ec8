package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;

import java.util.HashMap;

/**
 * Runs one local task of a given kind and reports how its dispatch went.
 */
public abstract class LocalTaskBaseExecutor {
    protected LocalTaskParam mLocalParam;
    protected String mUuid;
    protected VmpCallback mVmpCallback;

    public LocalTaskBaseExecutor(LocalTaskParam param, String taskUUID, VmpCallback callback) {
        mLocalParam = param;
        mUuid = taskUUID;
        mVmpCallback = callback;
    }

    public abstract LocalTaskResult executeTask();

    /**
     * Sends ENQ_localTaskApi with the dispatch code; the task's own result follows in its own
     * report.
     */
    public void reportTaskExecuteResult2Cloud(LocalTaskResult result) {
        HashMap<String, String> report = new HashMap<>();
        report.put("type", mLocalParam.type);
        report.put("cmd", mLocalParam.cmd);
        report.put("name", mLocalParam.name);
        report.put("param", LocalTaskParam.generateJsonStr(mLocalParam));
        report.put("taskUuid", mUuid);
        report.put("invokeCode", String.valueOf(result.errorCode.getKey()));
        report.put("invokeMsg", result.errorDesc);
        ReportBase.report("localTaskApi", report);
    }
}
