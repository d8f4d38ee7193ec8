/*
 * Keeps the process-wide COS credential set and prepares each upload's object name from it.
 * updateCosToken replaces the whole bean only when all six credential fields are present.
 * updatePayloadFileName must run after that and before each upload, because it fills the upload
 * URL, object path and customer key fields that the uploader reads through getTokenBean.
 */
package com.tencent.gcloud.gpm.reporter;

import com.tencent.gcloud.gpm.jni.GPMNativeHelper;
import com.tencent.gcloud.gpm.utils.AttachmentUtil;
import com.tencent.gcloud.gpm.utils.GPMLogger;
import com.tencent.gcloud.gpm.utils.Utils;

import java.util.Map;
import java.util.UUID;

public class CosTokenManager {

    /**
     * cos token
     */
    private CosTokenBean tokenBean = null;

    private static CosTokenManager sInstance;

    public static synchronized CosTokenManager getInstance() {
        if (sInstance == null) {
            sInstance = new CosTokenManager();
        }
        return sInstance;
    }

    /**
     * Shares the instance lock with getTokenBean, so a reader sees either the old bean or a fully
     * filled new one; a rejected map leaves the previous bean in place.
     */
    public synchronized void updateCosToken(Map<String, String> map) {
        try {
            if (map == null || map.isEmpty()) {
                GPMLogger.d("[OPE_BIN]" + " " + "update token failed: map is empty");
                return;
            }

            if (Utils.isEmpty(map.get("bucket")) || Utils.isEmpty(map.get("region"))
            || Utils.isEmpty(map.get("domain")) || Utils.isEmpty(map.get("tmpSecretId"))
            || Utils.isEmpty(map.get("tmpSecretKey")) || Utils.isEmpty(map.get("sessionToken"))) {
                GPMLogger.d("[OPE_BIN]" + "token field is empty");
                return;
            }

            // A fresh bean drops the old upload URL and key fields, so updatePayloadFileName has
            // to run again before the next upload.
            tokenBean = new CosTokenBean();
            tokenBean.bucket = map.get("bucket");
            tokenBean.region = map.get("region");
            tokenBean.domain = map.get("domain");
            tokenBean.tmpSecretId = map.get("tmpSecretId");
            tokenBean.tmpSecretKey = map.get("tmpSecretKey");
            tokenBean.sessionToken = map.get("sessionToken");
            tokenBean.print();
        } catch (Throwable throwable) {
            GPMLogger.e("[OPE_BIN]update token failed");
            GPMLogger.e(throwable.getMessage());
        }
    }

    public static final String HTTP = "https";
    public static final String UPLOAD_METHOD = "PUT";
    public static final String CUSTOMER_ALGORITHM = "AES256";
    public static final String X_COS_STORAGE_CLASS = "STANDARD_IA";
    /**
     * Signature lifetime in seconds: 15 * 60 = 900, added to the signing start time.
     */
    public static final int COS_SIGNATURE_EXPIRES = 15 * 60; // second
    /**
     * Gives the next upload a new random object name, updates the upload url
     * and passes it to native, and derives the customer key from the name.
     */
    void updatePayloadFileName() {
        try {
            // Without credentials nothing is prepared, and requestAttachUpload then refuses the
            // null bean.
            if (tokenBean == null) return;
            String fileName = String.format("%s" + ".zip", UUID.randomUUID().toString());
            tokenBean.uriPath = "/" + fileName;

            // The URL joins the scheme, "://", the domain and uriPath; the same uriPath is what
            // gets signed later.
            tokenBean.uploadUrl = HTTP + "://" + tokenBean.domain + tokenBean.uriPath;
            GPMNativeHelper.setCosFilePath(tokenBean.uploadUrl);

            // The customer key and its MD5 come from the name after Utils.alignString2Len32, not
            // from the raw 40-character name (36-character UUID plus ".zip").
            fileName = Utils.alignString2Len32(fileName);
            tokenBean.customerKey
                    = AttachmentUtil.toBase64String(fileName);
            tokenBean.customerKeyMd5
                    = AttachmentUtil.toMd5ByteToBase64String(fileName);

            GPMLogger.d("OPE_BIN upload url: " + tokenBean.uploadUrl);
        } catch(Exception e) {
        }
    }

    public synchronized CosTokenBean getTokenBean() {
        return tokenBean;
    }
}
