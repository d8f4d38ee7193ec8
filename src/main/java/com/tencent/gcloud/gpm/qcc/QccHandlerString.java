/*
 * Judges a DCLS key against QCC rules given as a string, returning a negative code on early
 * failure. It checks the API level and context, sets the QCC parameters, parses the rule text and
 * lets a multi-version judger produce the device's result.
 */
package com.tencent.gcloud.gpm.qcc;

import android.content.Context;
import android.os.Build;

import com.tencent.gcloud.gpm.utils.DeviceInfoHelper;
import com.tencent.gcloud.gpm.utils.GPMLogger;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

public class QccHandlerString extends QccHandlerBase {

	public QccHandlerString (Context context, DeviceInfoHelper infoHelper) {
		super(context, infoHelper);
	}

	public int checkDCLSByString(String dclsKey, String firstQccParam, String secondQccParam, String qccContent) {
		// Below API 11 it dispatches event 1002 and returns -1004 without parsing.
		if(Build.VERSION.SDK_INT < 11) {
			GPMLogger.e("SDK_INT less than 11, return 0");
			EventDispatcher.dispatchEvent(1002, "Qcc");
			return -1004;
		}
		
		if (null == mContext) {
			GPMLogger.e("Context not set ");
			EventDispatcher.dispatchEvent(1004, "Qcc");
			if (GPMLogger.isDebugMode()) {
				GPMLogger.dispatch(-1, "Context not set ");
			}
			return -1006;
		}
		
		initQccParam(firstQccParam, secondQccParam);
		
		// The QCC rules are given as text and parsed from an in-memory stream
		InputStream qccStream = new ByteArrayInputStream(qccContent.getBytes());
		QccJudgerMultiVersion judger = new QccJudgerMultiVersion();
		// Stays -1008 when the rule text fails to parse.
		int result = -1008;
		if (judger.parseQccFile(qccStream)) {
			result = judger.judgeDcls(mDeviceParam, dclsKey);
			GPMLogger.d("checkDCLSByString : " + result);
		}
		
		try {
			// A close failure is only logged, so the judged result is still returned.
			qccStream.close();
		} catch (Exception e) {
			GPMLogger.d("checkDCLSByString " + e.getMessage());
		}

		return result;
	}

}
