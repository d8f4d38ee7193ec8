/*
 * Holds one set of temporary COS upload credentials plus the per-upload URL and key fields derived
 * from them. Callers set the public fields directly; isValid checks only the six credential
 * fields, and print logs those six.
 */
package com.tencent.gcloud.gpm.reporter;

import com.tencent.gcloud.gpm.utils.GPMLogger;

public class CosTokenBean {

    public String bucket = null;
    public String region = null;
    public String domain = null;
    public String tmpSecretId = null;
    public String tmpSecretKey = null;
    public String sessionToken = null;
    /**
     * Milliseconds added to the local clock when the signature start time is computed; 0 leaves
     * the device time as is.
     */
    public long serverClientTimeGap = 0;

    /**
     * Filled per upload by CosTokenManager.updatePayloadFileName, not by the credential update,
     * and not checked by isValid.
     */
    public String uploadUrl = null;
    public String customerKey = null;
    public String customerKeyMd5 = null;
    public String uriPath = null;

    public CosTokenBean() {

    }

    /**
     * Whitespace-only strings count as empty, so a value of spaces fails isValid just as null
     * does.
     */
    public boolean isEmpty(String str){
        return str == null || str.trim().length() <= 0 ;
    }

    public boolean isValid() {
        return !isEmpty(bucket)
                && !isEmpty(region)
                && !isEmpty(domain)
                && !isEmpty(tmpSecretId)
                && !isEmpty(tmpSecretKey)
                && !isEmpty(sessionToken) ;
    }

    public void print() {
        // secret values are masked in the log
        final String tokenLog = String.format("[attach]CosTokenBean\n"
                        + "bucket:[%s]\n"
                        + "region:[%s]\n"
                        + "domain:[%s]\n"
                        + "tmpSecretId:[%s]\n"
                        + "tmpSecretKey:[%s]\n"
                        + "sessionToken:[%s]\n",
                bucket == null ? "null" : bucket,
                region == null ? "null" : region,
                domain == null ? "null" : domain,
                tmpSecretId == null ? "null" : tmpSecretId,
                tmpSecretKey == null ? "null" : "***",
                sessionToken == null ? "null" : "***");
        GPMLogger.d("OPE_BIN: " + tokenLog);
    }
}
