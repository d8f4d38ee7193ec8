/*
 * Base class for network command tasks, carrying the status and error code that a runner moves
 * through a small state machine. Each guard method (checkPramaResult, checkExecuteNum, checkState)
 * returns false after setting a terminal status and error code. reportResult sends the result map
 * once the task reaches a finished state. Subclasses fill data and result and set status inside
 * executeTask.
 */
package com.belmeno.tgpatask.transceivertool.command;

import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;
import java.util.Locale;

public abstract class TNetCommandTask {
    public final String tag = "TGPATask_Task";

    public int status = TaskStatus.TODO.getKey();
    public long taskID = 0;
    public String name = "";
    public String type = "";
    public String taskScene = "";

    public HashMap<String, String> data = null;
    public HashMap<String, String> result = null;

    public int executeCount = 0;
    public int errorCode = ErrorCode.SUCCESS.getKey();

    public abstract void executeTask();

    public abstract boolean checkParamValid();


    /**
     * Turns a false from the subclass's checkParamValid into status FAILED with
     * ERROR_PARAM_TASK_INVALID.
     */
    public boolean checkPramaResult() {
        if (!checkParamValid()) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Failed: checkParamValid false", taskID));
            this.status = TaskStatus.FAILED.getKey();
            this.errorCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
            return false;
        }

        return true;
    }

    public boolean checkExecuteNum() {
        // The count is raised before the test, so the first three calls pass and the fourth (count
        // 4) marks the task DISCARD with ERROR_TASK_OVER_MAXIMUM.
        executeCount++;
        if (executeCount > 3) {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d Discard: it has run 3 times", taskID));
            this.status = TaskStatus.DISCARD.getKey();
            this.errorCode = ErrorCode.ERROR_TASK_OVER_MAXIMUM.getKey();
            return false;
        }
        return true;
    }


    public boolean checkState() {
        if (status == TaskStatus.TODO.getKey()) {
            status = TaskStatus.DOING.getKey();
        } else if (status == TaskStatus.DOING.getKey()) {
            //redo task
            status = TaskStatus.REDO.getKey();
        } else {
            LogUtil.e(tag, String.format(Locale.ENGLISH, "TaskId=%d current status %d can not execute here,so this task is discarded!", taskID, status));
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_STATUS_UNSUPPORT.getKey();
            return false;
        }
        return true;
    }

    public void reportResult() {
        LogUtil.i(tag, "report status=" + status);
        // Unfinished statuses and UPLOAD are skipped. Setting UPLOAD after the report therefore
        // blocks a second send, so each finish is reported at most once.
        if (status == TaskStatus.UPLOAD.getKey()
                || status == TaskStatus.REDO.getKey()
                || status == TaskStatus.DOING.getKey()
                || status == TaskStatus.TODO.getKey()) {
            return;
        }

        ReportBase.report(type, result);
        status = TaskStatus.UPLOAD.getKey();
    }

}
