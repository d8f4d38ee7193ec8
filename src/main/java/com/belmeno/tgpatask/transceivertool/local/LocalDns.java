/*
 * Runs a DNS probe on a pooled thread. exceuteLocalTask checks that TransceiverManager has an app
 * context, submits an AsyncTask to the cached executor, and returns success however the probe
 * later ends. The task resolves a name built from the task uuid, waits two seconds, then sends
 * that name, Base64-encoded, to the configured host's probe_redis endpoint. On every path its
 * finally block wraps the code, message, params and server response into a localTaskApi JSON for
 * the optional callback, and it also sends a monitoring report with the elapsed time.
 */
package com.belmeno.tgpatask.transceivertool.local;

import android.util.Base64;

import com.belmeno.tgpatask.TransceiverManager;
import com.belmeno.tgpatask.VmpCallback;
import com.belmeno.tgpatask.transceivertool.constant.ErrorCode;
import com.belmeno.tgpatask.transceivertool.json.LocalTaskParam;
import com.belmeno.tgpatask.transceivertool.report.ReportBase;
import com.belmeno.tgpatask.transceivertool.util.HttpUtil;
import com.belmeno.tgpatask.transceivertool.util.LogUtil;
import com.belmeno.tgpatask.transceivertool.util.ThreadPoolManager;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Locale;

import org.json.JSONObject;

/**
 * Local DNS probe: resolves a task-specific domain, then asks the remote server for the probe result.
 */
public class LocalDns implements ILocalTask
{
	@Override
	public int exceuteLocalTask(LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback)
	{
		final HashMap<String, String> params = rawData.param;
		int checkRet = checkParam(params);
		if (checkRet != ErrorCode.SUCCESS.getKey()) {
			return checkRet;
		}
		// SUCCESS returned below only means the probe was handed off; its real result code reaches
		// callers through the callback and report built in run().
		AsyncTask mTask = new AsyncTask(rawData, uuid, customPipeCallback);
		ThreadPoolManager.getInstance().executeTaskByCachedExecutor(mTask);
		return ErrorCode.SUCCESS.getKey();
	}

	@Override
	public int checkParam(HashMap<String, String> params)
	{
		// Only the app context is checked; the task's param map is not examined, so any parameters
		// pass.
		if (TransceiverManager.getInstance().getAppContext() == null) {
			LogUtil.e("TGPATask", "please init first");
			return ErrorCode.ERROR_DATA_INIT_INVALID.getKey();
		}
		return ErrorCode.SUCCESS.getKey();
	}

	private static class AsyncTask implements Runnable {
		private LocalTaskParam rawData;
		private String uuid;
		private VmpCallback customPipeCallback;
		/**
		 * Stays SUCCESS unless the server returns null or an exception is thrown; it becomes the
		 * code and executeCode fields of both outputs.
		 */
		private int resCode = ErrorCode.SUCCESS.getKey();

		AsyncTask(LocalTaskParam rawData, String uuid, VmpCallback customPipeCallback)
		{
			this.rawData = rawData;
			this.uuid = uuid;
			this.customPipeCallback = customPipeCallback;
		}

		@Override
		public void run()
		{
			JSONObject resultData = new JSONObject();
			JSONObject localDnsApi = new JSONObject();
			// 执行任务开始时间
			long startExecuteTime = System.currentTimeMillis();
			JSONObject resultMessage = new JSONObject();
			String errMsg = "";
			try {
				TransceiverManager.getInstance().refreshNetworkInfo();

				// Prefixing the per-task uuid gives a name unique to this run, e.g. uuid abc and
				// LDNS domain d.test give abc.d.test.
				String domain = String.format("%s.%s", uuid, TransceiverManager.getInstance().getBaseConfig().getLdnsDomain());
				// The returned address is discarded; only the lookup itself matters. An
				// unresolvable name throws here, which skips the HTTP query and ends with
				// ERROR_TASK_FAIL_UNKNOWN.
				InetAddress.getByName(domain);
				// wait before querying the probe result
				Thread.sleep(2000);

				// http发送dns查询
				HttpUtil httpUtil = new HttpUtil();
				// 3 s connect and 3 s read timeouts bound the query; with the 2 s wait, a run can
				// take several seconds.
				httpUtil.setmConnectTimeout(3000);
				httpUtil.setmReadTimeout(3000);
				String resp = httpUtil.get(String.format(Locale.ENGLISH, "https://%s/%s?domain=%s",
						TransceiverManager.getInstance().getBaseConfig().getHost(), "enq/probe_redis", Base64.encodeToString(domain.getBytes(), android.util.Base64.NO_WRAP)));
				// A null body becomes ERROR_HTTP_RESP_NULL with an empty result string rather than
				// an exception.
				if (resp == null) {
					LogUtil.e("TGPATask", "remote server response:null");
					resCode = ErrorCode.ERROR_HTTP_RESP_NULL.getKey();
					errMsg = "no response from remote svr";
					resultMessage.put("result", "");
				} else {
					resultMessage.put("result", resp);
					LogUtil.i("TGPATask", String.format("remote server response:%s", resp));
				}
			} catch (Exception e) {
				resCode = ErrorCode.ERROR_TASK_FAIL_UNKNOWN.getKey();
				errMsg = e.toString();
				LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
			} finally {
				// Runs on every path, so the callback and the report fire on success and failure
				// alike; if the lookup failed, data is an empty object.
				try {
					localDnsApi.put("code", resCode);
					localDnsApi.put("msg", errMsg);
					localDnsApi.put("param", LocalTaskParam.generateJsonStr(rawData));
					localDnsApi.put("data", resultMessage);
					localDnsApi.put("cmd", rawData.cmd);

					resultData.put("localTaskApi", localDnsApi);

					// The callback is optional; the monitoring report below is sent either way.
					if (customPipeCallback != null) {
						customPipeCallback.notifySystemInfo(resultData.toString());
					}

					// 上报监控
					long executeTime = System.currentTimeMillis() - startExecuteTime;
					HashMap<String, String> reportData = new HashMap<>();
					reportData.put("type", rawData.type);
					reportData.put("cmd", rawData.cmd);
					reportData.put("name", rawData.name);
					reportData.put("param", LocalTaskParam.generateJsonStr(rawData));
					// 任务uuid
					reportData.put("taskUuid", uuid);
					// No invoke code exists at this level, so the field is sent empty.
					reportData.put("invokeCode", "");
					reportData.put("executeCode", String.valueOf(resCode));
					reportData.put("executeTime", String.valueOf(executeTime));
					reportData.put("executeResult", resultMessage.toString());

					ReportBase.report("localTaskApi", reportData);
				} catch (Exception e) {
					LogUtil.e("TGPATask", String.format("Exception:%s", e.toString()));
					e.printStackTrace();
				}
			}
		}
	}
}
