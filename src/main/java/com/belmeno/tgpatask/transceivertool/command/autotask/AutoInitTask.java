/*
 * Startup task that gathers the probe tasks to run and queues them on TransceiverManager. It first
 * starts a one-time local DNS probe. It then either replays tasks held by TaskCacheManager, when
 * the cache is non-empty and the cloud has not yet been queried, or posts a request to the probe
 * server, parses the returned list, caches each entry and queues up to ten. Afterwards it fills
 * the result map with counts, timings, the HTTP code and the queued task ids, and records the
 * query time so later runs go to the cloud.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.BoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.HttpBoceTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.PingTask;
import com.belmeno.tgpatask.transceivertool.command.detectnet.TracertTask;
import com.belmeno.tgpatask.transceivertool.command.pipeline.SignalPipeTask;
import com.belmeno.tgpatask.transceivertool.command.syslog.SysLogTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileTask;
import com.belmeno.tgpatask.transceivertool.command.transferfile.TransferFileV2Task;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.json.TaskConfig;
import com.belmeno.tgpatask.transceivertool.json.TaskConfigSub;
import com.belmeno.tgpatask.transceivertool.json.TaskReq;
import com.belmeno.tgpatask.transceivertool.util.CosSigUtil;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.TaskCacheManager;

import java.net.InetAddress;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class AutoInitTask extends TNetCommandTask {
    /**
     * Reset at the start of every run; "-1" stays reported when no HTTP call happens or the post
     * throws before the code is read.
     */
    private String httpCode = "-1";
    /**
     * Comma-prefixed ids of the tasks passed to addTaskList during this run.
     */
    private String taskIdList = "";

    public AutoInitTask(String name, long taskId, String type, HashMap<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;

        this.data = new HashMap<>();
        this.data.putAll(msg);

        // response_code starts empty and is filled only once a cloud response parses, so the cache
        // path reports it empty.
        this.result = new HashMap<>();
        this.result.put("response_code", "");
        this.result.put("taskScene", taskScene);
    }


    @Override
    public boolean checkParamValid() {
        return true;
    }

    @Override
    public void executeTask() {
        httpCode = "-1";
        taskIdList = "";
        int addTaskNum = 0;
        long beginTime = System.currentTimeMillis();
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "TaskId=%d Begin: msg=%s,startTimeStamp=%d", taskID, data.toString(), beginTime));

        // Runs before the task list is fetched so that its blocking name lookup is timed
        // separately; it returns 0 whenever no lookup happened.
        long autoDnsConsumeTime = prepareAutoDns();
        LogUtil.v("TGPATask_Task", String.valueOf(autoDnsConsumeTime));

        //cache messages which are pulled down from cloud
        ArrayList<TaskConfigSub> taskListCache = TaskCacheManager.getInstance().getAllTask();
        // The cache is replayed only while lastQueryTaskCloudTime is still 0. Since this method
        // sets that field at its end, every later run queries the cloud.
        if (taskListCache != null && taskListCache.size() > 0 && TransceiverManager.getInstance().lastQueryTaskCloudTime == 0) {
            // task_num reports the full cache size, even though addTaskList queues at most ten.
            addTaskNum = taskListCache.size();

            this.addTaskList(taskListCache);
            status = TaskStatus.DONE.getKey();
            errorCode = ErrorCode.SUCCESS.getKey();

        } else {

            TaskReq taskReq = new TaskReq(taskScene);
            String url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/probe_server");
            String httpReq = taskReq.generatePostParam();

            if (httpReq == null) {
                LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,"Taskid=%d Failed,generate request info failed ", taskID));
                this.status = TaskStatus.FAILED.getKey();
                errorCode = ErrorCode.ERROR_PARAM_REQ_INVALID.getKey();

            } else {
                LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"Taskid=%d  request_info:%s ", taskID, httpReq));
                addTaskNum = queryTaskFromCloud(url, httpReq);
                // -1 is the failure marker from queryTaskFromCloud, which has already set
                // errorCode to separate a null body (retried as REDO) from a parse error (FAILED).
                if (addTaskNum != -1) {
                    status = TaskStatus.DONE.getKey();
                    errorCode = ErrorCode.SUCCESS.getKey();
                } else {
                    if (errorCode == ErrorCode.ERROR_HTTP_RESP_NULL.getKey()) {
                        this.status = TaskStatus.REDO.getKey();
                        LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,"Taskid=%d Failed,response info is null ", taskID));
                    } else {
                        this.status = TaskStatus.FAILED.getKey();
                        LogUtil.e("TGPATask_Task", String.format(Locale.ENGLISH,"Taskid=%d Failed,parse response info failed ", taskID));
                    }
                }
            }
        }

        // beginTime now holds the total elapsed milliseconds. For example, 1500 ms in total with
        // 400 ms spent in prepareAutoDns reports http_time 1100; on the cache path the same
        // difference covers no HTTP call.
        beginTime = System.currentTimeMillis() - beginTime;
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH,"process done,cost %dms,errorCode=%d", beginTime, errorCode));

        this.result.put("task_num", String.valueOf(addTaskNum));
        this.result.put("ldns_time", String.valueOf(autoDnsConsumeTime));
        this.result.put("http_time", String.valueOf(beginTime - autoDnsConsumeTime));
        this.result.put("event_code", String.valueOf(errorCode));
        this.result.put("event_total_time", String.valueOf(beginTime));
        this.result.put("http_code", httpCode);
        this.result.put("task_list", taskIdList);

        // Set on every outcome, including failures, which closes the cache path for later runs.
        TransceiverManager.getInstance().lastQueryTaskCloudTime = System.currentTimeMillis();
    }

    /**
     * Returns the number of tasks in the response, or -1 with errorCode set. httpCode is read
     * before the body check, so a status code is reported even when the body is null.
     */
    private int queryTaskFromCloud(String url, String httpReq) {
        TaskConfig taskConfig = new TaskConfig();
        HttpUtil http = new HttpUtil();
        http.setmConnectTimeout(3000);
        http.setmReadTimeout(3000);
        try {
            HashMap<String, String> hashRep = http.postWithCode(url, httpReq);
            String respData = hashRep.get("respData");
            httpCode = hashRep.get("httpCode");

            LogUtil.i("TGPATask_Task", String.format("cloudconfig response:%s", respData));

            // A null body maps to ERROR_HTTP_RESP_NULL, which executeTask turns into REDO.
            if (respData == null) {
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
                return -1;
            }

            // JSON that fails to parse, or a null map from postWithCode, lands in the catch with
            // ERROR_DATA_INIT_PARSE.
            JSONObject jsonObject = new JSONObject(respData);
            taskConfig.parseJson(jsonObject);
            this.result.put("response_code", String.valueOf(taskConfig.code));

            //Parse basic info
            TransceiverManager.getInstance().localIp4 = taskConfig.ip;

            // Tasks are queued before they are cached, and every returned task is cached by id
            // even though only the first ten are queued.
            addTaskList(taskConfig.task);

            //cache the received tasks by id
            ArrayList<TaskConfigSub> allTask = taskConfig.task;
            for (TaskConfigSub task : allTask) {
                TaskCacheManager.getInstance().addTaskCache(String.valueOf(task.taskID), task);
            }

        } catch (Exception e) {
            LogUtil.e("TGPATask_Task", "Parse Remote response Fail!");
            e.printStackTrace();
            errorCode = ErrorCode.ERROR_DATA_INIT_PARSE.getKey();
            return -1;
        }

        // Counts every returned task, not only the queued ten.
        return taskConfig.task.size();
    }

    /**
     * Maps each task name, compared case-insensitively, to its task class and queues it; the first
     * matching branch wins.
     */
    private void addTaskList(List<TaskConfigSub> taskList) {
        int maxDoTaskCount = 10;
        // subList keeps at most the first ten entries; an empty list queues nothing.
        List<TaskConfigSub> allTask = taskList.subList(0, Math.min(taskList.size(), maxDoTaskCount));
        for (TaskConfigSub task : allTask) {
            // Each id is appended with a leading comma before dispatch, so unsupported names are
            // listed too; ids 12 and 15 give ",12,15".
            taskIdList = String.format(Locale.ENGLISH, "%s,%d", taskIdList, task.taskID);

            if (task.name.compareToIgnoreCase("ping") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new PingTask(task.name, task.taskID, "ping", task.msg, taskScene));

            } else if (task.name.compareToIgnoreCase("boce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new BoceTask(task.name, task.taskID, "boce", task.msg, taskScene));

            } else if (task.name.compareToIgnoreCase("httpboce") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new HttpBoceTask(task.name, task.taskID, "httpboce", task.msg, taskScene));

            } else if (task.name.compareToIgnoreCase("tracert") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new TracertTask(task.name, task.taskID, "tracert", task.msg, taskScene));

            } else if (task.name.compareToIgnoreCase("syslog") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new SysLogTask(task.name, task.taskID, "syslog", task.msg, taskScene));

            } else if (task.name.compareToIgnoreCase("log") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new TransferFileTask(task.name, task.taskID, "log", task.msg, taskScene));
            } else if (task.name.compareToIgnoreCase("log_v2") == 0) {
                // "log" and "log_v2" tasks both carry the type "log" and differ only in class.
                TransceiverManager.getInstance().addTaskList(-1,
                        new TransferFileV2Task(task.name, task.taskID, "log", task.msg, taskScene));
            } else if (task.name.compareToIgnoreCase("signal") == 0) {
                TransceiverManager.getInstance().addTaskList(-1,
                        new SignalPipeTask(task.name, task.taskID, "signal", task.msg, taskScene));

            } else {
                LogUtil.i("TGPATask_Task", String.format("unsupport task type %s", task.name));
            }
        }
    }

    /**
     * Returns the milliseconds spent resolving the generated name, or 0 when the switch is off, a
     * name already exists, or localDns4 is already known.
     */
    private long prepareAutoDns() {

        long autoDnsUpTime = 0;
        if (!TransceiverManager.getInstance().getBaseConfig().getLdnsSwitch()) {
            LogUtil.i("TGPATask_Task", "ldns has been close by baseConfig");
            return 0;
        }

        // randomUrl is created only once for the manager's lifetime: a UUID label prefixed to the
        // configured ldns domain, as in "<uuid>.<ldnsDomain>". Any later call returns 0 here.
        if (TransceiverManager.getInstance().randomUrl == null) {
            TransceiverManager.getInstance().randomUrl = String.format("%s.%s", CosSigUtil.getUUID(), TransceiverManager.getInstance().getBaseConfig().getLdnsDomain());
        } else {
            return 0;
        }

        // The name is still recorded when localDns4 is already known, so AutoDnsTask's parameter
        // check would pass, but no lookup runs and no task is queued.
        if (TransceiverManager.getInstance().localDns4 != null && TransceiverManager.getInstance().localDns4.length() > 1) {
            return 0;
        }
        LogUtil.i("TGPATask_Task", String.format("randomUrl = %s", TransceiverManager.getInstance().randomUrl));

        long beginTime = System.currentTimeMillis();
        try {

            // Blocking lookup. AutoDnsTask is queued only if it succeeds, and that task sends this
            // same name to the probe server.
            InetAddress address = InetAddress.getByName(TransceiverManager.getInstance().randomUrl);
            LogUtil.i("TGPATask_Task", address.toString());
            HashMap<String, String> msg = new HashMap<>();
            TransceiverManager.getInstance().addTaskList(-1,
                    new AutoDnsTask("dns", 1, "dns", msg, taskScene));

        } catch (Exception e) {
            // Any lookup exception, not only a timeout, reaches this point. The task is then not
            // queued, but the elapsed time is still measured and returned.
            LogUtil.i("TGPATask_Task", "InetAddress.getByName timeout");
        }

        autoDnsUpTime = System.currentTimeMillis() - beginTime;
        LogUtil.i("TGPATask_Task", String.format(Locale.ENGLISH, "getByName cost time is %d", autoDnsUpTime));

        return autoDnsUpTime;
    }
}
