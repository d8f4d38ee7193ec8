package com.tencent.gcloud.gpm.utils;

import com.tencent.gcloud.gpm.apm.app.AppLifeCycleMgr;

public class ActivityHelper {

    /**
     * Class name of the first unpaused activity of this process, "" when there is none.
     */
    public static String getCurrentActivityName() {
        String name = AppLifeCycleMgr.getTopActivityName();
        return name == null ? "" : name;
    }
}
