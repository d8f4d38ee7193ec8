package com.syrotro.gcloud.msdk.pelronix.webview;

import android.content.Context;
import android.content.res.Resources;

import com.syrotro.gcloud.msdk.pelronix.core.tools.IT;

/**
 * Ids of the web view's layout (res/layout/msdk_webview_activity.xml), its views and strings,
 * looked up by name in the app package; an id stays 0 while its resource is missing.
 */
public class WebViewResID {
    public static int layout_webview_activity;
    public static int webview;
    public static int webTitle;
    public static int titleBar;
    public static int toolbar;
    public static int refresh;
    public static int stop;
    public static int back;
    public static int backUnclickable;
    public static int forward;
    public static int forwardUnclickable;
    public static int land_more;
    public static int return_app;
    public static int openByBrowser;
    public static int more;
    public static int playout;
    public static int str_upload_file_title;

    public static void init(Context context) {
        Resources res = context.getResources();
        String pkg = context.getPackageName();
        layout_webview_activity = IT.loadIdByResource(res, "msdk_webview_activity", "layout", pkg);
        webview = IT.loadIdByResource(res, "msdk_webview_webview", "id", pkg);
        webTitle = IT.loadIdByResource(res, "msdk_webview_title", "id", pkg);
        titleBar = IT.loadIdByResource(res, "msdk_webview_title_bar", "id", pkg);
        toolbar = IT.loadIdByResource(res, "msdk_webview_tool_bar", "id", pkg);
        refresh = IT.loadIdByResource(res, "msdk_webview_refresh", "id", pkg);
        stop = IT.loadIdByResource(res, "msdk_webview_stop", "id", pkg);
        back = IT.loadIdByResource(res, "msdk_webview_back", "id", pkg);
        backUnclickable = IT.loadIdByResource(res, "msdk_webview_back_unclickable", "id", pkg);
        forward = IT.loadIdByResource(res, "msdk_webview_forward", "id", pkg);
        forwardUnclickable = IT.loadIdByResource(res, "msdk_webview_forward_unclickable", "id", pkg);
        land_more = IT.loadIdByResource(res, "msdk_webview_land_more", "id", pkg);
        return_app = IT.loadIdByResource(res, "msdk_webview_return_app", "id", pkg);
        openByBrowser = IT.loadIdByResource(res, "msdk_webview_open_by_browser", "id", pkg);
        more = IT.loadIdByResource(res, "msdk_webview_more", "id", pkg);
        playout = IT.loadIdByResource(res, "msdk_webview_page", "id", pkg);
        str_upload_file_title = IT.loadIdByResource(res, "msdk_webview_upload_file_title", "string", pkg);
    }
}
