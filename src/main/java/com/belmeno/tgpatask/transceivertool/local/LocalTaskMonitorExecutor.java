package com.belmeno.tgpatask.transceivertool.local;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;

import java.util.Locale;

/**
 * Starts or stops a periodic monitor: "udp" runs the UdpMonitor, "ping" the NetLatencyMonitor.
 * Both need the local monitor switch and the command in the monitor function list.
 */
public class LocalTaskMonitorExecutor extends LocalTaskBaseExecutor {
    public LocalTaskMonitorExecutor(LocalTaskParam param, String taskUUID, VmpCallback callback) {
        super(param, taskUUID, callback);
    }

    @Override
    public LocalTaskResult executeTask() {
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorAvailable()) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE, "localMonitor config func is closed!");
        }
        if (!TransceiverManager.getInstance().getControlConfig().getLocalMonitorFuncList().contains(mLocalParam.cmd)) {
            return new LocalTaskResult(ErrorCode.ERROR_CONFIG_FUNC_CLOSE,
                    String.format("localMonitor %s is closed", mLocalParam.cmd));
        }
        boolean start = mLocalParam.action.compareToIgnoreCase("start") == 0;
        if (!start && mLocalParam.action.compareToIgnoreCase("stop") != 0) {
            return new LocalTaskResult(ErrorCode.ERROR_PARAM_TASK_INVALID, "unknown action " + mLocalParam.action);
        }
        int invokeCode;
        switch (mLocalParam.taskCMD) {
            case UDP:
                invokeCode = start ? UdpMonitor.getInstance().start(mLocalParam, mVmpCallback)
                        : UdpMonitor.getInstance().stop();
                break;
            case PING:
            case ICMP:
                invokeCode = start ? NetLatencyMonitor.getInstance().start(mLocalParam, mVmpCallback)
                        : NetLatencyMonitor.getInstance().stop();
                break;
            default:
                invokeCode = ErrorCode.ERROR_PARAM_TASK_INVALID.getKey();
        }
        // The monitors return 0 on success and their own small codes otherwise.
        ErrorCode errorCode = invokeCode == 0 ? ErrorCode.SUCCESS : ErrorCode.getByCode(invokeCode);
        LocalTaskResult result = new LocalTaskResult(errorCode, String.format(Locale.ENGLISH, "invokeCode is %d", invokeCode));
        reportTaskExecuteResult2Cloud(result);
        return result;
    }
}
