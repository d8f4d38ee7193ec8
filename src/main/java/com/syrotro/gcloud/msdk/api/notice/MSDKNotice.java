package com.syrotro.gcloud.msdk.api.notice;

/**
 * 公告相关的Api. Static entry point implemented by the native core; the notices come back as
 * MSDKNoticeRet.
 */
public class MSDKNotice {
    public static native String loadNoticeData(String noticeGroup, String language, int region, String partition, String extraJson);
}
