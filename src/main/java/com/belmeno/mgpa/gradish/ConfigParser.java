package com.belmeno.mgpa.gradish;

import com.belmeno.mgpa.bgdownload.core.DownloadReporter;
import com.belmeno.mgpa.toolkit.util.AESUtil;
import com.belmeno.mgpa.toolkit.util.LogUtil;
import com.belmeno.mgpa.toolkit.util.StringUtil;

import org.json.JSONObject;

/**
 * Takes the cloud control reply, {"ret":0,"data":"<control JSON>"} (AES/Base64 under the process
 * key when it is not JSON, as the pre-download's reply), whose control JSON holds a "switch"
 * object: it is stored and its switches take effect. Any other reply changes nothing.
 */
public class ConfigParser {
    public DownloadResult parse(String response) {
        try {
            if (!StringUtil.isJSONValid(response)) {
                response = AESUtil.decryptFromBase64(response, DownloadReporter.aesKey);
            }
            JSONObject json = new JSONObject(response);
            if (json.optInt("ret", -1) != 0 || !json.has("data")) {
                return DownloadResult.VMP_DATA_ERROR;
            }
            JSONObject data = new JSONObject(json.getString("data"));
            if (data.optJSONObject("switch") == null) {
                return DownloadResult.VMP_DATA_ERROR;
            }
            ConfigLoader.save(data);
            AppConfigHolder.getInstance().config.apply(data);
            return DownloadResult.VMP_SUCCESS;
        } catch (Exception e) {
            LogUtil.error("parse cloud config exception: " + e.getMessage());
            return DownloadResult.VMP_DATA_ERROR;
        }
    }
}
