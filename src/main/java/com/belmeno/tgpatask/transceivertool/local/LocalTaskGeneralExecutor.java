/*
 * Runs a task of type TASK by picking an implementation from its command. TAPD commands need only
 * the tapd switch in the control config; all others need the general local-task switch and their
 * command string in the enabled function list. Each task's int code is mapped back to an ErrorCode
 * and wrapped in a LocalTaskResult whose message quotes the raw code. Only the non-tapd path also
 * reports that result to the cloud. The param, uuid and callback used throughout come from
 * LocalTaskBaseExecutor.
 */
package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.Locale;

public class LocalTaskGeneralExecutor extends LocalTaskBaseExecutor {
    public LocalTaskGeneralExecutor(LocalTaskParam param, String taskUUID, VmpCallback mVmpCallback) {
        super(param, taskUUID, mVmpCallback);
    }

    @Override
    public LocalTaskResult executeTask() {
        // The three tapd commands take a separate gate and skip the cloud report; every other
        // command, including UNKNOWN, goes through executeLocalTask.
        LocalTaskCMD cmdEnumValue = mLocalParam.taskCMD;
        if(cmdEnumValue == LocalTaskCMD.TAPD || cmdEnumValue == LocalTaskCMD.TAPDOPTION || cmdEnumValue == LocalTaskCMD.TAPDTEMP) {
            return executeTapdTask(cmdEnumValue);
        }else {
            return executeLocalTask(cmdEnumValue);
        }
    }

    public LocalTaskResult executeTapdTask(LocalTaskCMD cmdEnumValue) {
        // A closed tapd switch returns before any task object is created, so nothing is invoked.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTapdAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTapdApi config func is closed!");
        }
        int invokeCode;
        switch (cmdEnumValue) {
            case TAPDTEMP:
                invokeCode = new QueryTapdTemp().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case TAPDOPTION:
                invokeCode = new QueryTapdOption().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case TAPD:
                invokeCode = new UploadTapdFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // getByCode turns the task's int code back into an enum, e.g. SUCCESS.getKey() yields
        // SUCCESS.
        ErrorCode errorCode = ErrorCode.getByCode(invokeCode);
        LocalTaskResult localTaskResult = new LocalTaskResult(errorCode, String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
        return localTaskResult;
    }

    public LocalTaskResult executeLocalTask(LocalTaskCMD cmdEnumValue) {
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localTaskApi config func is closed!");
        }
        // Matching uses the command string, so one "ping" entry enables both ICMP and PING.
        if (!TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().contains(cmdEnumValue.getCMD())) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, String.format("localTaskApi %s 功能未打开 , all fuc: %s", cmdEnumValue.getCMD(),TransceiverManager.getInstance().getControlConfig().getLocalTaskFuncList().toString()));
        }
        int invokeCode;
        switch (cmdEnumValue) {
            case LOG:
                invokeCode = new UploadFile().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case DNS:
                invokeCode = new LocalDns().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case COUTOMEPIPE:
                invokeCode = new CustomPipe().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            // PING and ICMP both run IcmpDetect.
            case PING:
            case ICMP:
                invokeCode = new IcmpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case UDP:
                invokeCode = new UdpDetect().exceuteLocalTask(mLocalParam, mUuid, mVmpCallback);
                break;
            case QOS:
                // 可以优化成为命令模式
                String action = mLocalParam.action;
                if(action.compareToIgnoreCase("start")==0){
                    invokeCode = QosService.getInstance().startQosApp(mLocalParam);
                }else if(action.compareToIgnoreCase("stop")==0){
                    invokeCode = QosService.getInstance().stopQosApp(mLocalParam);
                }else{
                    invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
                }
                break;
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // This result goes to the cloud report whether it succeeded or not, unlike the tapd path;
        // the early returns for closed switches above skip the report.
        ErrorCode errorCode = ErrorCode.getByCode(invokeCode);
        LocalTaskResult localTaskResult = new LocalTaskResult(errorCode, String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
        reportTaskExecuteResult2Cloud(localTaskResult);
        return localTaskResult;
    }
}
