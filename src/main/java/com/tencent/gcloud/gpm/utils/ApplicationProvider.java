package com.tencent.gcloud.gpm.utils;

import android.app.Application;
import android.content.Context;

import com.tencent.gcloud.gpm.portal.GPMAgent;

public class ApplicationProvider {

    /**
     * The application behind the context, or the one found through ActivityThread.
     */
    public static Application get(Context context) {
        if (context != null) {
            Context app = context.getApplicationContext();
            if (app instanceof Application) {
                return (Application) app;
            }
            if (context instanceof Application) {
                return (Application) context;
            }
        }
        return GPMAgent.getApplication();
    }
}
