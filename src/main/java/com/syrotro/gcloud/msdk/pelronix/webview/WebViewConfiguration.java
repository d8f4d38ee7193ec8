/*
 * Holds webview settings as public mutable fields with no constructor, so unset strings stay null,
 * ints 0 and booleans false; toString joins every field into one line for logging.
 */
package com.syrotro.gcloud.msdk.pelronix.webview;

public class WebViewConfiguration {
    public String loadingColor;//loading进度条颜色
    public String toolbarBackgroundColor;//标题背景颜色
    /**
     * Alpha values are plain ints, and nothing in this class checks their range.
     */
    public int titleBarAlpha;
    public String toolbarColor;//标题颜色
    public int toolbarAlpha;

    public boolean x5Close;// 如果设置true则默认只使用系统内核
    public boolean x5Upload;
    public boolean portraitBar;//竖屏是否隐藏状态栏
    public boolean landscapeBar;//横屏是否隐藏状态栏
    public boolean isFullScreen;
    public String shareChannel;//分享渠道
    public boolean backDisable;
    public String qqAppID;
    public String wechatAppID;

    public String msdkGameID;
    public String msdkDeviceID;
    public boolean isDebug;

    @Override
    public String toString() {
        // Builds the text by concatenation: string fields print inside single quotes, and null
        // ones print as 'null'. isDebug is quoted too, so a default instance ends with
        // isDebug='false'}.
        return "WebViewConfiguration{" +
                "loadingColor='" + loadingColor + '\'' +
                ", toolbarBackgroundColor='" + toolbarBackgroundColor + '\'' +
                ", titleBarAlpha=" + titleBarAlpha +
                ", toolbarColor='" + toolbarColor + '\'' +
                ", toolbarAlpha=" + toolbarAlpha +
                ", x5Close=" + x5Close +
                ", x5Upload=" + x5Upload +
                ", portraitBar=" + portraitBar +
                ", landscapeBar=" + landscapeBar +
                ", isFullScreen=" + isFullScreen +
                ", shareChannel='" + shareChannel + '\'' +
                ", backDisable=" + backDisable +
                ", qqAppID='" + qqAppID + '\'' +
                ", wechatAppID='" + wechatAppID + '\'' +
                ", msdkGameID='" + msdkGameID + '\'' +
                ", msdkDeviceID='" + msdkDeviceID + '\'' +
                ", isDebug='" + isDebug + '\'' +
                '}';
    }
}
