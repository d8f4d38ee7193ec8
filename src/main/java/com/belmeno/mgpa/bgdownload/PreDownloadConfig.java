package com.belmeno.mgpa.bgdownload;

/**
 * How a caller wants the pre-download to run: mobile network allowed, the download folder, the
 * speed limit in KB/s (0 is none), the task server token, the caller's control role and whether
 * Wi-Fi resumes paused downloads.
 */
@Keep
public class PreDownloadConfig {
    private final boolean canMobileNet;
    private final String downloadPath;
    private long limitedSpeed;
    private final String token;
    private CtrlRole ctrlRole;
    private final boolean autoResumeByWiFi;

    public PreDownloadConfig(boolean canMobileNet, String downloadPath, long limitedSpeed, String token,
                             CtrlRole ctrlRole, boolean autoResumeByWiFi) {
        this.canMobileNet = canMobileNet;
        this.downloadPath = downloadPath;
        this.limitedSpeed = limitedSpeed;
        this.token = token;
        this.ctrlRole = ctrlRole;
        this.autoResumeByWiFi = autoResumeByWiFi;
    }

    /** No caller yet: role NONE, no folder, no limit. */
    public static PreDownloadConfig createDefault() {
        return new PreDownloadConfig(false, "", 0, "", CtrlRole.NONE, false);
    }

    public static PreDownloadConfig copy(PreDownloadConfig c) {
        return new PreDownloadConfig(c.canMobileNet, c.downloadPath, c.limitedSpeed, c.token, c.ctrlRole,
                c.autoResumeByWiFi);
    }

    public boolean isCanMobileNet() {
        return canMobileNet;
    }

    public String getDownloadPath() {
        return downloadPath;
    }

    public long getLimitedSpeed() {
        return limitedSpeed;
    }

    public void setLimitedSpeed(long limitedSpeed) {
        this.limitedSpeed = limitedSpeed;
    }

    public String getToken() {
        return token;
    }

    public CtrlRole getCtrlRole() {
        return ctrlRole;
    }

    public void setCtrlRole(CtrlRole ctrlRole) {
        this.ctrlRole = ctrlRole;
    }

    public boolean isAutoResumeByWiFi() {
        return autoResumeByWiFi;
    }

    @Override
    public String toString() {
        return "PreDownloadConfig{canMobileNet=" + canMobileNet + ", downloadPath='" + downloadPath
                + "', limitedSpeed=" + limitedSpeed + ", ctrlRole=" + ctrlRole
                + ", autoResumeByWiFi=" + autoResumeByWiFi + '}';
    }
}
