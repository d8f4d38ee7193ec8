/*
 * Task queued after the first local DNS lookup of a generated host name. It asks the probe server
 * about that name and stores the answer in the shared TransceiverManager. When IPv6 is in use, it
 * first refreshes the device's IPv6 address from the v6 host. A non-empty answer marks the task
 * DONE, an empty or null answer REDO, and any exception FAILED.
 */
package com.belmeno.tgpatask.transceivertool.command.autotask;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.transceivertool.command.TNetCommandTask;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.constant.TaskStatus;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;

import java.util.HashMap;

public class AutoDnsTask extends TNetCommandTask {

    public AutoDnsTask(String name, long taskId, String type, HashMap<String, String> msg, String taskScene) {
        this.name = name;
        this.taskScene = taskScene;
        this.taskID = taskId;
        this.type = type;

        // msg must be non-null, since putAll on null throws; the copy keeps later changes to the
        // caller's map out of this task.
        this.data = new HashMap<>();
        this.data.putAll(msg);

        // taskScene is the only entry placed in the result here, and it is what reportResult later
        // sends.
        this.result  = new HashMap<>();
        this.result.put("taskScene", taskScene);
    }

    @Override
    public void executeTask() {
        LogUtil.i("TGPATask_Task", "[AutoDnsTask.executeTask] Begin! ");
        try {
            HttpUtil http = new HttpUtil();
            http.setmConnectTimeout(3000);
            http.setmReadTimeout(3000);

            String resp;
            String url;

            // The IPv6 refresh runs only when netprottype contains "6" and a stored IPv6 address
            // longer than 3 characters exists. A reply without ':' leaves the old address in
            // place.
            if (TransceiverManager.getInstance().netprottype.contains("6")
                    && TransceiverManager.getInstance().localIp6 != null && TransceiverManager.getInstance().localIp6.length() > 3) {
                LogUtil.i("TGPATask_Task", "begin get v6ip http request:");
                url = String.format("https://%s/%s", TransceiverManager.getInstance().getBaseConfig().getV6Host(), "enq/getip");
                resp = http.get(url);
                LogUtil.i("TGPATask_Task", "getip response:" + resp);
                if (resp != null && resp.contains(":")) {
                    TransceiverManager.getInstance().localIp6 = resp;
                }
            }

            // This is the same name resolved in AutoInitTask.prepareAutoDns, sent Base64-encoded
            // as the domain query value; getBytes uses the platform default charset.
            String domain =  TransceiverManager.getInstance().randomUrl;
            domain = Base64.encodeToString(domain.getBytes(), 2);

            url = String.format("https://%s/%s?domain=%s", TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/probe_redis", domain);
            LogUtil.i("TGPATask_Task", "autodns url :" + url);
            // An interrupt during this wait lands in the generic catch and marks the task FAILED.
            Thread.sleep(2000);
            resp = http.get(url);
            // Any non-empty body, whatever its content, is stored as localDns4.
            if (resp != null && resp.length() > 0) {
                LogUtil.i("TGPATask_Task", "dns response:" + resp);
                TransceiverManager.getInstance().localDns4 = resp;

                status = TaskStatus.DONE.getKey();
                errorCode = ErrorCode.SUCCESS.getKey();
            } else {
                LogUtil.e("TGPATask_Task", "Fail: autodns result is null");
                status = TaskStatus.REDO.getKey();
                errorCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
            }
        } catch (Exception ex) {
            LogUtil.e("TGPATask_Task", "Fail:" + ex.toString());
            status = TaskStatus.FAILED.getKey();
            errorCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
        }finally {
            // Runs on every outcome, so it logs whatever localDns4 holds, which may be null or a
            // value from an earlier run.
            LogUtil.i("TGPATask_Task", "Success:" + TransceiverManager.getInstance().localDns4);
        }

    }


    @Override
    public boolean checkParamValid() {
        //a random url is only set once the ldns probe has begun
        if (TransceiverManager.getInstance().randomUrl == null) {
            // A false here makes checkPramaResult mark the task FAILED with
            // ERROR_PARAM_TASK_INVALID.
            return false;
        }

        return true;
    }
}
